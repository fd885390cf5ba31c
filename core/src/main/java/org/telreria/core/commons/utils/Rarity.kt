/*
 * Rarity tiers that pair an ampersand-coded display name with a section-sign prefix.
 */
package org.telreria.core.commons.utils

enum class Rarity(val displayName: String, val prefix: String) {
    LENDARIO("&6Lendário", "§6[Lendário]"),
    EPICO("&dÉpico", "§d[Épico]"),
    RARO("&9Raro", "§9[Raro]"),
    COMUM("&bComum", "§b[Comum]")
}
