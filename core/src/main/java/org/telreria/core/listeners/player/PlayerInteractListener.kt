/*
 * Runs a hotbar button's action when a player clicks with a main-hand item that has metadata and a
 * profile is found. The held item and slot are matched through the profile hotbar's compareButton.
 */
package org.telreria.core.listeners.player

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.telreria.core.commons.profile.Profile
import org.telreria.core.player.ProfileExtending

class PlayerInteractListener : Listener {

    @EventHandler
    fun onPlayerInteract(evt: PlayerInteractEvent) {
        val player = evt.player
        val profile = Profile.get(player.uniqueId)

        if(profile == null) return

        val item = player.inventory.itemInMainHand

        // The name test accepts left and right clicks on air or blocks, and the hand check ignores
        // the off-hand copy of the same interaction.
        if (evt.hand == EquipmentSlot.HAND && evt.action.name.contains("CLICK") && item.hasItemMeta()) {
            val playerhotbar = with(ProfileExtending) { profile.playerhotbar } ?: return
            val button = playerhotbar.compareButton(player, item, evt.player.inventory.heldItemSlot) ?: return

            // Cancelling stops the item's normal use before the button action runs.
            evt.isCancelled = true
            button.action.execute(profile)
        }

    }

}
