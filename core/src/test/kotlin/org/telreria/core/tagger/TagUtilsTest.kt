/*
 * Drives the name-tag teams on the test host: four players join with set groups, two groups get a
 * glyph, and one client is marked as an older protocol. Once every viewer has been told each
 * player's team, it checks the prefix text, colour, collision rule and name order from the team
 * packets each client received, and that a quit ends with a removal on each remaining viewer.
 */
package org.telreria.core.tagger

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTeams
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTeams.TeamMode
import com.viaversion.viaversion.api.Via
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.PluginServer
import org.telreria.core.commons.tagger.ResourceRegistry
import org.telreria.core.received
import org.telreria.core.tickUntil
import org.telreria.stubs.Host

class TagUtilsTest {
    private val host = PluginServer.host
    private val names = listOf("TagAdm", "TagMem", "TagVelho", "TagDono")

    private fun teams(p: CraftPlayer) = p.received<WrapperPlayServerTeams>()
    /** The team the viewer was told the member is in, as the viewer's client created it. */
    private fun teamOf(viewer: CraftPlayer, member: String): WrapperPlayServerTeams {
        // Takes the newest ADD_ENTITIES naming the member, then that team's CREATE; single fails
        // if the viewer got that CREATE zero times or more than once.
        val name = teams(viewer).last { it.teamMode == TeamMode.ADD_ENTITIES && member in it.players }.teamName
        return teams(viewer).single { it.teamMode == TeamMode.CREATE && it.teamName == name }
    }
    /**
     * Serializes the prefix to § text so the assertions compare plain strings.
     */
    private fun prefix(viewer: CraftPlayer, member: String) =
        LegacyComponentSerializer.legacySection().serialize(teamOf(viewer, member).teamInfo.get().prefix)

    @Test
    fun `each viewer sees every player's team with prefix and weight order, or the rank glyph on pack clients, until the player quits`() {
        // Only tagadmin and tagdono get a glyph; tagmembro has none, so TagMem's prefix stays text
        // even on newer clients.
        ResourceRegistry.imageToUnicode["tagadmin"] = "\uE000"
        ResourceRegistry.imageToUnicode["tagdono"] = "\uE001"
        host.setGroup("TagAdm", "tagadmin", 100L, "&c[Admin] ")
        host.setGroup("TagMem", "tagmembro", 1L, "&7[Membro] ")
        host.setGroup("TagVelho", "tagmembro", null, null)
        host.setGroup("TagDono", "tagdono", 100L, "&c[Admin] ")
        // Below 769, the version Via gives players not set here, so TagVelho's client is the one
        // expected to see text prefixes.
        Via.setPlayerVersion(Host.playerId("TagVelho"), 47)
        val (adm, mem, old, dono) = names.map { host.join(it) }
        host.tickUntil { listOf(adm, mem, old, dono).all { v -> names.all { m -> teams(v).any { it.teamMode == TeamMode.ADD_ENTITIES && m in it.players } } } }

        assertEquals(listOf("§f\uE000 ", "§f\uE000 ", "§c[Admin] "), listOf(adm, mem, old).map { prefix(it, "TagAdm") })
        assertEquals(listOf("§7[Membro] ", "§7[Membro] "), listOf(mem, old).map { prefix(it, "TagMem") })
        assertEquals(NamedTextColor.RED, teamOf(old, "TagAdm").teamInfo.get().color)
        assertEquals(WrapperPlayServerTeams.CollisionRule.NEVER, teamOf(old, "TagAdm").teamInfo.get().collisionRule)
        // Weight 100 against 1: the heavier group's team name must sort before the lighter one's.
        assertTrue(teamOf(mem, "TagAdm").teamName < teamOf(mem, "TagMem").teamName)
        // TagVelho is put in TagMem's group with no weight or prefix given and must share its
        // team.
        assertEquals(teamOf(mem, "TagMem").teamName, teamOf(mem, "TagVelho").teamName)
        // the same weight and prefix with another glyph is another team
        assertEquals("§f\uE001 ", prefix(mem, "TagDono"))

        host.quit("TagAdm")
        for (v in listOf(mem, old)) {
            // teamOf still finds TagAdm's team, since the earlier ADD_ENTITIES stays among the
            // received packets.
            val removal = teams(v).last()
            assertEquals(listOf(TeamMode.REMOVE_ENTITIES, teamOf(v, "TagAdm").teamName, listOf("TagAdm")),
                listOf(removal.teamMode, removal.teamName, removal.players))
        }
    }
}
