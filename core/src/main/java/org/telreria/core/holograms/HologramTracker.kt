package org.telreria.core.holograms

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerRespawnEvent

/**
 * Escucha eventos del jugador para mantener limpios los viewers de los hologramas.
 */
object HologramTracker : Listener {

    /**
     * Hides only holograms this player was viewing that lie in a different world, sending despawns
     * for their lines.
     */
    @EventHandler
    fun onWorldChange(e: PlayerChangedWorldEvent) {
        val player = e.player
        // Al cambiar de mundo, quitamos el holograma si ya no está en el mundo correcto
        Hologram.activeHolograms.forEach { holo ->
            if (holo.viewers.contains(player.uniqueId) && holo.location.world != player.world) {
                holo.hide(player)
            }
        }
    }

    @EventHandler
    fun onQuit(e: PlayerQuitEvent) {
        val player = e.player
        // Only the viewer entry is dropped. Nothing is despawned for a player who is leaving.
        Hologram.activeHolograms.forEach { it.viewers.remove(player.uniqueId) }
    }

    @EventHandler
    fun onRespawn(e: PlayerRespawnEvent) {
        val player = e.player
        // Al reaparecer, el jugador deja de contar como viewer de todos los hologramas
        Hologram.activeHolograms.forEach { it.viewers.remove(player.uniqueId) }
    }
}
