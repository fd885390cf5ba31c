/*
 * Renders colored console output: timestamped log lines with level badges, a bordered two-column
 * table, interactive prompts that read from standard input, and lines that can be rewritten in
 * place for progress display. Every log path runs through formatLog, which builds a time, badge
 * and icon prefix and indents continuation lines under it, and then writeStatic prints the result
 * through System.out. Prompts and in-place edits bypass System.out and write to the stream
 * captured when the object was created. They hold the Logger monitor and raise isWriting around
 * those writes. The first dynamic line replaces System.out with a LoggerStdoutHook that wraps that
 * captured stream, and edits find their line through the row offsets stored in activeLines.
 */
package org.telreria.core.commons

import java.io.PrintStream
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object Logger {

    /**
     * Shows each option's value as a numbered 1-based item and returns the key of the chosen one,
     * re-prompting on the same line until the input is valid. For example, with three options, "2"
     * picks index 1, while "0", "4" or "abc" map to -1, 3 or null and are rejected. readln throws
     * at end of input instead of returning.
     */
    fun <T> selection(
        question: String,
        options: Map<String, T>
    ): String {
        // Turns the map into a list of entries so the printed number maps back to a key by
        // position.
        val optionsList = options.map { it }

        val prompt = buildString {
            append(" ${Colors.FgCyan.code}${Colors.Bright.code}◆${Colors.Reset.code}")
            append(" ${Colors.Bright.code}$question${Colors.Reset.code}\n")
            append(" ${Colors.Dim.code}${Colors.FgGray.code}Digite o número da opção${Colors.Reset.code}\n")
            
            optionsList.forEachIndexed { index, (_, value) ->
                val num = index + 1
                val itemFg = fg(120, 230, 255)
                val itemBg = bg(18, 56, 64)
                val cleanValue = value.toString()

                val item = "$itemBg$itemFg ${Colors.Bright.code}$num${Colors.Reset.code}$itemBg$itemFg "
                val optionName = "${Colors.FgAlmostWhite.code}$cleanValue${Colors.Reset.code}"
                append(" $item $optionName\n")
            }
            append(" ${Colors.FgCyan.code}❯${Colors.Reset.code} ")
        }

        // Takes the same monitor as the @Synchronized editLine, so the prompt text is not
        // interleaved with a dynamic-line rewrite.
        synchronized(this) {
            isWriting = true
            originalStdoutWrite.print(prompt)
            isWriting = false
        }

        while (true) {
            val input = readln().trim()
            val index = input.toIntOrNull()?.minus(1)

            if (index != null && index in optionsList.indices) {
                val selected = optionsList[index]
                val answerText = selected.value

                // The answer is echoed as a SUCCESS log line so the choice stays visible in the
                // scrollback.
                val finalLog = formatLog(
                    Levels.SUCCESS,
                    "${question} ${Colors.FgGray.code}›${Colors.Reset.code} $answerText"
                )

                writeStatic(finalLog)
                return selected.key
            } else {
                originalStdoutWrite.print(" ${Colors.FgRed.code}Opção inválida.${Colors.Reset.code} ${Colors.FgCyan.code}❯${Colors.Reset.code} ")
            }
        }
    }

    /**
     * Reads one line, trimmed, and falls back to the default when the answer is empty. End of
     * input also yields "", so it returns the default or an empty string.
     */
    fun ask(question: String, defaultValue: String? = null): String {
        val defaultPart =
            if (defaultValue != null)
                " ${Colors.Dim.code}${Colors.FgGray.code}($defaultValue)${Colors.Reset.code}"
            else ""

        val prompt = " ${Colors.FgCyan.code}${Colors.Bright.code}◆${Colors.Reset.code}" +
                " ${Colors.Bright.code}$question${Colors.Reset.code}$defaultPart\n " +
                "${Colors.FgCyan.code}❯${Colors.Reset.code} "

        synchronized(this) {
            isWriting = true
            originalStdoutWrite.print(prompt)
            isWriting = false
        }

        val ans = readlnOrNull()?.trim() ?: ""
        return if (ans.isEmpty() && defaultValue != null) defaultValue else ans
    }

    /**
     * Any answer outside "y", "yes", "s" and "sim", such as "no" or "maybe", counts as no. Only an
     * empty answer uses defaultYes. For example, with defaultYes true, Enter returns true and "n"
     * returns false.
     */
    fun confirm(message: String, defaultYes: Boolean = false): Boolean {
        val suffix = if (defaultYes) "Y/n" else "y/N"
        val promptMsg = "$message ${Colors.Dim.code}${Colors.FgGray.code}[$suffix]${Colors.Reset.code}"
        // ask is called without a default, so an empty reply stays empty and reaches the
        // defaultYes check below.
        val ans = ask(promptMsg).lowercase()

        if (ans.isEmpty()) return defaultYes
        return ans in listOf("y", "yes", "s", "sim")
    }

    private fun formatArgs(args: Array<out Any>): String {
        return args.joinToString(separator = "\n") {
            when (it) {
                is Throwable -> it.stackTraceToString()
                else -> it.toString()
            }
        }
    }

    fun error(vararg args: Any) = log(Levels.ERROR, args = args)
    fun warn(vararg args: Any) = log(Levels.WARN, args = args)
    fun info(vararg args: Any) = log(Levels.INFO, args = args)
    fun success(vararg args: Any) = log(Levels.SUCCESS, args = args)
    /**
     * Same output as info.
     */
    fun defaultLog(vararg args: Any) = log(Levels.INFO, args = args)
    fun debug(vararg args: Any) = log(Levels.DEBUG, args = args)

    /**
     * Uppercases the trimmed name and uses the matching Levels entry if there is one. An unknown
     * name such as "deploy" is passed on as the string "DEPLOY", so the color argument can restyle
     * its badge.
     */
    fun logCustomLevel(levelName: String, without: Boolean = true, color: Colors? = null, vararg args: Any) {
        val lvlStr = normalizeLevelName(levelName).uppercase()
        // valueOf throws for names that are not Levels entries, and the catch keeps the raw
        // string.
        val mappedLevel = try {
            Levels.valueOf(lvlStr)
        } catch (e: Exception) {
            lvlStr
        }
        if (without) logWithout(mappedLevel, color, args = args) else log(mappedLevel, color, args = args)
    }

    fun logWithout(level: Any, color: Colors? = null, vararg args: Any) = log(level, color, *args)

    /**
     * Column widths come from the longest field and value text, with a floor of 5 so the "Field"
     * and "Value" headers fit. For example, fields "id" and "name" with values "7" and null give
     * widths of 5 and 5.
     */
    fun table(rows: List<TableRow>) {
        if (rows.isEmpty()) return

        val fieldLen = maxOf(rows.maxOf { it.field.length }, 5)
        val valueLen = maxOf(rows.maxOf { it.value?.toString()?.length ?: 0 }, 5)

        // Each horizontal rule is two wider than the column to cover the space on either side of
        // the cell text.
        val fieldLine = "─".repeat(fieldLen + 2)
        val valueLine = "─".repeat(valueLen + 2)
        val top = "┌$fieldLine┬$valueLine┐"
        val mid = "├$fieldLine┼$valueLine┤"
        val bottom = "└$fieldLine┴$valueLine┘"

        val headFg = fg(120, 230, 255)
        val headBg = bg(18, 56, 64)

        var output = "${Colors.Dim.code}${Colors.FgGray.code}$top${Colors.Reset.code}\n"
        output += "${Colors.Dim.code}${Colors.FgGray.code}│${Colors.Reset.code} " +
                "$headBg$headFg${Colors.Bright.code}${"Field".padEnd(fieldLen)}${Colors.Reset.code} " +
                "${Colors.Dim.code}${Colors.FgGray.code}│${Colors.Reset.code} " +
                "$headBg$headFg${Colors.Bright.code}${"Value".padEnd(valueLen)}${Colors.Reset.code} " +
                "${Colors.Dim.code}${Colors.FgGray.code}│${Colors.Reset.code}\n"

        output += "${Colors.Dim.code}${Colors.FgGray.code}$mid${Colors.Reset.code}\n"

        for (row in rows) {
            // A null value prints as "null", while the width pass above counted it as length 0.
            // That is still within the minimum of 5.
            val v = row.value?.toString() ?: "null"
            output +=
                "${Colors.Dim.code}${Colors.FgGray.code}│${Colors.Reset.code} " +
                        "${Colors.FgAlmostWhite.code}${row.field.padEnd(fieldLen)}${Colors.Reset.code} " +
                        "${Colors.Dim.code}${Colors.FgGray.code}│${Colors.Reset.code} " +
                        "${Colors.FgAlmostWhite.code}${v.padEnd(valueLen)}${Colors.Reset.code} " +
                        "${Colors.Dim.code}${Colors.FgGray.code}│${Colors.Reset.code}\n"
        }

        output += "${Colors.Dim.code}${Colors.FgGray.code}$bottom${Colors.Reset.code}\n"

        writeStatic(output)
    }

    /**
     * Each argument becomes its own formatted line with its own timestamp. Empty strings are
     * dropped, and if every argument is empty nothing is printed. A Throwable is printed as its
     * full stack trace, and the extra lines are indented under the prefix.
     */
    fun log(level: Any, color: Colors? = null, vararg args: Any) {
        val output = args.mapNotNull { arg ->
            val msg =
                when (arg) {
                    is Throwable -> arg.stackTraceToString()
                    is String -> arg
                    else -> arg.toString()
                }
            if (msg.isEmpty()) null else formatLog(level, msg, color)
        }.joinToString("\n")

        if (output.isNotEmpty()) writeStatic(output)
    }

    fun dynamicLine(initialContent: String): DynamicLine = DynamicLine(initialContent)

    /**
     * Maps each dynamic line's id to the row offset used to find it again on screen.
     */
    internal val activeLines = ConcurrentHashMap<UUID, ActiveLine>()
    /**
     * Captured before hook() swaps System.out, so writes here go straight to the real console and
     * not through the hook.
     */
    private val originalStdoutWrite: PrintStream = System.out
    private var isHooked = false
    /**
     * Raised while this object writes directly to the captured stream. It is internal, so other
     * code in the module can read it.
     */
    internal var isWriting = false

    /**
     * Matches ESC- or CSI-introduced escape sequences such as the color codes built by fg and bg,
     * so widths can be measured on visible text only.
     */
    private val ANSI_REGEX =
        Regex("[\\u001b\\u009b][\\[()#;?]*(?:[0-9]{1,4}(?:;[0-9]{0,4})*)?[0-9A-ORZcf-nqry=><]")

    private fun stripAnsi(text: String): String = text.replace(ANSI_REGEX, "")

    // Counts the terminal rows the text occupies, assuming an 80-column terminal.
    internal fun countRowsAdded(text: String): Int {
        val columns = 80
        val clean = stripAnsi(text)
        var rowsAdded = 0
        val lines = clean.split("\n")
        for (i in lines.indices) {
            val width = lines[i].length
            // A line of visible width w wraps onto (w-1)/80 extra rows. For example, 170
            // characters gives 2 extra rows, and 80 gives none.
            if (width > 0) rowsAdded += (width - 1) / columns
            // Every line except the last is followed by a newline, which adds a row. For example,
            // "abc\n" gives 1.
            if (i < lines.size - 1) rowsAdded += 1
        }
        return rowsAdded
    }

    private fun fg(r: Int, g: Int, b: Int) = "\u001B[38;2;$r;$g;${b}m"
    private fun bg(r: Int, g: Int, b: Int) = "\u001B[48;2;$r;$g;${b}m"

    /**
     * Centers by visible length, with the odd extra space on the right. For example, "INFO" at
     * width 7 becomes " INFO  ".
     */
    private fun padCenter(text: String, width: Int): String {
        val cleanLen = stripAnsi(text).length
        if (cleanLen >= width) return text
        val total = width - cleanLen
        val left = total / 2
        val right = total - left
        return (" ".repeat(left)) + text + (" ".repeat(right))
    }

    private fun padRight(text: String, width: Int): String {
        val cleanLen = stripAnsi(text).length
        if (cleanLen >= width) return text
        return text + (" ".repeat(width - cleanLen))
    }

    private data class LevelStyle(val icon: String, val badgeFg: String, val badgeBg: String, val msgFg: String)

    /**
     * Local wall-clock time in 24-hour form, computed once per formatted log line.
     */
    private fun getTime(): String =
        LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))

    private fun normalizeLevelName(level: Any?): String {
        if (level == null) return ""
        return level.toString().trim()
    }

    /**
     * A level counts as known if it matches a Levels entry after trimming and uppercasing, or if
     * it is "WAIT". Only unknown levels may have their badge restyled by a caller's color.
     */
    private fun isKnownLevel(level: Any?): Boolean {
        val normalized = normalizeLevelName(level).uppercase()
        return try {
            Levels.valueOf(normalized)
            true
        } catch (_: IllegalArgumentException) {
            normalized == "WAIT"
        }
    }

    /**
     * Picks the dark background paired with each foreground color, the same pairs levelStyle uses.
     * Any other color falls back to the gray background.
     */
    private fun bgForFgColor(fgColor: Colors?): String {
        return when (fgColor) {
            Colors.FgRed -> bg(86, 24, 24)
            Colors.FgGreen -> bg(18, 64, 34)
            Colors.FgYellow -> bg(72, 58, 20)
            Colors.FgBlue -> bg(18, 38, 70)
            Colors.FgMagenta -> bg(46, 28, 66)
            Colors.FgCyan -> bg(18, 56, 64)
            Colors.FgGray -> bg(48, 48, 48)
            Colors.FgWhite, Colors.FgAlmostWhite -> bg(64, 64, 64)
            Colors.FgBlack -> bg(20, 20, 20)
            else -> bg(64, 64, 64)
        }
    }

    /**
     * Names other than the listed six get the white badge and no icon. WAIT has no icon either.
     */
    private fun levelStyle(level: Any): LevelStyle {
        val lvlStr = level.toString().uppercase()
        val red = fg(255, 95, 95) to bg(86, 24, 24)
        val yellow = fg(255, 210, 90) to bg(72, 58, 20)
        val cyan = fg(120, 230, 255) to bg(18, 56, 64)
        val green = fg(120, 255, 165) to bg(18, 64, 34)
        val gray = fg(170, 170, 170) to bg(48, 48, 48)
        val white = fg(230, 230, 230) to bg(64, 64, 64)
        val purple = fg(200, 160, 255) to bg(46, 28, 66)

        return when (lvlStr) {
            "ERROR" -> LevelStyle("✖", red.first, red.second, Colors.FgAlmostWhite.code)
            "WARN" -> LevelStyle("▲", yellow.first, yellow.second, Colors.FgAlmostWhite.code)
            "INFO" -> LevelStyle("ⓘ", cyan.first, cyan.second, Colors.FgAlmostWhite.code)
            "SUCCESS" -> LevelStyle("✓", green.first, green.second, Colors.FgAlmostWhite.code)
            "DEBUG" -> LevelStyle("›", gray.first, gray.second, Colors.FgGray.code)
            "WAIT" -> LevelStyle("", purple.first, purple.second, Colors.FgAlmostWhite.code)
            else -> LevelStyle("", white.first, white.second, Colors.FgAlmostWhite.code)
        }
    }

    private fun renderBadge(level: Any, badgeFgOverride: Colors? = null): String {
        val reset = Colors.Reset.code
        val bold = Colors.Bright.code
        val normalized = normalizeLevelName(level)
        if (normalized.isEmpty()) return ""

        var name = normalized.uppercase()
        // Badge text is cut to 7 characters and centered in 7, so every badge has the same width.
        // For example, "DOWNLOADING" becomes "DOWNLOA".
        if (name.length > 7) name = name.substring(0, 7)
        val padded = padCenter(name, 7)

        val base = levelStyle(level)
        val fgCode = badgeFgOverride?.code ?: base.badgeFg
        val bgCode = if (badgeFgOverride != null) bgForFgColor(badgeFgOverride) else base.badgeBg

        return "$bgCode$fgCode$bold $padded $reset"
    }

    private fun indentMultiline(msg: String, indent: String): String {
        return msg.split("\n")
            .mapIndexed { i, line -> if (i == 0) line else indent + line }
            .joinToString("\n")
    }

    /**
     * Builds " time  badge  icon message", or " time  icon message" when the level is empty. For
     * an empty level the icon is blank too.
     */
    private fun formatLog(
        level: Any,
        message: String,
        color: Colors? = null
    ): String {
        // This exact message yields an empty string in place of a log line.
        if (message == "end_clear") return ""

        val reset = Colors.Reset.code
        val dim = Colors.Dim.code
        val time = getTime()

        val timeFg = Colors.FgGray.code
        val timePart = "$dim$timeFg$time$reset"

        val normalizedLevel = normalizeLevelName(level)
        val isEmptyLevel = normalizedLevel.isEmpty()
        val known = isKnownLevel(level)

        val st = levelStyle(level)

        // A caller's color affects only nonempty levels that are not known, so known levels always
        // keep their own style.
        val shouldOverrideBadge = (!known) && (color != null) && (!isEmptyLevel)

        val badge =
            if (isEmptyLevel) ""
            else renderBadge(level, badgeFgOverride = if (shouldOverrideBadge) color else null)

        val gapAfterTime = "  "
        val gapAfterBadge = if (badge.isNotEmpty()) "  " else " "

        val iconFg = if (shouldOverrideBadge) color!!.code else st.badgeFg
        val iconSymbol = if (isEmptyLevel) "" else st.icon
        val iconPart = "$iconFg$iconSymbol$reset"

        val prefix =
            if (badge.isNotEmpty())
                " $timePart$gapAfterTime$badge$gapAfterBadge$iconPart "
            else
                " $timePart$gapAfterTime$iconPart "

        val msgColor = st.msgFg

        // The indent equals the visible width of the prefix, so the lines of a multi-line message
        // line up under its first character.
        val indent = " ".repeat(stripAnsi(prefix).length)
        val prettyMsg = indentMultiline(message, indent)

        return prefix + msgColor + prettyMsg + reset
    }

    /**
     * Rewrites the line as SUCCESS and then stops tracking it. An id that is not tracked is
     * ignored.
     */
    internal fun endDynamicLine(id: UUID, finalContent: String) {
        if (activeLines.containsKey(id)) {
            editLine(id, finalContent, Levels.SUCCESS)
            activeLines.remove(id)
        }
    }

    internal fun updateDynamicLine(id: UUID, newContent: String) = editLine(id, newContent, "WAIT")

    /**
     * Installs the stdout hook before printing, so output written after this goes through the
     * hook. Rows are counted with a trailing "\n" to match the newline that println adds in
     * writeStatic. A one-row message therefore stores offset 1.
     */
    internal fun registerDynamicLine(id: UUID, content: String) {
        hook()
        val formatted = formatLog("WAIT", content)
        val rows = countRowsAdded(formatted + "\n")
        writeStatic(formatted)
        activeLines[id] = ActiveLine(rows)
    }

    @Synchronized
    private fun editLine(id: UUID, content: String, level: Any) {
        val line = activeLines[id] ?: return
        val formatted = formatLog(level, content)

        isWriting = true
        try {
            // Move the cursor up to the tracked line, rewrite it, then return to the bottom.
            originalStdoutWrite.print("\u001B[${line.offset}A")
            originalStdoutWrite.print("\r\u001B[2K")
            originalStdoutWrite.println(formatted)

            val newRows = countRowsAdded(formatted + "\n")
            // println has already moved the cursor down by newRows, so the rest of the offset is
            // covered here. For example, with offset 3 and a 1-row rewrite, the cursor goes up 3,
            // prints 1 row, then moves down 2 to its starting row.
            val rowsToMoveDown = line.offset - newRows
            if (rowsToMoveDown > 0) originalStdoutWrite.print("\u001B[${rowsToMoveDown}B")
            else if (rowsToMoveDown < 0) originalStdoutWrite.print("\u001B[${-rowsToMoveDown}A")
        } catch (_: Exception) {}
        isWriting = false
    }

    /**
     * Swaps System.out only once, and the hook wraps the original stream.
     */
    private fun hook() {
        if (isHooked) return
        isHooked = true
        System.setOut(LoggerStdoutHook(originalStdoutWrite))
    }

    /**
     * Goes through System.out, which may be the hook, unlike prompts and edits. The trailing
     * newline is trimmed so println does not leave a blank line.
     */
    private fun writeStatic(content: String) {
        println(content.removeSuffix("\n"))
    }

    /**
     * Offset is read as the number of rows to move up from the cursor to reach the tracked line.
     */
    internal class ActiveLine(var offset: Int)

    /**
     * Animates a four-frame spinner on a dynamic line until stop. It redraws every 100 ms on its
     * own single thread.
     */
    class Spinner {
        private val spinnerFrames = arrayOf("|", "/", "-", "\\")
        private var frameIndex = 0
        private var executor: ScheduledExecutorService? = null
        private var dynamicLine: DynamicLine? = null

        fun start(message: String) {
            executor = Executors.newSingleThreadScheduledExecutor()
            dynamicLine = Logger.dynamicLine("${spinnerFrames[0]}  $message")

            val task = Runnable {
                dynamicLine?.update(
                    "${Colors.FgYellow}${spinnerFrames[frameIndex]}${Colors.Reset}  $message"
                )
                // Advances cyclically. For example, after frame 3 ("\\") it wraps to frame 0.
                frameIndex = (frameIndex + 1) % spinnerFrames.size
            }

            // The first run happens immediately, with no initial delay.
            executor?.scheduleAtFixedRate(task, 0, 100, TimeUnit.MILLISECONDS)
        }

        /**
         * Shuts the executor down and waits up to one second for a running frame update before
         * writing the final message. If start was never called, the calls on null fields do
         * nothing.
         */
        fun stop(finalMessage: String) {
            executor?.shutdownNow()
            executor?.awaitTermination(1, TimeUnit.SECONDS)
            dynamicLine?.end(finalMessage)
        }
    }
}
