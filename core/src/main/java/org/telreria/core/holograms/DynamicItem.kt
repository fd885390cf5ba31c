package org.telreria.core.holograms

import java.util.function.Function

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Wrapper para ítems dinámicos en un holograma (por jugador).
 */
class DynamicItem(
    val provider: Function<Player, ItemStack>
)
