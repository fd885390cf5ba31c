/*
 * Text helpers for grouped number formatting, colour-code handling, joining, capitalising and
 * fixed-width wrapping, exposed as static methods for Java callers. The String and Number
 * extensions at the end forward to these methods. A colour code is a § or & followed by one code
 * character, matched case-insensitively by COLOR_PATTERN. formatColors, deformatColors and
 * getLastColor convert between the two prefixes.
 */
package org.telreria.core.commons.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object StringUtils {

    /**
     * Thousands are grouped with dots, so 1234567 becomes 1.234.567.
     */
    private val NUMBER_FORMAT = DecimalFormat(
        "#,###",
        DecimalFormatSymbols().apply {
            groupingSeparator = '.'
            decimalSeparator = ','
        }
    )
    private val COLOR_PATTERN = Regex("(?i)[§&][0-9A-FK-OR]")

    @JvmStatic
    fun formatNumber(number: Number): String = NUMBER_FORMAT.format(number)

    @JvmStatic
    fun stripColors(input: String?): String? =
        input?.replace(COLOR_PATTERN, "")

    @JvmStatic
    @JvmOverloads
    fun <T> join(
        array: Array<T>,
        separator: String,
        index: Int = 0
    ): String = array.drop(index).joinToString(separator)

    @JvmStatic
    fun <T> join(collection: Collection<T>, separator: String): String =
        collection.joinToString(separator)

    @JvmStatic
    fun formatColors(textToFormat: String): String =
        translateAlternateColorCodes('&', textToFormat)

    @JvmStatic
    fun deformatColors(textToDeFormat: String): String {
        var result = textToDeFormat
        for (match in COLOR_PATTERN.findAll(textToDeFormat)) {
            val color = match.value
            // replaceFirst works on the text already rewritten, so each pass converts the next
            // occurrence that still has its old prefix. A code that already uses & is replaced
            // with itself.
            result = result.replaceFirst(color, "&${color[1]}")
        }
        return result
    }

    @JvmStatic
    fun translateAlternateColorCodes(altColorChar: Char, textToTranslate: String): String {
        val pattern = Regex("(?i)$altColorChar[0-9A-FK-OR]")
        var result = textToTranslate
        for (match in pattern.findAll(textToTranslate)) {
            val color = match.value
            // For example, with '&' the text "&aHi" becomes "§aHi". Codes already starting with §
            // do not match the pattern and stay as they are.
            result = result.replaceFirst(color, "\u00A7${color[1]}")
        }
        return result
    }

    @JvmStatic
    fun getFirstColor(input: String): String =
        COLOR_PATTERN.find(input)?.value ?: ""

    /**
     * Unlike getFirstColor, the result always uses the § prefix. If the input has no code, the
     * result is an empty string.
     */
    @JvmStatic
    fun getLastColor(input: String): String =
        COLOR_PATTERN.findAll(input)
            .lastOrNull()
            ?.value
            .orEmpty()
            .replace('&', '\u00A7')

    @JvmStatic
    fun capitalise(toCapitalise: String): String =
        toCapitalise.split(" ").joinToString(" ") {
            val word = it.lowercase()
            word.replaceFirstChar { firstChar -> firstChar.uppercase(Locale.ROOT) }
        }

    @JvmStatic
    @JvmOverloads
    fun split(
        toSplit: String,
        length: Int,
        ignoreIncompleteWords: Boolean = false
    ): Array<String> {

        val result = mutableListOf<String>()
        var current = StringBuilder()

        toSplit.toCharArray().forEachIndexed { index, c ->

            if (current.length == length) {
                if (ignoreIncompleteWords) {
                    result.add(current.toString())
                    current = StringBuilder()
                } else {
                    val lastSpace = current.lastIndexOf(" ")
                    if (lastSpace != -1) {
                        val wrapped = current.substring(0, lastSpace)
                        val remaining = current.substring(lastSpace + 1)
                        result.add(wrapped)
                        current = StringBuilder(remaining)
                    } else {
                        result.add(current.toString())
                        current = StringBuilder()
                    }
                }
            }

            // A space is dropped when the chunk is still empty, so no chunk starts with a space.
            if (current.isNotEmpty() || c != ' ') {
                current.append(c)
            }

            // The last character flushes whatever is left. An empty input never enters the loop
            // and returns an empty array.
            if (index == toSplit.length - 1) {
                result.add(current.toString())
            }
        }

        return result.toTypedArray()
    }

    @JvmStatic
    fun repeat(text: String, amount: Int): String =
        text.repeat(amount)
}

fun String.formatColors(): String {
    return StringUtils.formatColors(this)
}

/**
 * The receiver cannot be null, so the nullable result is never null here.
 */
fun String.stripColors(): String? {
    return StringUtils.stripColors(this)
}

fun Number.formatNumber(): String {
    return StringUtils.formatNumber(this)
}
