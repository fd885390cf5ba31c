/*
 * Shows a line of text to single players through packets alone, choosing the entity type and
 * metadata layout from the server version that PacketEvents reports: a text display from 1.20 on,
 * and below that an armor stand with a visible custom name. Text comes from textProvider per
 * player, so spawn and update may send different text to each viewer. spawn creates the entity
 * below its real spot, sends metadata and then teleports it, while update resends both metadata
 * and position. setLocation caches the position, and every packet that places the entity reads it.
 */
package org.telreria.core.holograms.interfaces

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.manager.server.ServerVersion
import com.github.retrooper.packetevents.protocol.entity.data.EntityData
import com.github.retrooper.packetevents.protocol.entity.data.EntityDataTypes
import com.github.retrooper.packetevents.protocol.entity.type.EntityType
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.protocol.world.Location as PELocation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityMetadata
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityTeleport
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity

import io.github.retrooper.packetevents.adventure.serializer.legacy.LegacyComponentSerializer
import io.github.retrooper.packetevents.util.SpigotReflectionUtil

import java.util.Optional
import java.util.UUID
import java.util.function.Function

import net.kyori.adventure.text.TextComponent

import org.bukkit.Location
import org.bukkit.entity.Player
import org.telreria.core.holograms.Hologram

/**
 * Una línea de Holograma que muestra texto.
 * Con soporte para Text Display.
 */
class TextLine(
    initialLocation: Location, 
    var textProvider: Function<Player, String>
) : HologramLine {

    /**
     * Wraps fixed text in a provider that gives the same string to every player.
     */
    constructor(initialLocation: Location, text: String) : 
        this(initialLocation, Function<Player, String> { text })

    private val entityId = SpigotReflectionUtil.generateEntityId()
    private val entityUuid: UUID = UUID.randomUUID()
    override val height: Double = 0.25
    
    private var cachedX = initialLocation.x
    private var cachedY = initialLocation.y
    private var cachedZ = initialLocation.z
    private var cachedYaw = initialLocation.yaw
    private var cachedPitch = initialLocation.pitch

    override val entityIds: IntArray
        get() = intArrayOf(entityId)

    /**
     * Only stores the new pose. Nothing is sent until spawn, update or teleport runs for a viewer.
     */
    override fun setLocation(location: Location) {
        this.cachedX = location.x
        this.cachedY = location.y
        this.cachedZ = location.z
        this.cachedYaw = location.yaw
        this.cachedPitch = location.pitch
    }
    
    /**
     * Replaces the provider with a constant, so per-player text is dropped for every viewer, not
     * only the given player. The active holograms are searched for one whose lines hold this
     * instance. If one is found, its updateAll is called; otherwise only the given player gets an
     * update.
     */
    fun setTextAndUpdate(player: Player, newText: String) {
        textProvider = Function<Player, String> { newText }
        val holo = Hologram.activeHolograms.find { it.lines.contains(this) }
        if (holo != null) holo.updateAll() else update(player)
    }

    /**
     * The server version is read on every call, and the text is fetched from the provider for the
     * given player each time.
     */
    private fun getFullMetadata(player: Player): List<EntityData<*>> {
        val text: String = textProvider.apply(player)
        val serverVersion = PacketEvents.getAPI().serverManager.version
        val metadata = mutableListOf<EntityData<*>>()

        if (serverVersion.isNewerThanOrEquals(ServerVersion.V_1_20)) {
            // Section-sign colour codes in the string are parsed into an Adventure component.
            val adventureText: TextComponent = LegacyComponentSerializer.legacySection().deserialize(text)
            // 1.20.2 added a display field, so billboard and text moved one index up
            val shift = if (serverVersion.isNewerThanOrEquals(ServerVersion.V_1_20_2)) 0 else 1
            // For example, on 1.20.1 the shift is 1, so the billboard byte goes to index 14 and
            // the text to 22. On 1.20.2 or newer they stay at 15 and 23.
            metadata.add(EntityData(0, EntityDataTypes.BYTE, 0x20.toByte()))
            // Index 15 for TextDisplay flags (billboard = 3 for CENTER)
            metadata.add(EntityData(15 - shift, EntityDataTypes.BYTE, 3.toByte()))
            metadata.add(EntityData(23 - shift, EntityDataTypes.ADV_COMPONENT, adventureText))
        } else {
            // From 1.13 on the custom name is sent as an optional component. Before that it is a
            // plain string at the same index 2.
            val customNameData: EntityData<*> = if (serverVersion.isNewerThanOrEquals(ServerVersion.V_1_13)) {
                val adventureText: TextComponent = LegacyComponentSerializer.legacySection().deserialize(text)
                EntityData(2, EntityDataTypes.OPTIONAL_ADV_COMPONENT, Optional.of(adventureText))
            } else {
                EntityData(2, EntityDataTypes.STRING, text)
            }
            
            // Index of the armor stand flag byte by version: a 1.12 server gets 11, a 1.8 server
            // gets 10, and 1.14 or newer gets 15.
            val armorStandFlagsIndex = when {
                serverVersion.isNewerThanOrEquals(ServerVersion.V_1_14) -> 15
                serverVersion.isNewerThanOrEquals(ServerVersion.V_1_9) -> 11
                else -> 10
            }
            
            metadata.add(EntityData(0, EntityDataTypes.BYTE, 0x20.toByte())) // Invisible
            metadata.add(customNameData) // Name
            metadata.add(EntityData(3, EntityDataTypes.BOOLEAN, true)) // Custom Name Visible
            metadata.add(EntityData(armorStandFlagsIndex, EntityDataTypes.BYTE, 16.toByte())) // Marker Armor Stand
            // Servers older than 1.10 get no no-gravity entry.
            if (serverVersion.isNewerThanOrEquals(ServerVersion.V_1_10)) {
                metadata.add(EntityData(5, EntityDataTypes.BOOLEAN, true)) // No Gravity
            }
        }
        return metadata
    }

    /**
     * Text displays are raised 0.3 above the cached Y. Both spawn and teleport read this method,
     * so their heights agree.
     */
    private fun getDisplayY(): Double {
        val serverVersion = PacketEvents.getAPI().serverManager.version
        val isTextDisplay = serverVersion.isNewerThanOrEquals(ServerVersion.V_1_20)
        // Compensación de altura para Text Display
        return if (isTextDisplay) cachedY + 0.3 else cachedY
    }

    /**
     * The entity type follows the same 1.20 cut as the metadata, so a text display always gets the
     * display layout and an armor stand gets the custom-name layout.
     */
    override fun spawn(player: Player) {
        val serverVersion = PacketEvents.getAPI().serverManager.version
        val isTextDisplay = serverVersion.isNewerThanOrEquals(ServerVersion.V_1_20)
        val entityType: EntityType = if (isTextDisplay) EntityTypes.TEXT_DISPLAY else EntityTypes.ARMOR_STAND

        val displayY = getDisplayY()
        // The entity is created 100 blocks below the display height and moved up by the closing
        // teleport, which is sent after the metadata.
        val tempY = displayY - 100.0
        val peLocation = PELocation(cachedX, tempY, cachedZ, cachedYaw, cachedPitch)
        
        val spawnPacket = WrapperPlayServerSpawnEntity(
            entityId,
            entityUuid,
            entityType,
            peLocation,
            cachedYaw,
            0,
            null
        )
        PacketEvents.getAPI().playerManager.sendPacket(player, spawnPacket)
        
        val metaPacket = WrapperPlayServerEntityMetadata(entityId, getFullMetadata(player))
        PacketEvents.getAPI().playerManager.sendPacket(player, metaPacket)
        
        teleport(player)
    }

    /**
     * Unlike the item line, this also resends the position, so a setLocation call reaches this
     * player here.
     */
    override fun update(player: Player) {
        val metaPacket = WrapperPlayServerEntityMetadata(entityId, getFullMetadata(player))
        PacketEvents.getAPI().playerManager.sendPacket(player, metaPacket)
        teleport(player)
    }

    /**
     * Removes only this line's entity, and only for the given player.
     */
    override fun despawn(player: Player) {
        PacketEvents.getAPI().playerManager.sendPacket(player, WrapperPlayServerDestroyEntities(entityId))
    }

    override fun teleport(player: Player) {
        val peLocation = PELocation(cachedX, getDisplayY(), cachedZ, cachedYaw, cachedPitch)
        PacketEvents.getAPI().playerManager.sendPacket(player, WrapperPlayServerEntityTeleport(entityId, peLocation, false))
    }
}
