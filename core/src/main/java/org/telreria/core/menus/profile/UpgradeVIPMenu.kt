/*
 * Builds a VIP-upgrade menu. Slot 13 shows one of four items, chosen from the player's primary
 * permission group: a paid upgrade offer, an offer the player cannot afford, a top-plan notice or
 * a no-VIP notice. The init block reads the group through EPermsProvider, asks VipUpgradeManager
 * whether an upgrade exists and what it is, fills the slots and opens the menu. Only the
 * affordable offer carries the vip_name NBT tag, and onClick checks that tag to decide whether a
 * slot-13 click calls VipUpgradeManager.upgradeVip.
 */
package org.telreria.core.menus.profile

import de.tr7zw.changeme.nbtapi.NBTItem
import me.mulinfrc.perms.api.EPermsProvider
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending
import org.telreria.core.player.VipUpgradeManager

/**
 * The size argument is larger only when origin is "profile", which is also the only case where
 * init places the back button at slot 31.
 */
class UpgradeVIPMenu(val profile: Profile, val origin: String) :
    SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Evolua seu VIP", if (origin == "profile") 4 else 3) {
    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId == player.uniqueId) {
            // Cancelling before the slot dispatch covers every slot, including the ones that just
            // return.
            click.setCancelled(true)
            when (click.slot) {
                13 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2F, 2F)
                    val item: ItemStack? = click.item
                    if (item == null || item.type == Material.AIR) return

                    // Lê o nome do VIP salvo no item pelo menu
                    val nbt = NBTItem(item)
                    // Only the affordable offer is written with this tag. The unaffordable offer,
                    // the top-plan item and the no-VIP item all lack it, so clicking them only
                    // plays the sound and leaves the menu open.
                    val vipName: String? = if (nbt.hasTag("vip_name")) {
                        nbt.getString("vip_name")
                    } else {
                        null
                    }

                    if (vipName != null) {
                        player.closeInventory()
                        MessageBuilder.create("&eTentando ativar produto...").send(player)
                        // The tag only gates this call. The upgrade target is worked out again
                        // from the player's current primary group, not from vipName.
                        VipUpgradeManager.upgradeVip(profile, EPermsProvider.getProvider().getUser(player.uniqueId)?.primaryGroup!!)


                    }
                    return
                }

                // Slot 31 holds the back button only when origin is "profile".
                31 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2F, 2F)
                    MenuProfile(profile)
                    return
                }

                else -> {
                    return
                }
            }
        }
    }

    override fun onClose(player: Player) {

    }

    init {

        val ePerms = EPermsProvider.getProvider()
        val playerGroup = ePerms.getUser(player.uniqueId)?.primaryGroup!!

        val canUpgrade = VipUpgradeManager.canUpgrade(playerGroup)
        val nextVip = if (canUpgrade) VipUpgradeManager.getNextUpgrade(playerGroup) else null

        // Strips spaces and brackets from the prefix for display, so a prefix like "&b[MVP] "
        // becomes "&bMVP". Color codes are kept.
        val nextVipName = nextVip?.nextVip?.getPrefix()
            ?.replace(" ", "")
            ?.replace("[", "")
            ?.replace("]", "")




        // && short-circuits, so the !! on price and gems runs only when canUpgrade is true. For
        // example, with 500 gems and a price of 800, the unaffordable variant is shown.
        if (canUpgrade && nextVip?.price!! > profile.gems!!) {
            setItem(
                13,
                AbstractUtils.getInstance()
                    .deserializeItemStack(
                        """
                    ${nextVip.nextVipIcon} : 1 : nome>${StringUtils.getLastColor(nextVip.nextVip.getPrefix())}Tornar-se $nextVipName : desc>&7Clique aqui para confirmar a evolução
                    &7do seu plano para $nextVipName &7utilizando
                    &7seu saldo em &dGems.
                
                    &7Você gastará &d${StringUtils.formatNumber(nextVip.price)} Gems
                
                    &cVocê não tem Gems suficientes.
                """.trimIndent()
                    )
            )
        } else if (canUpgrade) {
            var btn = AbstractUtils.getInstance().deserializeItemStack(
                """
                ${nextVip!!.nextVipIcon} : 1 : nome>${StringUtils.getLastColor(nextVip.nextVip.getPrefix())}Tornar-se $nextVipName : desc>&7Clique aqui para confirmar a evolução
                &7do seu plano para $nextVipName &7utilizando
                &7seu saldo em &dGems.
            
                &7Você gastará &d${StringUtils.formatNumber(nextVip.price)} Gems
                &7Após a evolução você ficará com &d${StringUtils.formatNumber(profile.gems!! - nextVip.price)} Gem${if ((profile.gems!! - nextVip.price).toInt() == 1) "" else "s"}
            
                &eClique para evoluir!
            """.trimIndent()
            )
            // The tag lives on the ItemStack returned by getItem, so btn has to be reassigned
            // before setItem or the slot shows an untagged item.
            val nbt = NBTItem(btn)
            nbt.setString("vip_name", nextVip.nextVip.getName())
            btn = nbt.getItem()
            setItem(13, btn)
        } else if (playerGroup == ePerms.getGroup("mvpp")) {
            setItem(13,
                AbstractUtils.getInstance().deserializeItemStack("GOLD_BLOCK : 1 : nome>&6Sem evoluções! : desc>&7Você já está com o melhor plano\n&7do servidor."))
        } else {
            setItem(
                13,
                AbstractUtils.getInstance().deserializeItemStack("COBWEB : 1 : nome>&cNada aqui... : desc>§7Você não possui um VIP para evoluir\n§7no momento.")
            )
        }
        if (origin == "profile") {
            setItem(31, AbstractUtils.getInstance().deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"));
        }
        // Opens only after every slot has been filled.
        open();
    }
}
