/*
 * Holds mutable game counters that each default to zero, with data-class equality, copy and
 * toString.
 */
package org.telreria.core.commons.profile.games

data class ValoWarsGameStatistics(
    var games: Long = 0L,
    var kills: Long = 0L,
    var wins: Long = 0L,
    var deaths: Long = 0L,
    var losses: Long = 0L,
    var assists: Long = 0L
)
