/*
 * Holds one fake team's prefix, suffix and optional image, with its member names. It also derives
 * the name colour from the prefix, so teams can be compared and reused by their look.
 */
package org.telreria.core.tagger

import org.bukkit.ChatColor

class FakeTeam(val prefix: String, val suffix: String, val name: String, val imageChar: String? = null, val imageName: String? = null) {

    val members = mutableListOf<String>()
    val nameColor: ChatColor = extractLastColor(prefix)

    fun addMember(player: String) {
        // Skips duplicates, so each name appears once and in insertion order.
        if (!members.contains(player)) members.add(player)
    }

    fun isSimilar(prefix: String, suffix: String, imageChar: String? = null): Boolean {
        // Compares only the visual parts and ignores name and imageName, so two differently named
        // teams with the same look count as similar.
        return this.prefix == prefix && this.suffix == suffix && this.imageChar == imageChar
    }

    /**
     * Example: getLastColors on "§c[Admin] §l" gives "§c§l". Scanning back, 'l' is bold (a format
     * code, not a colour), '§' maps to null, and 'c' gives RED. Anything without a colour falls
     * back to WHITE.
     */
    private fun extractLastColor(text: String): ChatColor {
        val lastColors = ChatColor.getLastColors(text)
        if (lastColors.isEmpty()) return ChatColor.WHITE

        for (i in lastColors.length - 1 downTo 0) {
            val c = ChatColor.getByChar(lastColors[i])
            if (c != null && c.isColor) return c
        }
        return ChatColor.WHITE
    }
}
