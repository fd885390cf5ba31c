/*
 * Maps each text style, foreground colour and background colour to its ANSI SGR escape sequence,
 * so a constant placed in a string switches terminal styling.
 */
package org.telreria.core.commons

enum class Colors(val code: String) {
    Reset("\u001B[0m"),
    Bright("\u001B[1m"),
    Dim("\u001B[2m"),
    Underscore("\u001B[4m"),
    Blink("\u001B[5m"),
    Reverse("\u001B[7m"),
    Hidden("\u001B[8m"),

    // Text Colors
    FgBlack("\u001B[30m"),
    FgRed("\u001B[31m"),
    FgGreen("\u001B[32m"),
    FgYellow("\u001B[33m"),
    FgBlue("\u001B[34m"),
    FgMagenta("\u001B[35m"),
    FgCyan("\u001B[36m"),
    FgWhite("\u001B[37m"),
    FgGray("\u001B[90m"),
    /**
     * Uses the 24-bit RGB form, so it only renders on terminals with true-colour support.
     */
    FgAlmostWhite("\u001B[38;2;220;220;220m"),

    // Bg Colors
    BgBlack("\u001B[40m"),
    BgRed("\u001B[41m"),
    BgGreen("\u001B[42m"),
    BgYellow("\u001B[43m"),
    BgBlue("\u001B[44m"),
    BgMagenta("\u001B[45m"),
    BgCyan("\u001B[46m"),
    BgWhite("\u001B[47m"),
    BgGray("\u001B[100m");

    /**
     * Returning the code lets string templates emit the escape sequence directly.
     */
    override fun toString(): String = code
}
