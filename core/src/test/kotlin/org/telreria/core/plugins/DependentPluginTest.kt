/*
 * Starts the server with the dependent plugin's jar and checks that plugin's lifecycle, its YAML
 * configs and writer, and the scoreboard scroller. The plugin folder is deleted before start, so
 * every config file is created from scratch. The lifecycle test is ordered last because it stops
 * the host that the other tests share.
 */
package org.telreria.core.plugins

import java.io.File
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.telreria.core.PluginServer
import org.telreria.core.player.scoreboard.scroller.ScoreboardScroller

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class DependentPluginTest {
    companion object {
        private val folder = File("plugins/TesteDependente").apply { deleteRecursively() }
        private val host = PluginServer.start(dependentPluginJar())
        /**
         * Index 1 is the plugin loaded after the core, matching the order asserted in pluginCache.
         */
        private val plugin = host.plugins[1] as Plugin

        @JvmStatic
        @AfterAll
        fun clean() {
            folder.deleteRecursively()
            // File.delete fails on a non-empty directory, so the plugins folder goes only when
            // nothing else is left in it.
            folder.parentFile.delete()
        }
    }

    @Test
    @Order(Int.MAX_VALUE)
    fun `a plugin extending Plugin is started, loaded and enabled after the core, listed among its dependents and disabled at the stop`() {
        // The jar's class loader makes its own DependentPlugin class, so calls cannot be read
        // through a cast. It is read by reflection through the getCalls getter that Kotlin
        // generates for it.
        assertEquals(listOf("start", "load", "enable"), plugin.call("getCalls"))
        assertEquals(listOf("TelreriaCore", "TesteDependente"), Plugin.pluginCache.map { it.name })
        host.stop()
        assertEquals(listOf("start", "load", "enable", "disable"), plugin.call("getCalls"))
    }

    @Test
    fun `its YAML files come from its jar's resource of that name or start empty, and a writer puts the header first`() {
        assertEquals("Olá", plugin.getConfig("mensagens").node.node("boas-vindas").string)
        assertEquals("boas-vindas: Olá\n", File(folder, "mensagens.yml").readText())
        val file = File(folder, "dados/jogadores.yml")
        // No dados/jogadores.yml exists in the jar, so the file is created empty.
        assertTrue(plugin.getConfig("dados", "jogadores").node.empty())
        assertEquals("", file.readText())

        // Each header line is prefixed with "# " and written before the body. A writer without a
        // header replaces the whole file with just the body.
        plugin.getWriter(file, "Jogadores\nNão edite").write("total: 2\n")
        assertEquals("# Jogadores\n# Não edite\ntotal: 2\n", file.readText())
        plugin.getWriter(file).write("total: 3\n")
        assertEquals("total: 3\n", file.readText())
    }

    @Test
    fun `a scroller gives its frames in turn, again from the first after the last`() {
        val scroller = ScoreboardScroller(listOf("§eT", "§eTe", "§eTel"))
        assertEquals(listOf("§eT", "§eTe", "§eTel", "§eT"), List(4) { scroller.next() })
        // An empty frame list yields an empty string instead of failing.
        assertEquals("", ScoreboardScroller(emptyList()).next())
    }
}
