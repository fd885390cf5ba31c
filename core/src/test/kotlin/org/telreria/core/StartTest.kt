/*
 * Checks that the shared test server enabled the plugin, loaded the test MySQL URL, and answers
 * /gems for a plain player.
 */
package org.telreria.core

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.configuration.Configuration

class StartTest {

    @Test
    fun `the stand-in server starts the plugin, which connects the databases and serves commands`() {
        val host = PluginServer.host
        assertTrue(host.plugin.isEnabled)
        assertTrue(Configuration.config.database.mysql_principal.url.startsWith("jdbc:mysql://127.0.0.1:3306/"))
        // A plain join rather than Host.joined; the five ticks after the command leave room for
        // the reply.
        val player = host.join("Starter")
        host.chat("Starter", "/gems")
        host.waitTicks(5)
        assertTrue(player.messages.any { "Você tem: §d0 gems" in it }, player.messages.toString())
    }
}
