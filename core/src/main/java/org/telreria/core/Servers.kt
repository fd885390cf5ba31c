/*
 * Fixed registry of the known servers, both of lobby type with a lobbyName.
 */
package org.telreria.core

object Servers {

    val BEDWARS = ServerInfo(
        id = "bedwars",
        name = "Bed Wars",
        category = "Combate",
        icon = "LIGHT_BLUE_BED",
        description = listOf(
            "§7desc"
        ),
        type = "lobby",
        lobbyName = "BedWars"
    )

    val SKYWARS = ServerInfo(
        id = "skywars",
        name = "Sky Wars",
        category = "Combate",
        icon = "GRASS_BLOCK",
        description = listOf(
            "§7desc"
        ),
        type = "lobby",
        lobbyName = "SkyWars"
    )

    /**
     * getById searches only this list, so a new ServerInfo must be added here to be found.
     */
    val ALL = listOf(
        BEDWARS,
        SKYWARS
    )

    /**
     * Matches ids case-insensitively, so "BEDWARS" finds BEDWARS, and returns null when no id
     * matches.
     */
    fun getById(id: String): ServerInfo? =
        ALL.firstOrNull { it.id.equals(id, true) }
}
