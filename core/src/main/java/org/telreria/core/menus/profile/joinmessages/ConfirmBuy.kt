/*
 * Shows a purchase confirmation for a join-message cosmetic: slot 13 confirms and slot 31 cancels.
 * The init text lists the price and the balance left afterwards. That balance is computed without
 * checking affordability, and the real gem check runs only on click. After a confirmed purchase,
 * or after cancelling, a new MyJoinMessages is constructed for the same profile.
 */
package org.telreria.core.menus.profile.joinmessages

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.JoinMessageCosmetic
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending

/**
 * The size is fixed here, unlike the VIP menu, because the cancel button at slot 31 is always
 * placed.
 */
class ConfirmBuy(val profile: Profile, val cosmetic: JoinMessageCosmetic) :
    SpigotPlayerMenu(
        ProfileExtending.getPlayer(profile)!!,
        "Confirmar Compra",
        4
    ) {


    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId == player.uniqueId) {
            click.setCancelled(true)
            // Empty slots and air items end the click after cancelling it, so no sound or action
            // runs for them.
            if (click.item != null) {
                val clickedItem: ItemStack = click.item
                if (clickedItem.type == Material.AIR) return
                when (click.slot) {
                    13 -> {
                        // Checks the gems the profile holds at click time, not the gemsAfter value
                        // from init. For example, 300 gems against a price of 500 sends the
                        // message and keeps this menu open.
                        if (profile.gems!! < cosmetic.price!!) {
                            MessageBuilder.create("§cVocê não tem gems suficientes.").send(player)
                            return
                        }
                        AbstractSounds.getInstance()
                            .playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2F, 2F)
                        // Only reached after the balance check passes; the sound plays before the
                        // purchase call.
                        JoinMessageCosmetic.buy(profile = profile, cosmetic.uuid!!)
                        MessageBuilder.create("§aVocê adquiriu a Mensagem de Entrada ${cosmetic.name}.").send(player)
                        MyJoinMessages(profile)
                        return
                    }

                    31 -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2F, 2F)
                        MyJoinMessages(profile)
                        return
                    }

                    else -> return
                }
            }
            return
        }
    }


    init {
        // ----------------------------
        // Slot 13 → botão "Confirmar"
        // ----------------------------
        val gemsAfter = profile.gems!! - cosmetic.price!!

        setItem(13, AbstractUtils.getInstance().deserializeItemStack(
            "MAGENTA_WOOL : 1 : " +
                    "nome>&aConfirmar Compra : " +
                    "desc>&7Confirmar a compra de &f${cosmetic.name}\n" +
                    "&7com seu saldo em &dgems&7.\n\n" +
                    "&7Preço: &d${StringUtils.formatNumber(cosmetic.price!!)} gems\n" +
                    "&7Você ficará com &d${StringUtils.formatNumber(gemsAfter)} gems\n" +
                    "&7após a compra.\n\n" +
                    "&aClique para confirmar."
        ))

        // ----------------------------
        // Slot 31 → botão "Cancelar"
        // ----------------------------
        setItem(31, AbstractUtils.getInstance().deserializeItemStack(
            "RED_DYE : 1 : nome>&cCancelar"
        ))

        // Opens after both buttons are placed.
        open();
    }
}
