/*
 * Backs the generic menu with a Bukkit inventory of rows*9 slots (3 rows give 27), mirroring each
 * item update into it.
 */
package org.telreria.core.implementations.menu

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.AbstractMenu

open class SpigotMenu(title: String = "", rows: Int = 3) : AbstractMenu<Player, ItemStack>(title, rows) {

    val inventory: Inventory = Bukkit.createInventory(null, rows * 9, title)

    override fun onItemUpdate(slot: Int, item: ItemStack?) {
        // A null item is written as AIR, which empties the slot.
        inventory.setItem(slot, item ?: ItemStack(Material.AIR))
    }

    override fun clear() {
        super.clear()
        inventory.clear()
    }
}
