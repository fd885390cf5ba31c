/*
 * Scheduled task that sets a living entity's velocity to a precomputed knockback vector, replacing
 * whatever velocity the entity has when it runs.
 */
package org.telreria.core.pvp

import org.bukkit.entity.LivingEntity
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.util.Vector

class OldPvPKnockbackTask(private val victim: LivingEntity, private val finalVelocity: Vector) : BukkitRunnable() {
    override fun run() {
        victim.velocity = finalVelocity
    }
}
