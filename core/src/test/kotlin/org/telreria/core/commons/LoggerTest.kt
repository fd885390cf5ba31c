/*
 * Tests the console Logger by capturing System.out and replaying the raw output through a small
 * terminal model. screen applies the logger's cursor moves and line clears to rebuild what a
 * terminal would show, so tests can check both the exact colour codes and the final visible lines.
 * The tests cover level badges, tables, dynamic lines updated in place, spinners, and prompts read
 * from System.in.
 */
package org.telreria.core.commons

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LoggerTest {
    companion object {
        // The console, taken before the logger first looks at it
        private val console = ByteArrayOutputStream().also { System.setOut(PrintStream(it, true, Charsets.UTF_8)) }
    }

    /**
     * Returns everything printed since the last call and empties the buffer, so each check sees
     * only its own output.
     */
    private fun printed() = console.toString(Charsets.UTF_8).also { console.reset() }

    /** What a terminal shows after the output: its lines, with the logger's cursor moves and line clears done. */
    private fun screen(output: String): List<String> {
        // Starts with one empty row; row is the cursor's row index.
        val lines = mutableListOf(StringBuilder())
        var row = 0
        // Tokens are cursor up or down and line clear with an optional count, colour sequences,
        // carriage returns, newlines and runs of plain text.
        Regex("\u001B\\[(\\d*)([ABK])|\u001B\\[[0-9;]*m|\r|\n|[^\u001B\r\n]+").findAll(output).forEach { m ->
            when {
                // A newline past the last row opens a new one; after a move up it only steps down
                // onto an existing row.
                m.value == "\n" -> if (++row == lines.size) lines += StringBuilder()
                // Moves up by the count, e.g. ESC[2A from row 3 goes to row 1.
                m.groupValues[2] == "A" -> row -= m.groupValues[1].toInt()
                m.groupValues[2] == "B" -> row += m.groupValues[1].toInt()
                // Clears the whole row, which is how a line gets redrawn in place.
                m.groupValues[2] == "K" -> lines[row].clear()
                // Colour sequences and carriage returns match no branch and are dropped; plain
                // text is appended at the row's end.
                m.value[0] != '\u001B' && m.value != "\r" -> lines[row].append(m.value)
            }
        }
        // Trailing spaces and empty rows are removed, so checks compare only visible text.
        return lines.map { it.toString().trimEnd() }.filter { it.isNotEmpty() }
    }

    /**
     * Collapses runs of spaces, so badge padding does not matter, e.g. "  INFO   ⓘ" compares as "
     * INFO ⓘ".
     */
    private fun String.ends(words: String) = replace(Regex(" +"), " ").endsWith(words)

    @Test
    fun `levels print their badge in their colours, a custom level takes the colour given, cut to seven letters`() {
        Logger.info("Servidor pronto")
        Logger.error("Falhou", IllegalStateException("sem conexão"))
        Logger.logCustomLevel("loja", color = Colors.FgMagenta, args = arrayOf("Compra feita"))
        // Level warn keeps its own colours and ignores the colour given; manutencao, over seven
        // letters, is cut to MANUTEN.
        Logger.logCustomLevel("warn", color = Colors.FgMagenta, args = arrayOf("Estoque baixo"))
        Logger.logCustomLevel("manutencao", args = arrayOf("Reiniciando"))
        val text = printed()
        val bold = Colors.Bright.code
        // Each badge is a background colour, a foreground colour and bold, then two spaces and the
        // name padded to seven characters.
        assertTrue("\u001B[48;2;18;56;64m\u001B[38;2;120;230;255m$bold  INFO   " in text, text)
        assertTrue("\u001B[48;2;86;24;24m\u001B[38;2;255;95;95m$bold  ERROR  " in text, text)
        // The given colour replaces only the foreground; the background still comes from the
        // logger.
        assertTrue("\u001B[48;2;46;28;66m${Colors.FgMagenta.code}$bold  LOJA   " in text, text)
        assertTrue("\u001B[48;2;72;58;20m\u001B[38;2;255;210;90m$bold  WARN   " in text, text)
        val lines = screen(text)
        assertTrue(lines[0].ends("INFO ⓘ Servidor pronto"), lines[0])
        // lines[1] is the error message and lines[2] the exception header.
        assertTrue(lines[2].endsWith("java.lang.IllegalStateException: sem conexão"), lines[2])
        // Stack frames are indented to two columns past the icon's position in the first line.
        assertTrue(lines[3].startsWith(" ".repeat(lines[0].indexOf('ⓘ') + 2) + "\tat "), lines[3])
        assertTrue(lines.last().ends("MANUTEN Reiniciando"), lines.last())
    }

    @Test
    fun `a table pads each column to its longest cell`() {
        // A null value prints as null; widths come from the longest cells, jogadores (9) and Value
        // (5), plus one space on each side.
        Logger.table(listOf(TableRow("modo", "solo"), TableRow("jogadores", 12), TableRow("mapa", null)))
        assertEquals(
            listOf(
                "┌───────────┬───────┐",
                "│ Field     │ Value │",
                "├───────────┼───────┤",
                "│ modo      │ solo  │",
                "│ jogadores │ 12    │",
                "│ mapa      │ null  │",
                "└───────────┴───────┘",
            ),
            screen(printed()),
        )
    }

    @Test
    fun `dynamic lines change in place, also after other output, and are fixed once ended`() {
        // Two dynamic lines, then a plain println and a logger line printed below them.
        val first = Logger.dynamicLine("Baixando mapa")
        val second = Logger.dynamicLine("Compilando")
        println("saída de outro plugin")
        Logger.info("Fora da linha")
        // Updating the first line after other output moves the cursor up to its row and redraws it
        // there.
        first.update("Baixando mapa 50%")
        second.end("Compilado")
        first.end("Mapa baixado")
        // An update after end leaves the ended text, since only four rows remain with Mapa baixado
        // first.
        first.update("depois do fim")
        val lines = screen(printed())
        assertEquals(4, lines.size, lines.toString())
        assertTrue(lines[0].ends("SUCCESS ✓ Mapa baixado"), lines[0])
        assertTrue(lines[1].ends("SUCCESS ✓ Compilado"), lines[1])
        assertEquals("saída de outro plugin", lines[2])
        assertTrue(lines[3].endsWith("Fora da linha"), lines[3])
    }

    @Test
    fun `a spinner turns its frames on one line, under which other output goes, until it stops`() {
        val spinner = Logger.Spinner()
        spinner.start("Carregando mundos")
        // The pause lets all four frames appear.
        Thread.sleep(300)
        Logger.info("Mundo Lobby carregado")
        Thread.sleep(300)
        spinner.stop("Mundos carregados")
        val text = printed()
        // Colour codes are removed, then the frame character before each label is collected.
        val frames = Regex("([|/\\\\-])  Carregando mundos").findAll(text.replace(Regex("\u001B\\[[0-9;]*m"), "")).map { it.groupValues[1] }.toSet()
        assertEquals(setOf("|", "/", "-", "\\"), frames)
        val lines = screen(text)
        // The stopped spinner becomes a success line on its own row, with the log line below it.
        assertEquals(2, lines.size, lines.toString())
        assertTrue(lines[0].ends("SUCCESS ✓ Mundos carregados"), lines[0])
        assertTrue(lines[1].endsWith("Mundo Lobby carregado"), lines[1])
    }

    @Test
    fun `prompts read the answer from standard input, with the default for an empty one, until a valid option or its end`() {
        // Input lines: a name, an empty answer, s, an empty answer, an invalid 9, then 2.
        System.setIn(ByteArrayInputStream("João\n\ns\n\n9\n2\n".toByteArray()))
        assertEquals("João", Logger.ask("Seu nome?", "Steve"))
        // An empty answer gives the default.
        assertEquals("Steve", Logger.ask("Seu nome?", "Steve"))
        // s counts as yes.
        assertTrue(Logger.confirm("Continuar?"))
        // An empty answer to confirm gives no, shown as [y/N].
        assertFalse(Logger.confirm("Apagar tudo?"))
        // 9 is outside the two options and is reported, then 2 picks the second option's key,
        // duplas.
        assertEquals("duplas", Logger.selection("Modo de jogo?", linkedMapOf("solo" to "Solo", "duplas" to "Duplas")))
        val text = printed()
        assertTrue("Apagar tudo? ${Colors.Dim}${Colors.FgGray}[y/N]" in text, text)
        assertTrue("${Colors.Bright}2${Colors.Reset}" in text && "Opção inválida." in text, text)
        // The final row records the question and the chosen label.
        assertTrue(screen(text).last().ends("SUCCESS ✓ Modo de jogo? › Duplas"), text)

        // Input ends after an invalid answer, so selection throws.
        System.setIn(ByteArrayInputStream("9\n".toByteArray()))
        assertThrows(RuntimeException::class.java) { Logger.selection("Modo de jogo?", linkedMapOf("solo" to "Solo")) }
    }
}
