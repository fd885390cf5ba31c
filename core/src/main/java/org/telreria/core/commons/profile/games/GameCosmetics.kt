/*
 * Stores one chosen cosmetic by its id, with an active flag and a level starting at 1, and looks
 * that id up in the matching game's cosmetic list.
 */
package org.telreria.core.commons.profile.games

import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.profile.Cosmetics

data class GameCosmetics(
    var uuid: String = "",
    var cosmeticId: String = "",
    var isActive: Boolean = false,
    var level: Int = 1
) {
    /**
     * Takes the first entry whose uuid equals cosmeticId, or returns null when nothing matches.
     */
    fun getCosmetic(game: GameList): Cosmetics? {
        return when (game) {
            GameList.BEDWARS -> Cosmetics.getBedWarsCosmetics().find { it.uuid == cosmeticId }
            GameList.SKYWARS -> Cosmetics.getSkyWarsCosmetics().find { it.uuid == cosmeticId }
            GameList.VALOWARS -> Cosmetics.getValoWarsCosmetics().find { it.uuid == cosmeticId }
        }
    }
}
