/*
 * Abstraction for producing an item copy whose attack damage is set to a given amount, returning
 * null when that cannot be done.
 */
package org.telreria.core.pvp

import org.bukkit.inventory.ItemStack

interface DamageValues {
    fun changeDamageValue(itemStack: ItemStack, amount: Double): ItemStack?
}
