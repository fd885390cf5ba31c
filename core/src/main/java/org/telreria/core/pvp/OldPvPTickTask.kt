/*
 * Repeating task with two duties. It keeps OldPvP.blockingGrace, a map from player to ticks
 * elapsed, by aging each entry and ending it when the player is offline, stops holding a sword
 * with a shield in the off hand, or has gone past the grace period without blocking. When a grace
 * entry ends, any shield still in the off hand is deleted. Every so often it also sets the
 * collision rule to NEVER on all scoreboard teams it can see.
 */
package org.telreria.core.pvp

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.scoreboard.Team

class OldPvPTickTask : BukkitRunnable() {
    var tickCount = 0

    override fun run() {
        // Removals are collected here and applied after the loop, so the map is not changed
        // structurally while it is being iterated.
        val toRemove = mutableListOf<Player>()

        for ((p, ticks) in OldPvP.blockingGrace) {
            if (!p.isOnline) {
                toRemove.add(p)
                continue
            }

            // Writing to an existing key only replaces its value, so this is safe during
            // iteration; the checks below still use the old count.
            OldPvP.blockingGrace[p] = ticks + 1

            val mainHand = p.inventory.itemInMainHand
            val offHand = p.inventory.itemInOffHand

            if (mainHand.type.name.endsWith("_SWORD") && offHand.type == Material.SHIELD) {
                // The first few ticks give the player time to raise the shield. Once the old count
                // is above 5, an entry is ended as soon as the player is not blocking.
                if (ticks > 5) {
                    if (!p.isBlocking) {
                        toRemove.add(p)
                    }
                }
            } else {
                toRemove.add(p)
            }
        }

        for (p in toRemove) {
            OldPvP.blockingGrace.remove(p)
            if (p.isOnline && p.inventory.itemInOffHand.type == Material.SHIELD) {
                // The off-hand shield is replaced with air rather than moved, so ending a grace
                // entry destroys the shield.
                p.inventory.itemInOffHand = ItemStack(Material.AIR)
                p.updateInventory()
            }
        }

        // Periodically force collisions off on every team
        if (tickCount++ >= 20) {
            tickCount = 0
            // Each online player's scoreboard is visited, so the sweep covers the main board and
            // any per-player boards.
            Bukkit.getOnlinePlayers().forEach { player ->
                val board = player.scoreboard
                board.teams.forEach { team ->
                    try {
                        if (team.getOption(Team.Option.COLLISION_RULE) != Team.OptionStatus.NEVER) {
                            team.setOption(Team.Option.COLLISION_RULE, Team.OptionStatus.NEVER)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
