/*
 * Checks 1.8-style combat on the shared test server. Players are driven through server-thread
 * calls and through simulated client actions (clickEntity, rightClick, close). A MONITOR listener
 * registered once for the class records every EntityDamageByEntityEvent, so the tests read final
 * damage and cancellation after all other handlers have run. The cases cover damage modifiers,
 * attack speed, knockback and duplicate hits, sword blocking, pearls, team collision, golden
 * apples and the brewing and enchanting containers.
 */
package org.telreria.core.pvp

import java.util.concurrent.CopyOnWriteArrayList
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.attribute.Attribute
import org.bukkit.entity.EnderPearl
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.player.PlayerAnimationEvent
import org.bukkit.event.player.PlayerAnimationType
import org.bukkit.event.player.PlayerSwapHandItemsEvent
import org.bukkit.inventory.EquipmentSlotGroup
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.ShapedRecipe
import org.bukkit.scoreboard.Team
import org.bukkit.util.Vector
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.telreria.core.PluginServer
import org.telreria.core.tickUntil

class OldPvPTest {
    private val host = PluginServer.host
    private val world = host.server.getWorld("world")
    /**
     * Fires the event on the server thread and waits, so its cancelled flag can be read right
     * after the call.
     */
    private fun call(event: org.bukkit.event.Event) = host.server.runSync { host.server.pluginManager.callEvent(event) }
    /**
     * Compares each component within 1e-9 and prints the whole vector on failure.
     */
    private fun assertVector(x: Double, y: Double, z: Double, v: Vector) = listOf(x to v.x, y to v.y, z to v.z).forEach { assertEquals(it.first, it.second, 1e-9, v.toString()) }

    companion object {
        /**
         * Shared by every test and filled from the server thread, so the tests filter it by
         * damager or read its last entry.
         */
        val hits = CopyOnWriteArrayList<EntityDamageByEntityEvent>()

        @JvmStatic
        @BeforeAll
        fun listen() = PluginServer.host.server.pluginManager.registerEvents(object : Listener {
            // MONITOR priority records each event after every other handler has set its damage and
            // cancellation.
            @EventHandler(priority = EventPriority.MONITOR)
            fun on(e: EntityDamageByEntityEvent) { hits += e }
        }, PluginServer.host.plugin)
    }

    @Test
    fun `changeDamageValue gives a copy of the item whose attack damage is the amount, in either hand, replacing the last`() {
        val player = host.join("PvpDano")
        val sword = ItemStack(Material.DIAMOND_SWORD)
        // The second call is applied to the copy that already carries 7.0. The result keeps one
        // modifier per hand at 3.0, and the original sword stays without modifiers.
        val changed = DamageValues26R1().changeDamageValue(sword, 7.0)!!
        val again = DamageValues26R1().changeDamageValue(changed, 3.0)!!
        assertFalse(sword.itemMeta!!.hasAttributeModifiers())
        assertEquals(listOf(EquipmentSlotGroup.MAINHAND to 3.0, EquipmentSlotGroup.OFFHAND to 3.0),
            again.itemMeta!!.attributeModifiers!![Attribute.ATTACK_DAMAGE].map { it.slotGroup to it.amount })
        host.server.runSync { player.inventory.setItemInMainHand(changed) }
        // Holding the 7.0 item gives 8.0 in total: the player's base attack damage of 1.0 plus the
        // 7.0 modifier.
        assertEquals(8.0, player.getAttribute(Attribute.ATTACK_DAMAGE)!!.value)
    }

    @Test
    fun `hits have no cooldown, deal 1_8 damage with 1_8 knockback, keep the sprint, and spam, repeated packets and sweeps are dropped`() {
        val atk = host.join("PvpAtk")
        val vit = host.join("PvpVit")
        // Joining sets attack speed to 100 and interaction range to 3.0. Quitting puts attack
        // speed back to 4.0.
        assertEquals(listOf(100.0, 3.0), listOf(Attribute.ATTACK_SPEED, Attribute.ENTITY_INTERACTION_RANGE).map { atk.getAttribute(it)!!.baseValue })
        host.server.runSync {
            atk.inventory.setItemInMainHand(ItemStack(Material.DIAMOND_SWORD))
            atk.openInventory(Inventory(null, 2, InventoryType.ENCHANTING, "Mesa"))
            atk.closeInventory()
            vit.teleport(Location(world, 0.0, 64.0, 2.0))
            atk.isSprinting = true
        }
        // Two hits sent back to back yield one event, uncancelled, with 7.0 damage.
        host.clickEntity("PvpAtk", vit.entityId, true)
        host.clickEntity("PvpAtk", vit.entityId, true)
        assertEquals(listOf(7.0, false), hits.filter { it.damager == atk }.map { listOf(it.damage, it.isCancelled) }.single())
        host.waitTicks(2)
        // The victim stands 2 blocks along +z and is pushed 0.4 up and 0.4 along +z, and the
        // attacker is still sprinting.
        assertVector(0.0, 0.4, 0.4, vit.velocity)
        assertTrue(atk.isSprinting)

        // A hit right away lands while the victim is still invulnerable, and it is cancelled.
        host.server.runSync { atk.attack(vit) }
        assertTrue(hits.last().isCancelled)
        // Once noDamageTicks has fallen to 10, hits are accepted again. Full knockback resistance
        // then leaves the velocity at zero.
        host.tickUntil { vit.noDamageTicks <= 10 }
        host.server.runSync {
            vit.velocity = Vector(0.0, 0.0, 0.0)
            vit.getAttribute(Attribute.KNOCKBACK_RESISTANCE)!!.baseValue = 1.0
            atk.attack(vit)
        }
        assertFalse(hits.last().isCancelled)
        host.waitTicks(2)
        assertVector(0.0, 0.0, 0.0, vit.velocity)
        // Sweep damage is cancelled even when fired directly.
        val sweep = EntityDamageByEntityEvent(atk, vit, DamageCause.ENTITY_SWEEP_ATTACK, 1.0).also { call(it) }
        assertTrue(sweep.isCancelled)
        host.quit("PvpAtk")
        assertEquals(4.0, atk.getAttribute(Attribute.ATTACK_SPEED)!!.baseValue)
    }

    @Test
    fun `a sword right click raises a shield kept while blocking, whose swings hit what is ahead once per half second`() {
        val blo = host.join("PvpBlo")
        val alvo = host.join("PvpAlvo")
        host.server.runSync {
            blo.teleport(Location(world, 10.0, 64.0, 0.0))
            alvo.teleport(Location(world, 10.0, 64.0, 2.0))
            blo.inventory.setItemInMainHand(ItemStack(Material.IRON_SWORD))
            blo.inventory.setItemInOffHand(ItemStack(Material.APPLE))
            // The hand is raised before the right click. Lowering it later is what removes the
            // shield.
            blo.setHandRaised(true)
        }
        host.rightClick("PvpBlo")
        // The shield takes the off hand, and the apple that was there moves into the inventory.
        assertEquals(Material.SHIELD, blo.inventory.itemInOffHand.type)
        assertTrue(blo.inventory.contents.any { it?.type == Material.APPLE })
        // Two swings in a row hit the target ahead only once.
        repeat(2) { call(PlayerAnimationEvent(blo, PlayerAnimationType.ARM_SWING)) }
        assertEquals(listOf(alvo), hits.filter { it.damager == blo }.map { it.entity })
        assertTrue(PlayerSwapHandItemsEvent(blo).also { call(it) }.isCancelled)

        // After 10 ticks of blocking, the shield is still held.
        host.waitTicks(10)
        assertEquals(Material.SHIELD, blo.inventory.itemInOffHand.type)
        blo.setHandRaised(false)
        // Within 5 ticks of lowering the hand, the off hand is empty again.
        host.tickUntil(5) { blo.inventory.itemInOffHand.type == Material.AIR }
    }

    @Test
    fun `pearls lose the thrower's speed, leave from the hand with no cooldown, and teams lose collisions`() {
        val per = host.join("PvpPerola")
        host.server.runSync {
            per.inventory.setItemInMainHand(ItemStack(Material.ENDER_PEARL, 2))
            per.velocity = Vector(0.3, 0.0, 0.0)
        }
        host.rightClick("PvpPerola")
        val pearl = world.entities.filterIsInstance<EnderPearl>().single { it.shooter == per }
        // The thrower moves at 0.3 along x. The pearl's exact velocity and start position are
        // asserted, as is an ender pearl cooldown that is back to 0 within 3 ticks.
        assertVector(-0.3, 0.0, 1.5, pearl.velocity)
        assertVector(-0.16, 65.42, 0.0, pearl.location.toVector())
        host.tickUntil(3) { per.getCooldown(Material.ENDER_PEARL) == 0 }

        val team = host.server.callSync { per.scoreboard.registerNewTeam("azul") }
        assertEquals(Team.OptionStatus.ALWAYS, team.getOption(Team.Option.COLLISION_RULE))
        // A new team starts with collisions ALWAYS, and within 25 ticks the rule becomes NEVER.
        host.tickUntil(25) { team.getOption(Team.Option.COLLISION_RULE) == Team.OptionStatus.NEVER }
    }

    @Test
    fun `golden apples give 1_8 effects and eight gold blocks around an apple make the enchanted one`() {
        val eat = host.join("PvpMaca")
        fun eat(item: ItemStack) = host.server.callSync {
            eat.inventory.setItemInMainHand(item)
            host.rightClick("PvpMaca")
            eat.activePotionEffects.map { it.toString() }.toSet()
        }
        // Food starts at 10, so the gain from one golden apple can be seen: it ends at 14, and one
        // apple of two is left.
        host.server.runSync { eat.foodLevel = 10 }
        assertEquals(setOf("ABSORPTION:0:2400", "REGENERATION:0:100"), eat(ItemStack(Material.GOLDEN_APPLE, 2)))
        assertEquals(listOf(1, 14), listOf(eat.inventory.itemInMainHand.amount, eat.foodLevel))
        // The enchanted apple gives four effects and is used up, leaving the hand empty.
        assertEquals(setOf("ABSORPTION:0:2400", "REGENERATION:4:600", "RESISTANCE:0:6000", "FIRE_RESISTANCE:0:6000"),
            eat(ItemStack(Material.ENCHANTED_GOLDEN_APPLE)))
        assertEquals(Material.AIR, eat.inventory.itemInMainHand.type)

        val recipe = host.server.getRecipe(NamespacedKey(host.plugin, "god_apple")) as ShapedRecipe
        assertEquals(Material.ENCHANTED_GOLDEN_APPLE, recipe.result.type)
        // Eight gold blocks surround one apple.
        assertEquals(listOf("ggg", "gag", "ggg"), recipe.shape.toList())
        assertEquals(mapOf('g' to Material.GOLD_BLOCK, 'a' to Material.APPLE), recipe.ingredientMap.mapValues { it.value.type })
    }

    @Test
    fun `brewing stands and enchanting tables get fuel and lapis that can't be taken, gone again on close, other containers swap as usual`() {
        val bre = host.join("PvpPocao")
        val stand = Inventory(null, 5, InventoryType.BREWING, "Suporte de Poções")
        host.server.runSync {
            bre.inventory.setItem(0, ItemStack(Material.STONE_SWORD))
            bre.openInventory(stand)
        }
        // Opening the stand puts 64 blaze powder in slot 4, and the hotbar sword gets the
        // "1_8_damage" marker.
        assertEquals(ItemStack(Material.BLAZE_POWDER, 64), stand.getItem(4))
        assertTrue("1_8_damage" in bre.inventory.getItem(0).toString())
        // A number-key swap into the fuel slot is cancelled. Calling the event only runs the
        // listeners, so the asserts check that nothing moved the items.
        val numberKey = InventoryClickEvent(bre.openInventory, 4, ClickType.NUMBER_KEY, 0).also { call(it) }
        assertTrue(numberKey.isCancelled)
        assertEquals(listOf(Material.BLAZE_POWDER, Material.STONE_SWORD), listOf(stand.getItem(4)?.type, bre.inventory.getItem(0)?.type))
        host.close("PvpPocao")
        // Closing the stand takes the fuel out again.
        assertEquals(Material.AIR, stand.getItem(4)?.type ?: Material.AIR)

        val table = Inventory(null, 2, InventoryType.ENCHANTING, "Mesa de Encantamento")
        host.server.runSync { bre.openInventory(table) }
        // The enchanting table gets 64 lapis in slot 1 the same way, and closing it clears the
        // slot.
        assertEquals(ItemStack(Material.LAPIS_LAZULI, 64), table.getItem(1))
        host.close("PvpPocao")
        assertEquals(Material.AIR, table.getItem(1)?.type ?: Material.AIR)

        // any other container keeps the vanilla swap
        val chest = Inventory(null, 27, InventoryType.CHEST, "Baú").apply { setItem(3, ItemStack(Material.APPLE)) }
        host.server.runSync { bre.openInventory(chest) }
        assertFalse(InventoryClickEvent(bre.openInventory, 3, ClickType.NUMBER_KEY, 0).also { call(it) }.isCancelled)
        assertEquals(listOf(Material.APPLE, Material.STONE_SWORD), listOf(chest.getItem(3)?.type, bre.inventory.getItem(0)?.type))
    }
}
