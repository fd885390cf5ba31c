/*
 * Holds named hotbars of buttons in a shared companion list, looked up by name ignoring case.
 * apply wipes the player's inventory and armour, builds each button's item from its icon text, and
 * records the hotbar on the profile. compareButton maps a clicked item back to one of these
 * buttons.
 */
package org.telreria.core.player.hotbar

import org.bukkit.ChatColor
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.player.ProfileExtending
import java.util.ArrayList

class Hotbar(val name: String) {

    val buttons: MutableList<HotbarButton> = ArrayList()

    fun apply(profile: Profile) {
        val player = ProfileExtending.getPlayer(profile)!!
        player.inventory.clear()
        player.inventory.setArmorContents(null)
        // Only slots 0 to 8, the hotbar row, are filled here; buttons with other slots can still
        // be matched by slot in compareButton.
        buttons.stream().filter { button: HotbarButton -> button.slot in 0..8 }.forEach { button: HotbarButton ->
            var icon = button.icon.replace("%perfil%", "")
            // The visibility placeholders pick a dye and an ON/OFF label from the current
            // preference, so re-applying after a toggle refreshes this icon.
            if (button.icon.contains("{playersturnicon}")) {
                val dyeMaterial = if (!profile.preferences().isPlayersActive) "GRAY_DYE" else "LIME_DYE"
                val msg: String =
                    if (profile.preferences().isPlayersActive) "§aON" else "§cOFF"
                icon = icon.replace("{playersturnicon}", dyeMaterial).replace("{playersturnmessage}", msg)
            }
            var itemStack = AbstractUtils.instance.deserializeItemStack(icon)
            if (button.icon.contains("%perfil%")) itemStack = AbstractUtils.instance.putProfileOnSkull(player, itemStack)
            player.inventory.setItem(button.slot, itemStack)
        }
        // Stored so the visibility toggle can re-apply this same hotbar later.
        ProfileExtending.setPlayerhotbar(profile, this)
        player.updateInventory()
    }

    fun compareButton(player : Player, item: ItemStack, slot: Int) : HotbarButton? {
        val playerUUID = player.uniqueId ?: return null
        val profile = Profile.get(playerUUID) ?: return null
        val msg: String = if (profile.preferences().isPlayersActive) "§aON" else "§cOFF"
        val name = item.itemMeta?.displayName
        return if (name != null) {
            // Matching is by display name first. The name is the third ' : ' field of the icon,
            // with 'nome>' removed, the ON/OFF label filled in and & codes translated, so '... :
            // ... : nome>&aPerfil' compares as '§aPerfil'.
            val hotbarButton = buttons.stream().filter { button: HotbarButton ->
                name == ChatColor.translateAlternateColorCodes(
                    '&',
                    button.icon.split(" : ").getOrElse(2) { "" }.replace("nome>", "").replace("{playersturnmessage}", msg)
                )
            }
                .findFirst().orElse(null)
            if (hotbarButton != null) return hotbarButton
            // Falls back to the clicked slot when no name matches or the item has no display name.
            return buttons.stream().filter { button: HotbarButton -> button.slot == slot }.findFirst()
                .orElse(null)
        } else buttons.stream().filter { button: HotbarButton -> button.slot == slot }.findFirst().orElse(null)
    }

    companion object {
        private val HOTBARS: MutableList<Hotbar> = ArrayList()
        fun addHotbar(hotbar: Hotbar) {
            HOTBARS.add(hotbar)
        }

        fun getHotbarById(id: String): Hotbar? {
            return HOTBARS.stream().filter { hb: Hotbar -> hb.name.equals(id, ignoreCase = true) }
                .findFirst().orElse(null)
        }
    }
}
