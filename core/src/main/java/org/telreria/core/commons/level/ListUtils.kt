package org.telreria.core.commons.level

object ListUtils {
    // Method to convert a list to a concatenated string
    fun listToString(list: List<Int>): String {
        return list.joinToString(",")
    }

    // Method to convert a string to a list of integers
    fun stringToList(text: String): List<Int> {
        // Unparseable pieces, including padded ones, are dropped: "1, 2,3" gives [1, 3].
        return if (text.isEmpty()) emptyList() else text.split(",").mapNotNull { it.toIntOrNull() }
    }
}
