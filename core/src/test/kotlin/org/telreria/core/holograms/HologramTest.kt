/*
 * Drives holograms on the shared PluginServer test host and inspects the PacketEvents packets each
 * fake player receives. A hologram is built on the server thread with static, per-player and item
 * lines and is shown to all. The tests then follow spawn, teleport, metadata, equipment and
 * destroy packets as the update timer runs and as players move, change world, respawn and quit.
 * Clicks are sent through the host and must run the action only for the hologram's own entity id.
 */
package org.telreria.core.holograms

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityEquipment
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityMetadata
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityTeleport
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import kotlin.math.abs
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.telreria.core.PluginServer
import org.telreria.core.received
import org.telreria.core.tickUntil

class HologramTest {
    private val host = PluginServer.host
    private val world = host.server.getWorld("world")

    /**
     * callSync runs construction, addLines and showAll on the server thread.
     */
    private fun hologram(vararg lines: Any) =
        host.server.callSync { Hologram(Location(world, 0.0, 65.0, 5.0)).apply { addLines(lines.toList()); showAll() } }
    /**
     * Spawn and destroy counts grow with each show or hide, so the tests use them to see a viewer
     * removed and added again.
     */
    private fun spawned(p: CraftPlayer, id: Int) = p.received<WrapperPlayServerSpawnEntity>().count { it.entityId == id }
    private fun destroyed(p: CraftPlayer, id: Int) = p.received<WrapperPlayServerDestroyEntities>().count { id in it.entityIds }
    /**
     * The last metadata packet for the entity holds its currently displayed text.
     */
    private fun text(p: CraftPlayer, id: Int) = p.received<WrapperPlayServerEntityMetadata>().last { it.entityId == id }.toString()

    @Test
    fun `text, per-player and item lines reach each viewer, follow the update timer, and the item bobs and spins`() {
        var round = 0
        val ana = host.join("HoloAna")
        // The DynamicText reads round on each render, so changing round later shows whether the
        // timer re-renders the line per player.
        val holo = hologram("§aBem-vindo", DynamicText { "§eOlá, ${it.name} #$round" }, ItemStack(Material.DIAMOND))
        // This player joins after showAll, so the hologram has to reach them later; the wait below
        // covers that.
        val bia = host.join("HoloBia")
        val (title, greeting, item) = holo.lines.map { it.entityIds[0] }
        host.tickUntil { spawned(bia, item) == 1 }
        for (p in listOf(ana, bia)) {
            val spawns = p.received<WrapperPlayServerSpawnEntity>().filter { it.entityId in listOf(title, greeting, item) }
            assertEquals(listOf(EntityTypes.TEXT_DISPLAY, EntityTypes.TEXT_DISPLAY, EntityTypes.ARMOR_STAND), spawns.map { it.entityType })
            // The text display spawns 100 blocks below its place and is then teleported up, as the
            // next checks show.
            assertEquals(65.95 - 100, spawns[0].location.y, 1e-9)
            // put in place: lines stack upward from the location, the last one at the bottom
            val places = p.received<WrapperPlayServerEntityTeleport>()
            // The lines are 0.25 apart: 65.95 for the first and 65.7 for the second.
            assertEquals(65.95, places.first { it.entityId == title }.location.y, 1e-9)
            assertEquals(65.7, places.first { it.entityId == greeting }.location.y, 1e-9)
            assertTrue("Olá, ${p.name} #0" in text(p, greeting), text(p, greeting))
            // The item line is an armor stand wearing the item on its head.
            assertEquals("[Equipment[slot=HELMET, item=1x diamond]]", p.received<WrapperPlayServerEntityEquipment>().last { it.entityId == item }.equipment.toString())
        }
        round = 1
        // Gives the timer up to 30 ticks to re-render each player's greeting with round 1.
        host.tickUntil(30) { "Olá, HoloAna #1" in text(ana, greeting) && "Olá, HoloBia #1" in text(bia, greeting) }
        val moves = ana.received<WrapperPlayServerEntityTeleport>().filter { it.entityId == item }.takeLast(10).map { it.location }
        // Each step of the item's last 10 teleports turns it 5 degrees; adding 360 before % 360
        // keeps a step across the wrap-around positive.
        moves.zipWithNext { m, n -> assertEquals(5f, (n.yaw - m.yaw + 360) % 360, 1e-3f) }
        // The item bobs within 0.15 of y 63.4 and must actually move, so more than one height
        // appears.
        assertTrue(moves.all { abs(it.y - 63.4) <= 0.15 + 1e-9 } && moves.map { it.y }.distinct().size > 1, moves.toString())
        host.server.runSync { holo.destroy() }
        assertEquals(1, destroyed(ana, item))

        // before 1.20.2 a text display's billboard and text sit one index lower
        PacketEvents.getAPI().serverManager.version = ServerVersion.V_1_20_1
        val old = hologram("§cAntigo").lines[0].entityIds[0]
        PacketEvents.getAPI().serverManager.version = ServerVersion.V_1_21_4
        val spawnText = ana.received<WrapperPlayServerEntityMetadata>().first { it.entityId == old }.toString()
        // The billboard byte is expected at index 14 and the text component at 22 in the older
        // layout.
        assertTrue("[0:byte=32, 14:byte=3, 22:component=" in spawnText, spawnText)
    }

    @Test
    fun `a click runs the action, and viewers lose the hologram out of range, in another world, on respawn and quit`() {
        val caio = host.join("HoloCaio")
        val dani = host.join("HoloDani")
        val clicks = CopyOnWriteArrayList<String>()
        val holo = hologram("§bLoja").apply { clickAction = Consumer { clicks += it.name } }
        val id = holo.lines[0].entityIds[0]
        // Also waits until the hologram_injector handler is in the first player's pipeline before
        // any click is sent.
        host.tickUntil { spawned(caio, id) == 1 && spawned(dani, id) == 1 && caio.channel.pipeline()["hologram_injector"] != null }
        host.clickEntity("HoloCaio", id, false)
        // A click on an id that is not the hologram's must run nothing; the two extra ticks let
        // any such call arrive before the list is checked.
        host.clickEntity("HoloCaio", id + 1000, false)
        host.tickUntil(5) { clicks.isNotEmpty() }
        host.waitTicks(2)
        assertEquals(listOf("HoloCaio"), clicks)

        // 45 blocks away is out of range and destroys the line, and returning spawns it a second
        // time.
        host.server.runSync { caio.teleport(Location(world, 0.0, 64.0, 50.0)) }
        host.tickUntil(15) { destroyed(caio, id) == 1 }
        host.server.runSync { caio.teleport(world.spawnLocation) }
        host.tickUntil(15) { spawned(caio, id) == 2 }
        host.server.runSync { caio.teleport(host.server.getWorld("Lobby").spawnLocation) }
        // A world change destroys it at once, with no tick wait.
        assertEquals(2, destroyed(caio, id))

        // The respawn event drops the viewer right away, and the hologram is shown again within 15
        // ticks.
        host.server.runSync { host.server.pluginManager.callEvent(PlayerRespawnEvent(dani)) }
        assertFalse(dani.uniqueId in holo.viewers)
        host.tickUntil(15) { spawned(dani, id) == 2 }
        host.quit("HoloDani")
        assertTrue(holo.viewers.isEmpty(), holo.viewers.toString())
        // A line of any type other than those used above, here an Int, is refused with
        // IllegalArgumentException.
        assertThrows<IllegalArgumentException> { holo.addLines(listOf(42)) }
        host.server.runSync { holo.destroy() }
    }
}
