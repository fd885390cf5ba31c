/*
 * Maps a preference's on/off flag to the color-coded text pieces used in preference item names and
 * descriptions, one fixed string per state.
 */
package org.telreria.core.menus.profile.preferences

class PreferenceUtils {
    fun getStatus(active: Boolean): String {
        return if (active) " &a▶ Ligado\n &8▶ Desativado" else " &8▶ Ligado\n &c▶ Desativado"
    }
    fun getColor(active: Boolean): String {
        return if (active) "&a" else "&c"
    }
    fun getModifyPreferenceMessage(active: Boolean): String {
        return if (active) "&cClique para desativar." else "&aClique para ativar."
    }
}
