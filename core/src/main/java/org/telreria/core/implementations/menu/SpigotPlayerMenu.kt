/*
 * Per-player menu whose Bukkit inventory mirrors item updates; open shows it to the player and
 * registers it in a shared map keyed by UUID.
 */
package org.telreria.core.implementations.menu

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.AbstractPlayerMenu

open class SpigotPlayerMenu(player: Player, title: String, rows: Int = 3) : AbstractPlayerMenu<Player, ItemStack>(player, title, rows) {

    var inventory: Inventory = Bukkit.createInventory(null, rows * 9, title)
        private set

    override fun onItemUpdate(slot: Int, item: ItemStack?) {
        inventory.setItem(slot, item ?: ItemStack(Material.AIR))
    }

    fun setNewTitle(newTitle: String) {
        // The title is fixed when an inventory is created, so a same-size copy is made with the
        // items carried over and opened for the player.
        val newInventory = Bukkit.createInventory(null, inventory.size, newTitle)
        for (i in 0 until inventory.size) newInventory.setItem(i, inventory.getItem(i))
        inventory = newInventory
        player.openInventory(newInventory)
    }

    override fun clear() {
        super.clear()
        inventory.clear()
    }

    override fun open() {
        player.openInventory(inventory)
        // The map holds one menu per player UUID; opening another replaces the entry, and close
        // here does not remove it.
        openedMenus[player.uniqueId] = this
    }

    override fun close() {
        player.closeInventory()
    }

    companion object {
        val openedMenus = mutableMapOf<UUID, SpigotPlayerMenu>()
    }
}
