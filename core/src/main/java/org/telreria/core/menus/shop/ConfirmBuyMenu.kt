/*
 * Asks the player to confirm buying a cosmetic item, offering a coin button and a gem button with
 * a cancel button between them. Coins are read from the per-game statistics (Bed Wars, otherwise
 * Sky Wars) and gems from the profile itself. init treats a missing balance or price as 0, writes
 * lore that shows either the balance left after buying or a not-enough message, and opens the
 * menu. A click on either buy button checks the balance again, calls buy and then active on that
 * game's cosmetics, tells the player whether the item was also equipped, and returns to
 * ShopMainMenu with the same category.
 */
package org.telreria.core.menus.shop

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.profile.games.Types
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.sounds.AbstractSounds.SoundsEnum
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending

class ConfirmBuyMenu(
    val profile: Profile,
    val game: GameList,
    val mode: GameMode?,
    val item: Cosmetics,
    val category: CosmeticsCategory
) : SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Confirmar Compra", 3) {
    init {
        // This changes the category object that was passed in, so the later active and
        // ShopMainMenu calls that receive category see this mode.
        category.mode = mode

        // Any game other than BEDWARS reads the Sky Wars coin balance.
        val coins = if (game == GameList.BEDWARS) {
            profile.bedWarsGameStatistics.coins ?: 0L
        } else {
            profile.skywarsStatistics.coins ?: 0L
        }

        val gems = profile.gems ?: 0L
        val coinsRequired = item.coins ?: 0L
        val gemsRequired = item.gems ?: 0L

        // The result can be negative, but it is shown only in the branch where the balance covers
        // the price.
        val coinsRemaining = coins - coinsRequired
        val gemsRemaining = gems - gemsRequired

        // For example, 2500 coins against a price of 2000 shows "ficará com 500", while 1500 coins
        // against the same price shows the not-enough text instead.
        val coinsLore = if (coins >= coinsRequired) {
            "&7Preço: &6${StringUtils.formatNumber(coinsRequired)} coins\n&7Você ficará com &6${StringUtils.formatNumber(coinsRemaining)} coins\n&7após a compra.\n\n&eClique para comprar."
        } else {
            "&7Preço: &6${StringUtils.formatNumber(coinsRequired)} coins\n\n&cVocê não possui coins\n&csuficientes para comprar."
        }

        val gemsLore = if (gems >= gemsRequired) {
            "&7Preço: &d${StringUtils.formatNumber(gemsRequired)} gems\n&7Você ficará com &d${StringUtils.formatNumber(gemsRemaining)} gems\n&7após a compra.\n\n&eClique para comprar."
        } else {
            "&7Preço: &d${StringUtils.formatNumber(gemsRequired)} gems\n\n&cVocê não possui gems\n&csuficientes para comprar."
        }

        // The coin lore is added after a fixed two-line description, so the price details start
        // after one empty line.
        setItem(11, AbstractUtils.getInstance().deserializeItemStack(
            "GOLD_BLOCK : 1 : " +
                    "nome>&aComprar com Coins : " +
                    "desc>&7Compre &f${item.name} &7usando\n" +
                    "&7seu saldo em &6coins&7.\n\n$coinsLore"
        ))

        setItem(13, AbstractUtils.getInstance().deserializeItemStack("RED_DYE : 1 : nome>&cCancelar"))

        setItem(15, AbstractUtils.getInstance().deserializeItemStack(
            "MAGENTA_WOOL : 1 : " +
                    "nome>&aComprar com Gems : " +
                    "desc>&7Compre &f${item.name} &7usando\n" +
                    "&7seu saldo em &dgems&7.\n\n$gemsLore"
        ))

        // Called after all three buttons are placed so that the menu opens complete.
        open()
    }


    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId == player.uniqueId) {
            // Cancelling keeps the buttons from being taken out of the inventory.
            click.isCancelled = true

            when (click.slot) {
                11 -> {
                    val cosmeticPlayer = if (game == GameList.BEDWARS) {
                        profile.bedWarsGameStatistics.cosmetics
                    } else {
                        profile.skywarsStatistics.cosmetics
                    }

                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    // The balance is read again at click time, so the check uses the current value
                    // rather than the one shown when the menu opened.
                    val coins = if (game == GameList.BEDWARS) {
                        profile.bedWarsGameStatistics.coins
                    } else {
                        profile.skywarsStatistics.coins
                    }

                    if (coins != null && coins >= (item.coins ?: 0L)) {
                        // buy runs before active so the item is owned by the time active is asked
                        // to select it, and the "!!" throws NullPointerException if that game's
                        // cosmetics object is null.
                        cosmeticPlayer!!.buy(profile, mode, item, Types.COINS)
                        val select = cosmeticPlayer.active(profile, category, item)

                        // The first value of the pair returned by active chooses between the
                        // "bought and equipped" message and the "bought" message.
                        if (select.first) {
                            MessageBuilder.create("§aVocê comprou e equipou o item ${item.name}!")
                                .send(player)
                        } else {
                            MessageBuilder.create("§aVocê comprou o item ${item.name}!")
                                .send(player)
                        }
                        // A null multimodes counts as false when going back to the shop.
                        ShopMainMenu(profile, game, category.multimodes ?: false, null, category)
                    } else {
                        MessageBuilder.create(
                            "§cVocê não tem coins suficientes para comprar este item."
                        ).send(player)
                    }
                }

                13 -> {
                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHEST_CLOSE, 2f, 2f)
                    // Cancelling goes back to the same shop view without buying.
                    ShopMainMenu(profile, game, category.multimodes ?: false, null, category)
                }

                15 -> {
                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    // Unlike the coin button, a missing gem balance counts as 0 here, just as it
                    // does in init.
                    val gems = profile.gems ?: 0L
                    if (gems >= (item.gems ?: 0L)) {
                        val cosmeticPlayer = if (game == GameList.BEDWARS) {
                            profile.bedWarsGameStatistics.cosmetics
                        } else {
                            profile.skywarsStatistics.cosmetics
                        }
                        // The same cosmetics object as for coins is used, with Types.GEMS passed
                        // as the payment type.
                        cosmeticPlayer!!.buy(profile, mode, item, Types.GEMS)
                        val select = cosmeticPlayer.active(profile, category, item)

                        if (select.first) {
                            MessageBuilder.create("§aVocê comprou e equipou o item ${item.name}!")
                                .send(player)
                        } else {
                            MessageBuilder.create("§aVocê comprou o item ${item.name}!")
                                .send(player)
                        }
                        ShopMainMenu(profile, game, category.multimodes ?: false, null, category)
                    } else {
                        MessageBuilder.create(
                            "§cVocê não tem gems suficientes para comprar este item."
                        ).send(player)
                    }
                }
            }
        }
    }
}
