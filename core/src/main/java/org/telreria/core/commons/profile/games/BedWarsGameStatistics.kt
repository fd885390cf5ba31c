/*
 * Mutable set of Bed Wars counters, each a Long that starts at zero.
 */
package org.telreria.core.commons.profile.games

data class BedWarsGameStatistics(
    var games: Long = 0,
    var kills: Long = 0,
    var finalKills: Long = 0,
    var wins: Long = 0,
    var deaths: Long = 0,
    var losses: Long = 0,
    var bedsDestroyed: Long = 0,
    var bedsLost: Long = 0,
    var assists: Long = 0
)
