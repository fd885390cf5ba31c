package org.telreria.core.utils

import org.bukkit.Color
import org.bukkit.FireworkEffect
import org.bukkit.entity.Firework
import org.bukkit.entity.Player

fun spawnVipFirework(player: Player, vip: String) {
    val color = when (vip.lowercase()) {
        "mvpp" -> Color.AQUA
        "mvp" -> Color.ORANGE
        else -> Color.LIME
    }
    val firework = player.world.spawn(player.location, Firework::class.java)
    val meta = firework.fireworkMeta
    meta.addEffect(FireworkEffect.builder().with(FireworkEffect.Type.BALL_LARGE).withColor(color).build())
    meta.power = 1
    firework.fireworkMeta = meta
}
