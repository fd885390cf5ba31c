/*
 * Scheduled task that turns sprinting back on for the attacking player.
 */
package org.telreria.core.pvp

import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitRunnable

class OldPvPRestoreSprintTask(private val attacker: Player) : BukkitRunnable() {
    override fun run() {
        attacker.isSprinting = true
    }
}
