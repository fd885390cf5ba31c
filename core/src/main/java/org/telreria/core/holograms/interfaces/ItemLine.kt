/*
 * Shows an item to single players through packets alone: for each viewer, spawn creates an armor
 * stand that has no server-side entity, puts the item from itemProvider in its helmet slot and
 * moves it to the cached position. setLocation and tickAnimation change the cached coordinates
 * that spawn and teleport read, so later packets carry the newest values. tickAnimation also bobs
 * and spins the stand and sends the new position to the players it is given. The entity id and
 * UUID are fixed per instance, so every viewer sees the same id and despawn can target it.
 */
package org.telreria.core.holograms.interfaces

import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.protocol.entity.data.EntityData
import com.github.retrooper.packetevents.protocol.entity.data.EntityDataTypes
import com.github.retrooper.packetevents.protocol.entity.type.EntityTypes
import com.github.retrooper.packetevents.protocol.player.Equipment
import com.github.retrooper.packetevents.protocol.player.EquipmentSlot
import com.github.retrooper.packetevents.protocol.world.Location as PELocation
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerDestroyEntities
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityEquipment
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityMetadata
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerEntityTeleport
import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerSpawnEntity

import io.github.retrooper.packetevents.util.SpigotConversionUtil
import io.github.retrooper.packetevents.util.SpigotReflectionUtil

import java.util.UUID
import java.util.function.Function

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Una línea de Holograma que muestra un ítem.
 */
class ItemLine(
    initialLocation: Location,
    var itemProvider: Function<Player, ItemStack>
) : HologramLine {

    /**
     * Wraps a fixed ItemStack in a provider that returns that same stack for every player.
     */
    constructor(initialLocation: Location, itemStack: ItemStack) : 
        this(initialLocation, Function<Player, ItemStack> { itemStack })

    /**
     * One id per line, reused in every packet, so spawn, update, teleport and despawn all address
     * the same stand.
     */
    private val entityId = SpigotReflectionUtil.generateEntityId()
    private val entityUuid: UUID = UUID.randomUUID()
    override val height: Double = 0.4
    
    /**
     * Read by tickAnimation, which derives Y and yaw from this base rather than from the cached
     * values, so the offsets do not build up from tick to tick.
     */
    private var baseLocation = initialLocation
    private var animationTick = 0
    /**
     * Cached pose sent in spawn and teleport packets. Y sits 1.6 below the given location, the
     * same offset that setLocation and tickAnimation apply.
     */
    private var cachedX = initialLocation.x
    private var cachedY = initialLocation.y - 1.6 // Item está más abajo
    private var cachedZ = initialLocation.z
    private var cachedYaw = initialLocation.yaw
    private var cachedPitch = initialLocation.pitch

    override val entityIds: IntArray
        get() = intArrayOf(entityId)

    /**
     * Resets Y and yaw to the unanimated pose. It sends nothing, so viewers see the move only on
     * the next teleport or animation tick.
     */
    override fun setLocation(location: Location) {
        this.baseLocation = location
        this.cachedX = location.x
        this.cachedY = location.y - 1.6
        this.cachedZ = location.z
        this.cachedYaw = location.yaw
        this.cachedPitch = location.pitch
    }

    /**
     * Each call advances one step. Y bobs up to 0.15 above and below the base on a sine with a
     * period of about 63 ticks, and yaw turns 5 degrees per step. At step 10 the offset is
     * sin(1.0) × 0.15 ≈ 0.126 and yaw is base + 50. X, Z and pitch stay as cached.
     */
    fun tickAnimation(players: Collection<Player>) {
        animationTick++
        val floatOffset = Math.sin(animationTick * 0.1) * 0.15
        // Kotlin's % keeps the sign, so the result lies in (-360, 360). A base of 0 at step 72
        // gives 360 % 360 = 0, while a base of -90 at step 1 gives -85.
        val newYaw = (baseLocation.yaw + (animationTick * 5f)) % 360f
        val newY = baseLocation.y - 1.6 + floatOffset
        
        cachedYaw = newYaw
        cachedY = newY
        
        val peLocation = PELocation(cachedX, cachedY, cachedZ, cachedYaw, cachedPitch)
        // One packet is built and sent to every player in the collection. The method does not
        // check whether each player has had spawn.
        val teleportPacket = WrapperPlayServerEntityTeleport(entityId, peLocation, false)
        
        players.forEach { player ->
            PacketEvents.getAPI().playerManager.sendPacket(player, teleportPacket)
        }
    }

    private fun getMetadata(): List<EntityData<*>> {
        val datas = mutableListOf<EntityData<*>>()
        datas.add(EntityData(0, EntityDataTypes.BYTE, 32.toByte())) // Invisible
        datas.add(EntityData(5, EntityDataTypes.BOOLEAN, true)) // No Gravity
        datas.add(EntityData(15, EntityDataTypes.BYTE, 16.toByte())) // Marker
        return datas
    }

    override fun spawn(player: Player) {
        // The stand is first created 100 blocks below the cached Y. The teleport at the end of
        // spawn moves it to the real position, so dropping that call leaves it out of place.
        val tempY = cachedY - 100.0
        val peLocation = PELocation(cachedX, tempY, cachedZ, cachedYaw, cachedPitch)
        
        val spawnPacket = WrapperPlayServerSpawnEntity(
            entityId,
            entityUuid,
            EntityTypes.ARMOR_STAND,
            peLocation,
            cachedYaw,
            0,
            null
        )
        PacketEvents.getAPI().playerManager.sendPacket(player, spawnPacket)
        PacketEvents.getAPI().playerManager.sendPacket(player, WrapperPlayServerEntityMetadata(entityId, getMetadata()))
        
        // The provider is called per player, so each viewer can get a different item. update
        // repeats this step on its own.
        val peItem = SpigotConversionUtil.fromBukkitItemStack(itemProvider.apply(player))
        val equipPacket = WrapperPlayServerEntityEquipment(entityId, listOf(Equipment(EquipmentSlot.HELMET, peItem)))
        PacketEvents.getAPI().playerManager.sendPacket(player, equipPacket)
        
        teleport(player)
    }

    /**
     * Resends only the helmet item. Position and metadata stay as they were sent at spawn.
     */
    override fun update(player: Player) {
        val peItem = SpigotConversionUtil.fromBukkitItemStack(itemProvider.apply(player))
        val equipPacket = WrapperPlayServerEntityEquipment(entityId, listOf(Equipment(EquipmentSlot.HELMET, peItem)))
        PacketEvents.getAPI().playerManager.sendPacket(player, equipPacket)
    }

    override fun despawn(player: Player) {
        PacketEvents.getAPI().playerManager.sendPacket(player, WrapperPlayServerDestroyEntities(entityId))
    }

    override fun teleport(player: Player) {
        val peLocation = PELocation(cachedX, cachedY, cachedZ, cachedYaw, cachedPitch)
        PacketEvents.getAPI().playerManager.sendPacket(player, WrapperPlayServerEntityTeleport(entityId, peLocation, false))
    }
}
