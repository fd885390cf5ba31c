/*
 * Entry menu of a game's shop, with two buttons that both build a ShopMainMenu for the same game.
 * Slot 12, labelled for kits and abilities, passes true as the third argument. Slot 14, labelled
 * for cosmetics, passes false. Both play the same sound before switching.
 */
package org.telreria.core.menus.shop

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending

class MainMenu(
    val profile: Profile,
    val game: GameList,
) : SpigotPlayerMenu(
    ProfileExtending.getPlayer(profile)!!,
    "Loja do ${game.displayName}",
    3) {

    /**
     * The items go in before open(), so the menu is shown already filled.
     */
    init {

        setItem(12, AbstractUtils.getInstance().deserializeItemStack("EXPERIENCE_BOTTLE : 1 : nome>&aKits e Habilidades : desc>&7Gerencie os seus kits e habiidades\n&7do ${game.displayName}.\n\n&eClique para ver."))
        setItem(14, AbstractUtils.getInstance().deserializeItemStack("ITEM_FRAME : 1 : nome>&aCosméticos do ${game.displayName} : desc>&7Gerencie os seus cosméticos do ${game.displayName}.\n\n&eClique para ver."))
        open()
    }

    override fun onClose(player: Player) {

    }

    /**
     * Every click is cancelled, so no item can be taken out. Slots other than 12 and 14 do
     * nothing.
     */
    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (this.getPlayer().uniqueId == getPlayer().uniqueId) {
            click.isCancelled = true
            when(click.slot) {
                12 -> {
                    AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    ShopMainMenu(profile, game, true)
                }
                14 -> {
                    AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    ShopMainMenu(profile, game,false)
                }
            }
        }
    }
}
