package org.telreria.core.holograms.interfaces

import org.bukkit.Location
import org.bukkit.entity.Player

/**
 * Interfaz para las líneas del holograma (Text o Item).
 */
interface HologramLine {
    /**
     * An array, so one line can own several entity ids.
     */
    val entityIds: IntArray
    val height: Double // Altura que ocupa esta línea
    
    fun setLocation(location: Location)
    
    /**
     * Each call acts for a single viewing player.
     */
    fun spawn(player: Player)
    fun update(player: Player)
    fun despawn(player: Player)
    fun teleport(player: Player)
}
