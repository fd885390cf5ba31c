/*
 * Scheduled task that resets the ender pearl cooldown of the player who threw the pearl to zero,
 * skipping players who have gone offline.
 */
package org.telreria.core.pvp

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitRunnable

class OldPvPLaunchPearlCooldownTask(private val shooter: Player) : BukkitRunnable() {
    override fun run() {
        if (shooter.isOnline) {
            shooter.setCooldown(Material.ENDER_PEARL, 0)
        }
    }
}
