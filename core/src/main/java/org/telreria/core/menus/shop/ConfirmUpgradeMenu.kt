/*
 * Asks the player to confirm raising one cosmetic to a target level, paying with coins or, when
 * that level also has a gems price, with gems. The properties read the player's cosmetics and coin
 * balance for BEDWARS or SKYWARS, plus the gems balance, when the menu is built. The init block
 * lays out the buttons from those values and then opens the menu. onClick works out the same slot
 * layout, checks the balance again, calls upgrade on the player's cosmetics with the chosen
 * currency and builds an UpgradeMenu for the same item. Cancel builds the UpgradeMenu without
 * upgrading.
 */
package org.telreria.core.menus.shop

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.CosmeticsLevels
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.profile.games.Types
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending

/**
 * Construction throws a NullPointerException if ProfileExtending finds no player for the profile.
 * level is the target level looked up in the item's level table, not the player's current level.
 */
class ConfirmUpgradeMenu(
    val profile: Profile,
    val game: GameList,
    val mode: GameMode?,
    val category: CosmeticsCategory,
    val item: Cosmetics,
    val level: Long

) : SpigotPlayerMenu(
    ProfileExtending.getPlayer(profile)!!,
    "Confirmar Melhoria",
    3
) {

    val playerCosmetics = when (game) {
        GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics
        GameList.SKYWARS -> profile.skywarsStatistics.cosmetics
        else -> null
    }
    /**
     * Games other than BEDWARS and SKYWARS get a coin balance of 0 and a null playerCosmetics, so
     * the upgrade call in onClick does nothing for them.
     */
    val playerCoins = when(game) {
        GameList.BEDWARS -> profile.bedWarsGameStatistics.coins
        GameList.SKYWARS -> profile.skywarsStatistics.coins

        else -> null
    } ?: 0L
    val playerGems = profile.gems ?: 0L
    /**
     * This is the current level of the owned item. It defaults to 1 when the player has no entry
     * for it, so a cosmetic held at level 2 is shown as going to level 3, and an unowned one as
     * going to level 2.
     */
    val userLevel = playerCosmetics?.getCosmetics(mode, category)?.find { it.uuid == item.uuid }?.level ?: 1
    /**
     * When no level entry matches, init places no buttons and onClick returns before reading the
     * slot.
     */
    val levelUp: CosmeticsLevels? = item.cosmeticsLevels.find { it.level == level }


    init {
        if (levelUp != null) {
            val hasGems = levelUp.gems != null
            val itemCoins = levelUp.price
            // This is only shown when the balance covers the price, so it is never negative in the
            // lore: 1500 coins and a price of 1000 leave 500.
            val remainingCoins = playerCoins - itemCoins
            val coinsLore = if (playerCoins >= itemCoins) "&7Preço: &6${StringUtils.formatNumber(itemCoins)} coins\n&7Você ficará com &6${StringUtils.formatNumber(remainingCoins)} coins\n&7após a melhoria.\n\n&eClique para upar."
            else "&7Preço: &6${StringUtils.formatNumber(itemCoins)} coins\n\n&cVocê não possui coins\n&csuficientes para upar."
            // With a gems price the row reads coins 11, cancel 13, gems 15. Without one, coins
            // moves to 13 and cancel to 15. onClick must compute the same slots.
            val coinsSlot = if (hasGems) 11 else 13
            val cancelSlot = if (hasGems) 13 else 15

            setItem(coinsSlot, AbstractUtils.getInstance().deserializeItemStack("GOLD_BLOCK : 1 : nome>&aUpar com Coins : desc>&7Upe &f${item.name} &7para o Nível ${userLevel + 1}\n&7usando seu saldo em &6coins&7.\n\n${coinsLore}"))
            setItem(cancelSlot, AbstractUtils.getInstance().deserializeItemStack("RED_DYE : 1 : nome>&cCancelar"))

            if (hasGems) {
                val itemGems = levelUp.gems!!
                val remainingGems = playerGems - itemGems
                val gemsLore = if (playerGems >= itemGems) "&7Preço: &d${StringUtils.formatNumber(itemGems)} gems\n&7Você ficará com &d${StringUtils.formatNumber(remainingGems)} gems\n&7após a melhoria.\n\n&eClique para upar."
                else "&7Preço: &d${StringUtils.formatNumber(itemGems)} gems\n\n&cVocê não possui gems\n&csuficientes para upar."
                setItem(15, AbstractUtils.getInstance().deserializeItemStack("MAGENTA_WOOL : 1 : nome>&aUpar com Gems : desc>&7Upe &f${item.name} &7para o Nível ${userLevel + 1}\n&7usando seu saldo em &dgems&7.\n\n${gemsLore}"))
            }
        }

        // This runs after all the properties above are set, because Kotlin runs property
        // initializers and init blocks in declaration order.
        open()
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (this.getPlayer().uniqueId == getPlayer().uniqueId) {
            click.isCancelled = true
            if (click.getItem() == null) return
            if (click.getItem()!!.type == Material.AIR) return
            val levelUp = this.levelUp ?: return
            val hasGems = levelUp.gems != null
            val coinsSlot = if (hasGems) 11 else 13
            val cancelSlot = if (hasGems) 13 else 15
            // -1 matches no inventory slot, so the gems branch cannot fire when the level has no
            // gems price.
            val gemsSlot = if (hasGems) 15 else -1

            when (click.slot) {
                coinsSlot -> {
                    // This compares against playerCoins as read when the menu was built, not a
                    // freshly fetched balance.
                    if (playerCoins >= levelUp.price) {
                        playerCosmetics?.upgrade(profile, mode, this.item, Types.COINS)
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        MessageBuilder.create("§aVocê upou ${this.item.name} para o Nível ${userLevel + 1}.").send(getPlayer())
                        UpgradeMenu(profile, game, mode, category, this.item)
                    } else {
                        MessageBuilder.create("§cVocê não tem coins suficientes para upar este item.").send(getPlayer())
                    }
                }
                cancelSlot -> {
                    AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                    UpgradeMenu(profile, game, mode, category, this.item)
                }
                gemsSlot -> {
                    if (hasGems) {
                        if (playerGems >= levelUp.gems!!) {
                            playerCosmetics?.upgrade(profile, mode, this.item, Types.GEMS)
                            AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                            MessageBuilder.create("§aVocê upou ${this.item.name} para o Nível ${userLevel + 1}.").send(getPlayer())
                            UpgradeMenu(profile, game, mode, category, this.item)
                        } else {
                            MessageBuilder.create("§cVocê não tem gems suficientes para upar este item.").send(getPlayer())
                        }
                    }
                }
            }

        }
    }
}
