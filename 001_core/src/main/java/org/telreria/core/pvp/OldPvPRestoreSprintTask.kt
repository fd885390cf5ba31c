package org.telreria.core.pvp

import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.scheduler.BukkitRunnable

class OldPvPRestoreSprintTask(private val attacker: Entity) : BukkitRunnable() {
    override fun run() {
        (attacker as Player).isSprinting = true
    }
}
