package org.telreria.core.pvp

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.projectiles.ProjectileSource
import org.bukkit.scheduler.BukkitRunnable

class OldPvPLaunchPearlCooldownTask(private val shooter: ProjectileSource) : BukkitRunnable() {
    override fun run() {
        if ((shooter as Player).isOnline) {
            shooter.setCooldown(Material.ENDER_PEARL, 0)
        }
    }
}
