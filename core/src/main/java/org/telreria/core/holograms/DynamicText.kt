package org.telreria.core.holograms

import java.util.function.Function

import org.bukkit.entity.Player

/**
 * Wrapper para texto dinámico en un holograma (por jugador).
 */
class DynamicText(
    val provider: Function<Player, String>
)
