/*
 * Holds one level range with its display symbol and color code.
 */
package org.telreria.core.level

data class LevelRange(
    val range: IntRange,
    val symbol: String,
    val color: String
)
