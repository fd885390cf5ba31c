/*
 * Shows a character to players by sending PacketEvents packets to each client, so the server world
 * holds no real entity. Each instance registers itself with NPCManager when it is built and keeps
 * a concurrent set of viewer UUIDs that gates sending: spawn sends packets only for a player not
 * yet in the set, despawn removes the player and destroys the entity on that client, and
 * clearViewerCache only forgets the player. For the PLAYER type, spawn first adds a tab-list
 * profile carrying the optional skin, and hideFromTab can later remove that entry while the entity
 * stays visible.
 */
package org.telreria.core.npc

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.protocol.player.GameMode
import com.github.retrooper.packetevents.protocol.player.TextureProperty
import com.github.retrooper.packetevents.protocol.player.UserProfile
import com.github.retrooper.packetevents.protocol.world.Location as PELocation
import com.github.retrooper.packetevents.wrapper.PacketWrapper
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoRemove
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerPlayerInfoUpdate
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity
import io.github.retrooper.packetevents.util.SpigotReflectionUtil
import java.util.EnumSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer
import org.bukkit.Location
import org.bukkit.entity.Player
import org.telreria.core.npc.interfaces.NPCManager
import org.telreria.core.npc.interfaces.NPCSkin

/**
 * NPC feito só de pacotes (PacketEvents), visto por cada jogador em separado.
 */
class NPC(
    private val location: Location,
    val type: NPCType,
    val name: String,
    val skin: NPCSkin? = null,
    val isGlobal: Boolean = false,
    private val clickAction: Consumer<Player>? = null,
) {
    /**
     * Entity id generated for this NPC; it is the only id getClickableEntityIds reports.
     */
    val entityId = SpigotReflectionUtil.generateEntityId()
    /**
     * Random UUID shared by the tab profile and the spawn packet, which ties the spawned player
     * entity to that profile.
     */
    private val uuid: UUID = UUID.randomUUID()
    /**
     * Thread-safe set of the players currently shown this NPC.
     */
    private val viewers = ConcurrentHashMap.newKeySet<UUID>()

    /**
     * Every NPC built is registered; nothing in this class unregisters it.
     */
    init { NPCManager.register(this) }

    fun getLocation(): Location = location

    fun getClickAction(): Consumer<Player>? = clickAction

    fun getClickableEntityIds(): List<Int> = listOf(entityId)

    fun spawn(player: Player) {
        // add returns false for a player already in the set, so a repeated spawn sends nothing
        // until despawn or clearViewerCache removes that player.
        if (!viewers.add(player.uniqueId)) return
        if (type == NPCType.PLAYER) {
            // Without a skin the texture list is empty.
            val textures = listOfNotNull(skin?.let { TextureProperty("textures", it.value, it.signature) })
            val info = WrapperPlayServerPlayerInfoUpdate.PlayerInfo(UserProfile(uuid, name, textures), true, 0, GameMode.SURVIVAL, null, null)
            // The profile is sent before the spawn packet, which refers to it by the same UUID.
            send(player, WrapperPlayServerPlayerInfoUpdate(EnumSet.of(WrapperPlayServerPlayerInfoUpdate.Action.ADD_PLAYER, WrapperPlayServerPlayerInfoUpdate.Action.UPDATE_LISTED), info))
        }
        val entityType = when (type) {
            NPCType.PLAYER -> EntityTypes.PLAYER
            NPCType.GIANT -> EntityTypes.GIANT
            NPCType.VILLAGER -> EntityTypes.VILLAGER
        }
        val peLocation = PELocation(location.x, location.y, location.z, location.yaw, location.pitch)
        // The yaw goes both into the location and as the head yaw, with 0 as data and no velocity.
        send(player, WrapperPlayServerSpawnEntity(entityId, uuid, entityType, peLocation, location.yaw, 0, null))
    }

    fun hideFromTab(player: Player) {
        // Only PLAYER NPCs have a tab entry; for other types nothing is sent.
        if (type == NPCType.PLAYER) send(player, WrapperPlayServerPlayerInfoRemove(uuid))
    }

    fun despawn(player: Player) {
        // Removing the viewer lets a later spawn for this player send its packets again.
        viewers.remove(player.uniqueId)
        send(player, WrapperPlayServerDestroyEntities(entityId))
    }

    fun clearViewerCache(player: Player) {
        // Forgets the player without sending any packet, so the next spawn for them sends the full
        // packet set again.
        viewers.remove(player.uniqueId)
    }

    private fun send(player: Player, packet: PacketWrapper<*>) {
        PacketEvents.getAPI().playerManager.sendPacket(player, packet)
    }
}
