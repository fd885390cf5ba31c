/*
 * Decides whether a profile can afford a cosmetic in a given game, returning a Triple of the
 * verdict, a color code and a display message.
 */
package org.telreria.core.shop

import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.Profile

class ShopManager {
    companion object {
        /**
         * The result is false with an error message for a null item, an unloaded game profile or
         * too little balance, and true with a prompt to buy otherwise.
         */
        fun canBuyItem(profile: Profile, game: GameList, item: Cosmetics?): Triple<Boolean, String, String> {
            if (item == null) return Triple(false, "&c", "&cItem inválido.")
            // Both when expressions have no else branch, so a new GameList entry needs a branch
            // added to each of them.
            val cosmeticPlayer = when (game) {
                GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics
                GameList.SKYWARS -> profile.skywarsStatistics.cosmetics
                GameList.VALOWARS -> profile.valoWarsGameStatistics.cosmetics
            }

            // A missing coin or gem price counts as free, and missing player gems count as zero.
            val itemCoins = item.coins ?: 0L
            val itemGems = item.gems ?: 0L
            val playerGems = profile.gems ?: 0L

            val playerCoins = when (game) {
                GameList.BEDWARS -> profile.bedWarsGameStatistics.coins
                GameList.SKYWARS -> profile.skywarsStatistics.coins
                GameList.VALOWARS -> profile.valoWarsGameStatistics.coins
            } ?: return Triple(false, "&c", "&cPerfil do jogo não carregado.")

            // Both currencies must cover the price. For example, an item costing 500 coins and 0
            // gems is refused for a player with 400 coins, whatever their gem balance.
            if (itemCoins > playerCoins || itemGems > playerGems) {
                return Triple(false, "&c", "&cVocê não tem saldo suficiente.")
            }
            return Triple(true, "&a", "&eClique para comprar.")
        }
    }
}
