/*
 * Checks packet-level NPCs by reading the packets a joining player receives. A player-type NPC
 * with a skin in "world" and a global villager NPC in "Lobby" are built on the server thread.
 * Spawn packets are matched by each NPC's entity id. The assertions cover the skin carried by the
 * player-info entry and that entry's later removal from the tab. They also cover despawn and
 * respawn when the player changes worlds, a click cooldown, and spawning again after the player
 * rejoins.
 */
package org.telreria.core.npc

import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.protocol.player.TextureProperty
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoRemove
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer
import org.bukkit.Location
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.telreria.core.PluginServer
import org.telreria.core.npc.interfaces.NPCSkin
import org.telreria.core.received
import org.telreria.core.tickUntil

class NPCTest {
    private val host = PluginServer.host

    private fun spawns(p: CraftPlayer, npc: NPC) = p.received<WrapperPlayServerSpawnEntity>().filter { it.entityId == npc.entityId }

    @Test
    fun `a global NPC is spawned with its skin on join and world entry, leaves the tab, is despawned elsewhere and clicked with a cooldown`() {
        val clicks = CopyOnWriteArrayList<String>()
        // The NPCs are built inside callSync so they are created on the server thread. The
        // clicker's name is recorded through the Consumer passed to the guide.
        val (guide, porter) = host.server.callSync {
            val world = host.server.getWorld("world")
            listOf(NPC(Location(world, 3.0, 64.0, 3.0), NPCType.PLAYER, "Guia", NPCSkin("textura", "assinatura"), true, Consumer { clicks += it.name }),
                NPC(host.server.getWorld("Lobby").spawnLocation, NPCType.VILLAGER, "Porteiro", isGlobal = true))
        }
        val nina = host.join("NpcNina")
        host.tickUntil(40) { spawns(nina, guide).isNotEmpty() }
        // The only player-info entry the player has received carries the guide's name and the
        // skin's value and signature as a "textures" property.
        val info = nina.received<WrapperPlayServerPlayerInfoUpdate>().single().entries.single().profile
        assertEquals(listOf("Guia", listOf(TextureProperty("textures", "textura", "assinatura"))), listOf(info.name, info.textureProperties))
        assertEquals(EntityTypes.PLAYER, spawns(nina, guide).single().entityType)
        // The villager is in Lobby, so a player in "world" gets no spawn for it.
        assertEquals(emptyList<Any>(), spawns(nina, porter))
        assertEquals(emptyList<Any>(), nina.received<WrapperPlayServerPlayerInfoRemove>())
        // The tab entry is removed only after the spawn, and the removal names the same profile
        // uuid that the info entry carried.
        host.tickUntil(60) { nina.received<WrapperPlayServerPlayerInfoRemove>().singleOrNull()?.profileIds == listOf(info.uuid) }

        host.clickEntity("NpcNina", guide.entityId, false)
        // Two clicks in a row count once. After a 300 ms pause, a third click counts again.
        // waitTicks(2) gives any extra callback time to show up before the list is compared.
        host.clickEntity("NpcNina", guide.entityId, false)
        host.tickUntil(5) { clicks.isNotEmpty() }
        Thread.sleep(300)
        host.clickEntity("NpcNina", guide.entityId, false)
        host.tickUntil(5) { clicks.size == 2 }
        host.waitTicks(2)
        assertEquals(listOf("NpcNina", "NpcNina"), clicks)

        host.server.runSync { nina.teleport(porter.getLocation()) }
        // Moving to Lobby destroys only the guide and spawns the villager. Returning spawns the
        // guide a second time, for 2 spawns in all.
        assertEquals(listOf(guide.entityId), nina.received<WrapperPlayServerDestroyEntities>().single().entityIds.toList())
        assertEquals(EntityTypes.VILLAGER, spawns(nina, porter).single().entityType)
        host.server.runSync { nina.teleport(guide.getLocation()) }
        assertEquals(2, spawns(nina, guide).size)

        host.quit("NpcNina")
        // A fresh join is another player object, and the guide is spawned for it again.
        val again = host.join("NpcNina")
        host.tickUntil(40) { spawns(again, guide).isNotEmpty() }
    }
}
