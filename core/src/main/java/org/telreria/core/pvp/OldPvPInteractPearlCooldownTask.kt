/*
 * Scheduled task that clears a player's ender pearl cooldown, looking the player up through the
 * captured interact event when it runs.
 */
package org.telreria.core.pvp

import org.bukkit.Material
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.scheduler.BukkitRunnable

class OldPvPInteractPearlCooldownTask(private val e: PlayerInteractEvent) : BukkitRunnable() {
    override fun run() {
        // The player can log out before the task fires, so the cooldown is reset only while they
        // are still online.
        if (e.player.isOnline) {
            e.player.setCooldown(Material.ENDER_PEARL, 0)
        }
    }
}
