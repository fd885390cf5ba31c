/*
 * Defines the modes of each game with a player cap, team size and id. The same id recurs across
 * games, as with SOLO for Bed Wars and Sky Wars, so only the game and id together tell modes
 * apart.
 */
package org.telreria.core.commons.game

enum class GameMode(
    val game: GameList, val displayName: String, val maxPlayers: Int, val teamSize: Int, val id: String
) {
    // Bedwars
    BW_SOLO(GameList.BEDWARS, "Solo", 8, 1, "SOLO"),
    BW_DUO(GameList.BEDWARS, "Dupla", 16, 2, "DUO"),
    BW_TRIO(GameList.BEDWARS, "Trio", 12, 3, "TRIO"),
    BW_SQUAD(GameList.BEDWARS, "Quarteto", 16, 4, "SQUAD"),
    BW_DUEL1V1(GameList.BEDWARS, "Duelo (1v1)", 2, 1, "DUEL1V1"),

    // Skywars
    SW_SOLO(GameList.SKYWARS, "Solo", 12, 1, "SOLO"),
    SW_DUO(GameList.SKYWARS, "Dupla", 24, 2, "DUO"),
    SW_DUEL1V1(GameList.SKYWARS, "Duelo (1v1)", 2, 1, "DUEL1V1"),

    // Valowars
    VW_NORMAL(GameList.VALOWARS, "Padrão", 10, 2, "NORMAL");

    /**
     * Needs two full teams online: BW_SQUAD (4) needs 8, VW_NORMAL (2) needs 4.
     */
    fun canStart(onlinePlayers: Int): Boolean = onlinePlayers >= (teamSize * 2)

    companion object {
        // Gives the same result as GameList.getModes.
        fun getModes(game: GameList): List<GameMode> = values().filter { it.game == game }
    }
}
