/*
 * Checks that stopping the shared server runs the plugin's disable work: the PvP pipeline handler
 * is removed, the offhand shield is cleared, the Redis pool is closed, MySQL connections fail, and
 * sendServer afterwards moves no one. The shared host stays stopped for the rest of the run.
 */
package org.telreria.core

import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.telreria.core.commons.database.DatabaseInstances

class ShutdownTest {

    @Test
    fun `stopping the server runs onDisable, which closes the pools and takes back what OldPvP changed, and no server moves follow`() {
        val host = PluginServer.host
        val player = host.joined("Shutdowner")
        // A shield in the offhand, which disabling must take away.
        host.server.runSync { player.inventory.setItemInOffHand(ItemStack(Material.SHIELD)) }
        val pipeline = player.channel.pipeline()
        assertNotNull(pipeline.get("hight_pvp_interceptor"))

        host.stop()
        assertFalse(host.plugin.isEnabled)
        assertNull(pipeline.get("hight_pvp_interceptor"))
        assertEquals(Material.AIR, player.inventory.itemInOffHand.type)
        assertTrue(DatabaseInstances.getRedisPool("redis_principal").isClosed)
        assertThrows<java.sql.SQLException> { DatabaseInstances.getMySqlConnection("banco_principal") }
        Main.sendServer(player, "lobby-1")
        assertEquals(emptyList<String>(), player.serverMoves)
    }
}
