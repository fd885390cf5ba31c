/*
 * Spawns a firework with one effect at a player, coloured by VIP name regardless of case, with
 * green for any other name.
 */
package org.telreria.core.utils

import org.bukkit.Color
import org.bukkit.FireworkEffect
import org.bukkit.entity.EntityType
import org.bukkit.entity.Firework
import org.bukkit.entity.Player

fun spawnVipFirework(player: Player, vip: String) {
    val color = when (vip.lowercase()) {
        "mvpp" -> Color.fromRGB(0, 255, 255)
        "mvp" -> Color.fromRGB(255, 165, 0)
        else -> Color.fromRGB(0, 255, 0)
    }
    val firework = player.world.spawnEntity(player.location, EntityType.FIREWORK_ROCKET) as Firework
    val meta = firework.fireworkMeta
    meta.addEffect(FireworkEffect.builder().withColor(color).build())
    meta.power = 1
    // Assigning the edited meta back is what applies it to the firework entity.
    firework.fireworkMeta = meta
}
