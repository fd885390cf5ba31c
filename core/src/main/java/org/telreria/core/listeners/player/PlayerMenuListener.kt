/*
 * Passes clicks and closes in a player's custom menu, found by UUID in
 * SpigotPlayerMenu.openedMenus, to that menu object. A click is wrapped in a MenuClick, and the
 * menu's verdict becomes the event's cancel state. Closing removes the entry, then calls onClose.
 */
package org.telreria.core.listeners.player

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.implementations.menu.SpigotPlayerMenu

class PlayerMenuListener : Listener {
    @EventHandler
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val menu = SpigotPlayerMenu.openedMenus[player.uniqueId] ?: return

        // Events from any other inventory, such as one opened over the menu, are left untouched.
        if (event.inventory != menu.inventory) return
        event.isCancelled = true
        // With a 27-slot menu, rawSlot 30 lies in the player's own inventory. Such clicks, and
        // negative slots outside the window, stay cancelled and never reach the menu.
        if (event.rawSlot < 0 || event.rawSlot >= menu.size) return

        val clickContext = MenuClick(
            player = player,
            slot = event.slot,
            clickedItem = event.currentItem,
            isShiftClick = event.isShiftClick,
            isLeftClick = event.isLeftClick,
            isRightClick = event.isRightClick,
            isCancelled = false,
        )

        menu.onClick(clickContext)

        // The cancel set above is replaced by the context's value. Unless onClick sets isCancelled
        // to true, the click goes through.
        event.isCancelled = clickContext.isCancelled
    }

    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        val menu = SpigotPlayerMenu.openedMenus[player.uniqueId] ?: return

        // If onClose opens another menu and records it in openedMenus, removing the entry first
        // keeps that new entry.
        if (event.inventory == menu.inventory) {
            SpigotPlayerMenu.openedMenus.remove(player.uniqueId)
            menu.onClose(player)
        }
    }
}
