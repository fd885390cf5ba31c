/*
 * Checks the configuration round trip. init on an empty temporary directory writes config.yml with
 * its defaults. A text edit of the file followed by reload is then seen through both config and
 * spigot(), and values left untouched keep their defaults.
 */
package org.telreria.core.commons.configuration

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConfigurationTest {

    @Test
    fun `first start writes the defaults and reload reads an edited value`() {
        val dir = Files.createTempDirectory("config")
        Configuration.init<SpigotConfiguration>(dir)

        val file = dir.resolve("config.yml")
        val text = Files.readString(file)
        assertTrue(text.contains("jdbc:mysql://localhost:3306/meubanco"), text)
        assertTrue(text.contains("redis-principal"), text)
        assertEquals(6379, Configuration.config.database.redis_principal.port)

        // This works only because the written file holds the default redis port as the exact text
        // "port: 6379".
        Files.writeString(file, text.replace("port: 6379", "port: 6390"))
        Configuration.reload()

        assertEquals(6390, Configuration.spigot().database.redis_principal.port)
        assertEquals("root", Configuration.config.database.mysql_principal.username)
    }
}
