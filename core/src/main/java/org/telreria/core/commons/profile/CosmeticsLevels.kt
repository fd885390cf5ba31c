/*
 * Holds one cosmetic level: its number, name, per-mode descriptions and prices.
 */
package org.telreria.core.commons.profile

data class CosmeticsLevels(
    var level: Long,
    var name: String,
    var description: Map<String, String>,
    var price: Long,
    var gems: Long? = 0
)
