/*
 * Unit checks for the string helpers (number grouping, colour codes, wrapping, joining,
 * capitalising), for the item string format of SpigotUtils and for FileUtils operations inside a
 * temporary directory.
 */
package org.telreria.core.commons.utils

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.telreria.core.implementations.utils.SpigotUtils

class UtilsTest {

    @Test
    fun `numbers are written with dots between thousands`() {
        assertEquals("1.234.567", StringUtils.formatNumber(1234567))
        // Doubles are rounded to a whole number before grouping, so 1234.56 becomes 1.235.
        assertEquals("1.235", 1234.56.formatNumber())
    }

    @Test
    fun `color codes are translated, stripped and found`() {
        assertEquals("§aOlá §lmundo", "&aOlá &lmundo".formatColors())
        // stripColors removes codes in both the § and the & form.
        assertEquals("Olá mundo", "§aOlá &lmundo".stripColors())
        assertEquals("&aOi &bvocê", StringUtils.deformatColors("§aOi §bvocê"))
        // getFirstColor returns the code in its & form, while getLastColor returns the translated
        // § form.
        assertEquals("&a", StringUtils.getFirstColor("&a[VIP] &bAna"))
        assertEquals("§b", StringUtils.getLastColor("&a[VIP] &bAna"))
    }

    @Test
    fun `text is wrapped at words or cut, joined and capitalised`() {
        // Without the flag, lines break at spaces and may be shorter than 10. With it, the text is
        // cut every 10 characters, mid-word and keeping spaces.
        assertArrayEquals(arrayOf("hello", "world", "this is a", "test"), StringUtils.split("hello world this is a test", 10))
        assertArrayEquals(arrayOf("hello worl", "d this is ", "a test"), StringUtils.split("hello world this is a test", 10, true))
        // The last argument is the start index, so "a" is skipped.
        assertEquals("b, c", StringUtils.join(arrayOf("a", "b", "c"), ", ", 1))
        // Each word is lowercased before its first letter is raised.
        assertEquals("Bed Wars", StringUtils.capitalise("bED wars"))
    }

    @Test
    fun `an item string keeps a tool's damage and a name or lore holding a greater-than sign, also after a round trip`() {
        val utils = SpigotUtils()
        // The durability follows the material after its colon. Name and lore start after their key
        // and '>', and later '>' signs stay in the text; \n separates lore lines.
        val sword = utils.deserializeItemStack("DIAMOND_SWORD:12 : 1 : nome>&aEspada > Machado : desc>&7a -> b\\n&7c")
        assertEquals(12.toShort(), sword.durability)
        assertEquals("§aEspada > Machado", sword.itemMeta.displayName)
        assertEquals(listOf("§7a -> b", "§7c"), sword.itemMeta.lore)
        val again = utils.deserializeItemStack(utils.serializeItemStack(sword))
        // Serialising and reading back must give an equal item with the same durability.
        assertEquals(sword, again)
        assertEquals(12.toShort(), again.durability)
    }

    @Test
    fun `files are written, read, copied, moved and deleted`(@TempDir dir: Path) {
        val config = "$dir/a/config.yml"
        assertTrue(FileUtils.writeFileText(config, "x: 1"))
        assertTrue(FileUtils.copyFile(config, "$dir/b.yml"))
        // With overwrite false, an existing target makes the copy fail.
        assertFalse(FileUtils.copyFile(config, "$dir/b.yml", overwrite = false))
        assertTrue(FileUtils.copyDirectory("$dir/a", "$dir/c"))
        assertTrue(FileUtils.move("$dir/c", "$dir/d"))
        assertFalse(File("$dir/c").exists())
        assertEquals("x: 1", FileUtils.readFileText("$dir/d/config.yml"))
        // After deletion, reading gives null and copying the missing file returns false.
        assertTrue(FileUtils.delete("$dir/a"))
        assertNull(FileUtils.readFileText(config))
        assertFalse(FileUtils.copyFile(config, "$dir/e.yml"))
    }
}
