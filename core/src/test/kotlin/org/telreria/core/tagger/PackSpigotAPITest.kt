/*
 * Starts the server with the dependent plugin's jar, whose enable() registers its tag images and
 * model files with PackSpigotAPI. The tests check glyph lookup, model items, spawned model stands
 * and one animation.
 */
package org.telreria.core.tagger

import org.bukkit.Material
import org.bukkit.entity.ArmorStand
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.PluginServer
import org.telreria.core.commons.tagger.ResourceRegistry
import org.telreria.core.commons.tagger.TagRegistry
import org.telreria.core.joined
import org.telreria.core.plugins.dependentPluginJar

class PackSpigotAPITest {
    companion object {
        private val host = PluginServer.start(dependentPluginJar())
    }

    private val world = host.server.getWorld("world")

    @Test
    fun `a dependent plugin's jar gives each tag image a glyph in name order, the same in TagRegistry`() {
        // Glyphs are handed out in name order, so "admin/ceo" gets the first and "vip.png" the
        // next. Lookups work with or without ".png", and an unknown name gives "".
        assertEquals("\uE000", PackSpigotAPI.getTag("admin/ceo"))
        assertEquals("\uE001", PackSpigotAPI.getTag("vip.png"))
        assertEquals("", PackSpigotAPI.getTag("nenhuma"))
        assertEquals(ResourceRegistry.imageToUnicode, TagRegistry.imageToUnicode)
        assertEquals("\uE001", TagRegistry.getUnicode("vip.png"))
    }

    @Test
    fun `each model gets an id, its item is given or worn by a spawned invisible stand, by name or by game and path`() {
        val player = host.joined("Modelador")
        // Model lookups ignore case and accept names with or without ".json". Each model's item
        // carries its id as custom model data.
        val sword = PackSpigotAPI.getModelItem("espada.json")!!
        val vendor = PackSpigotAPI.getModelItem("BedWars", "loja/Vendedor")!!
        assertEquals(Material.NETHER_STAR to listOf(2f), sword.type to sword.itemMeta!!.customModelDataComponent.floats)
        assertEquals(Material.PAPER to listOf(1f), vendor.type to vendor.itemMeta!!.customModelDataComponent.floats)
        // Unknown names return null, both by name alone and by game and path.
        assertNull(PackSpigotAPI.getModelItem("nenhum"))
        assertNull(PackSpigotAPI.getModelItem("bedwars", "nenhum"))

        // Giving and spawning run on the server thread, inside a single callSync.
        val spawned = host.server.callSync {
            PackSpigotAPI.giveModel(player, "espada")
            PackSpigotAPI.giveModel(player, "bedwars", "loja/vendedor")
            listOf(PackSpigotAPI.spawnModelInWorld(world.spawnLocation, "espada")!!, PackSpigotAPI.spawnModelInWorld(world.spawnLocation, "bedwars", "loja/vendedor")!!)
        }
        // Both model items reach the inventory, in the order they were given.
        assertEquals(listOf(sword, vendor), player.inventory.contents.filterNotNull().filter { it.type != Material.AIR && it.itemMeta!!.customModelDataComponent.floats.isNotEmpty() })
        assertEquals(listOf(sword, vendor), spawned.map { it.equipment!!.helmet })
        // Each stand wears its model as a helmet and is invisible, a marker and invulnerable.
        assertTrue(spawned.all { !it.isVisible && it.isMarker && it.isInvulnerable })
        // The stands are removed here so that the animation test finds exactly one armor stand.
        spawned.forEach { it.remove() }
    }

    @Test
    fun `an animation turns the spawned model's head along its keyframes, then removes it`() {
        host.server.runSync { PackSpigotAPI.executeAnimation("bedwars", "loja/vendedor", "acenar", world.spawnLocation) }
        val stand = world.entities.filterIsInstance<ArmorStand>().single()
        // At 20 ticks a second, 10 ticks is half of the one-second turn from 0 to 90 degrees,
        // about 45 degrees. The bounds allow for timing slack. After 15 more ticks the stand is
        // dead and gone from the world.
        host.waitTicks(10)
        val angle = Math.toDegrees(stand.headPose.x)
        assertTrue(angle > 20 && angle < 70, "$angle")
        host.waitTicks(15)
        assertTrue(stand.isDead)
        assertFalse(stand in world.entities)
    }
}
