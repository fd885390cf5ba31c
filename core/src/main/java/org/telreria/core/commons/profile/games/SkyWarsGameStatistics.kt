/*
 * Mutable SkyWars counters for games, kills, wins, losses and assists, each starting at zero.
 */
package org.telreria.core.commons.profile.games

data class SkyWarsGameStatistics(
    var games: Long = 0,
    var kills: Long = 0,
    var wins: Long = 0,
    var losses: Long = 0,
    var assists: Long = 0
)
