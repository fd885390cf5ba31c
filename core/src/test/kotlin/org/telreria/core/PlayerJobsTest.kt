/*
 * Integration tests of a player's session on the shared test server: the work done on join and
 * quit (database rows, reward caches, holograms, name tags), hotbar buttons built through the
 * Hotbar API, moving a player to another server, and Redis messages sent as if from other servers.
 * Tests prepare database rows, groups or Redis messages, join players with Host.joined, and then
 * check received packets, chat, inventories, locations and spawned entities. Random name suffixes
 * keep each run's rows apart.
 */
package org.telreria.core

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTeams
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTeams.TeamMode
import java.util.UUID
import me.mulinfrc.perms.api.EPermsProvider
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Firework
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.database.redis.RedisUtils
import org.telreria.core.commons.database.tables.mysql.MailRewardsTable
import org.telreria.core.commons.database.tables.mysql.ProfileTable
import org.telreria.core.commons.database.tables.mysql.games.BedWarsTable
import org.telreria.core.commons.database.tables.mysql.games.SkyWarsTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsCollectedTable
import org.telreria.core.commons.profile.Profile
import org.telreria.core.holograms.Hologram
import org.telreria.core.level.LevelRewardsManager
import org.telreria.core.mail.RewardManager
import org.telreria.core.player.hotbar.Hotbar
import org.telreria.core.player.hotbar.HotbarAction
import org.telreria.core.player.hotbar.HotbarActionType
import org.telreria.core.player.hotbar.HotbarButton
import org.telreria.core.tagger.TagUtils
import org.telreria.stubs.Host
import redis.clients.jedis.Jedis

class PlayerJobsTest {
    private val host = PluginServer.host

    /**
     * Adds six random characters so names stay short and distinct between runs.
     */
    private fun fresh(prefix: String) = prefix + UUID.randomUUID().toString().take(6)

    /**
     * Team packets of one mode, received by that player's client, that list the given member.
     */
    private fun teams(player: CraftPlayer, mode: TeamMode, member: String) =
        player.receivedPackets.filterIsInstance<WrapperPlayServerTeams>().filter { it.teamMode() == mode && member in it.players() }

    @Test
    fun `a joining player gets the name on the rows, reward caches, global holograms and the group's tag, quitting drops them`() {
        val name = fresh("Jn")
        val id = Host.playerId(name).toString()
        // The group prefix &6[VIP] is expected later as the tag §6[VIP] .
        host.setGroup(name, "jnvip", 70L, "&6[VIP] ")
        // Rows written before the join, so the join itself must load them into the reward caches.
        LevelRewardsCollectedTable.create().apply { uuid = id; collected = "2" }.save()
        // A vipGems claim stamped with the current time, so the reward counts as already claimed.
        MailRewardsTable.create().apply { uuid = id; collected = """{"vipGems":${System.currentTimeMillis()}}""" }.save()
        // Built on the main thread via callSync; as a global hologram, every joining player should
        // become a viewer.
        val hologram = host.server.callSync { Hologram(Location(host.server.getWorld("world"), 0.0, 66.0, 3.0)).apply { addTextLine("Bem-vindo"); isGlobal = true } }
        // The watcher joins first, so it must receive the team packet of the player who joins
        // later.
        val watcher = host.joined(fresh("JnW"))
        val player = host.joined(name).apply { grant("rewards.vip") }

        // Waits for the join's database writes before the rows are read.
        TestServers.awaitWrites()
        // Joining writes the nickname into the profile, Bed Wars and Sky Wars tables.
        assertEquals(name, ProfileTable.getWithoutCache("uuid", id)?.nickname)
        assertEquals(name, BedWarsTable.getWithoutCache("uuid", id)?.nickname)
        assertEquals(name, SkyWarsTable.getWithoutCache("uuid", id)?.nickname)
        // Level 2 comes from the collected value written before the join.
        assertTrue(LevelRewardsManager.hasClaimed(player, 2))
        assertFalse(RewardManager.canClaim(player, "vipGems"))
        assertTrue(player.uniqueId in hologram.viewers)
        assertEquals("§6[VIP] ", TagUtils.getTag(watcher, name))
        // The watcher got exactly one ADD_ENTITIES packet for the player, whose team name starts
        // with the checked prefix.
        assertTrue(teams(watcher, TeamMode.ADD_ENTITIES, name).single().teamName().startsWith("9929_"))

        // Quitting drops the tag, sends a team removal and removes the cached profile.
        host.quit(name)
        assertNull(TagUtils.getTag(name))
        assertEquals(1, teams(watcher, TeamMode.REMOVE_ENTITIES, name).size)
        assertFalse(Profile.profileCache.containsKey(player.uniqueId))
        // With the claim row gone, a new join reloads the cache and vipGems becomes claimable, so
        // the cache is rebuilt on every join.
        MailRewardsTable.delete("uuid", id)
        assertTrue(RewardManager.canClaim(host.joined(name).apply { grant("rewards.vip") }, "vipGems"))
    }

    @Test
    fun `right-clicking an item of a hotbar built through the Hotbar API runs its action`() {
        val name = fresh("Hb")
        val player = host.joined(name)
        // Registers the three groups, each with a prefix made from its upper-case name, e.g.
        // &a[MVP] .
        listOf("vip", "mvp", "mvpp").forEach { EPermsProvider.getProvider().setGroup(it, 10, "&a[${it.uppercase()}] ") }
        // The type is registered as ECO while the button uses Eco, so action type lookup ignores
        // case.
        HotbarActionType.addActionType("ECO", object : HotbarActionType() {
            override fun execute(profile: Profile, action: String) = host.player(profile.nickname!!).sendMessage("eco $action")
        })
        // Each button spec reads material : amount : nome>display name, with placeholders in
        // braces or percent signs.
        Hotbar.addHotbar(Hotbar("lobby-$name").apply {
            buttons += HotbarButton(0, HotbarAction("core>profile"), "PLAYER_HEAD : 1 : nome>&aMeu Perfil : %perfil%")
            buttons += HotbarButton(1, HotbarAction("core>minigames"), "COMPASS : 1 : nome>&aModos de Jogo")
            buttons += HotbarButton(2, HotbarAction("core>shop:bedwars"), "EMERALD : 1 : nome>&aLoja")
            buttons += HotbarButton(3, HotbarAction("core>visibilidade"), "{playersturnicon} : 1 : nome>&fJogadores: {playersturnmessage}")
            buttons += HotbarButton(4, HotbarAction("comando>gems"), "DIAMOND : 1 : nome>&bGems")
            buttons += HotbarButton(5, HotbarAction("mensagem>&eOlá\\nmundo"), "PAPER : 1 : nome>&eAjuda")
            buttons += HotbarButton(6, HotbarAction("Eco>oi"), "STICK : 1 : nome>&7Eco")
            buttons += HotbarButton(8, HotbarAction("desconhecida>x"), "STONE : 1 : nome>&7Nada")
        })
        // Looked up in upper case, so hotbar ids also ignore case; apply runs on the main thread.
        host.server.runSync { Hotbar.getHotbarById("LOBBY-$name")!!.apply(Profile.get(player.uniqueId)) }
        // Selects the slot, right-clicks, and returns only the messages that arrive within one
        // tick.
        fun use(slot: Int): List<String> {
            val before = player.messages.size
            host.hold(name, slot)
            host.rightClick(name)
            host.waitTicks(1)
            return player.messages.drop(before)
        }

        use(0)
        assertEquals("Meu Perfil", player.openInventory.title)
        use(1)
        assertEquals("Modos de Jogo", player.openInventory.title)
        use(2)
        assertEquals("Loja do Bed Wars", player.openInventory.title)
        // Closes the shop menu, so the next clicks are made without a menu open.
        host.close(name)
        // The first toggle hides the other players.
        assertEquals(listOf("§cJogadores desativados!"), use(3))
        // Gives the icon time to change before it is checked.
        host.waitTicks(4)
        assertEquals(Material.GRAY_DYE, player.inventory.getItem(3)?.type)
        assertEquals("§fJogadores: §cOFF", player.inventory.getItem(3)?.itemMeta?.displayName)
        // A second toggle right away is refused with a wait message.
        assertTrue(use(3).single().startsWith("§cAguarde mais "))
        assertTrue(use(4).any { "Você tem: §d" in it })
        // The escaped \n in the action becomes a real line break.
        assertEquals(listOf("§eOlá\nmundo"), use(5))
        assertEquals(listOf("eco oi"), use(6))
        // An unknown action type sends nothing.
        assertEquals(emptyList<String>(), use(8))
        // A copy of the help item in slot 7, which has no button, still runs the help action, so
        // the action is read from the item, not from the slot.
        host.server.runSync { player.inventory.setItem(7, player.inventory.getItem(5)) }
        assertEquals(listOf("§eOlá\nmundo"), use(7))
    }

    @Test
    fun `sendServer closes the menu and sends the BungeeCord Connect for that server`() {
        val player = host.joined(fresh("Ss"))
        // Opens a menu first, so closing it can be checked.
        host.chat(player.name, "/nivel")
        Main.sendServer(player, "bedwars-2")
        host.waitTicks(2)
        assertEquals(listOf("bedwars-2"), player.serverMoves)
        assertEquals("§aConectando...", player.messages.last())
        // Crafting is the title of the player's own inventory view, meaning the menu was closed.
        assertEquals("Crafting", player.openInventory.title)
    }

    @Test
    fun `gotoplayer and spawnfirework from another server move the player and launch the VIP firework, own ones are skipped`() {
        val target = host.joined(fresh("RdT"))
        val player = host.joined(fresh("RdP"))
        val lobby = Location(host.server.getWorld("Lobby"), 10.0, 70.0, 5.0)
        host.server.runSync { target.teleport(lobby) }
        val start = player.location
        // Publishes through a separate Redis client, as another server would.
        Jedis("127.0.0.1", TestServers.redisPort).use { redis ->
            redis.auth(TestServers.redisPassword)
            // Messages prefixed with this server's own executionId are skipped, so neither the
            // teleport nor the mvpp firework happens.
            redis.publish("gotoplayer", "${RedisUtils.executionId}|${target.uniqueId}:${player.uniqueId}")
            redis.publish("spawnfirework", "${RedisUtils.executionId}|${player.uniqueId}:mvpp")
            host.waitTicks(25)
            // The player has not moved after the skipped message.
            assertEquals(start, player.location)
            // A payload without the uuid:uuid part must not stop the following messages from being
            // handled.
            redis.publish("gotoplayer", "outro-lobby|quebrada")
            // Moves the second UUID's player to the first UUID's player.
            redis.publish("gotoplayer", "outro-lobby|${target.uniqueId}:${player.uniqueId}")
            redis.publish("spawnfirework", "outro-lobby|${player.uniqueId}:mvp")
            host.waitTicks(25)
        }
        assertEquals(lobby, player.location)
        // Exactly one firework exists, at the starting spot, with the orange mvp colour, so the
        // mvpp one was skipped.
        val firework = host.server.getWorld("world").entities.filterIsInstance<Firework>().single()
        assertEquals(start, firework.location)
        assertEquals(listOf(Color.fromRGB(255, 165, 0)), firework.fireworkMeta.effects.flatMap { it.colors })
    }
}
