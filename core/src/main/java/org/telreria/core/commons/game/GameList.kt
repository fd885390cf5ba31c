/*
 * Lists the games, each with a display name and a menu icon template whose {placeholders} getIcon
 * fills. getModes picks out the GameMode entries tied to that game.
 */
package org.telreria.core.commons.game

enum class GameList(
    val displayName: String, val menuIcon: String
) {

    BEDWARS("Bed Wars", "LIGHT_BLUE_BED : 1 : nome>&aJogar Bed Wars {mode} : desc>&fEm espera: &7{waiting}\n&fJogando: &7{ingame}\n \n&eClique para jogar!"),
    SKYWARS("Sky Wars", "GRASS_BLOCK : 1 : nome>&aJogar Sky Wars {mode} : desc>&fEm espera: &7{waiting}\n&fJogando: &7{ingame}\n \n&eClique para jogar!"),
    VALOWARS("Valo Wars", "TNT : 1 : nome>&aJogar Valo Wars {mode} : desc>&fEm espera: &7{waiting}\n&fJogando: &7{ingame}\n \n&eClique para jogar!");

    /**
     * Wraps each key in braces before replacing, so the pair "mode" to "Solo" turns "{mode}" into
     * "Solo". Any placeholder without a matching key stays as written.
     */
    fun getIcon(replacements: Map<String, String>): String {
        var icon = menuIcon
        for ((key, value) in replacements) {
            icon = icon.replace("{$key}", value)
        }
        return icon
    }

    fun getModes(): List<GameMode> = GameMode.entries.filter { it.game == this }

}
