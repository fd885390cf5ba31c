/*
 * Converts combat and item behaviour on a Bukkit server to an older style through one listener
 * object, which is enabled once and then reacts to join, quit, inventory, consume, interact,
 * projectile and damage events. onEnable must run first: it stores the plugin used for keys and
 * scheduling, prepares players already online, adds a recipe, registers the listener and starts a
 * per-tick task. Player state lives in three shared collections: blockingGrace is reset by sword
 * right-clicks, entityLastHit is stamped by forced attacks, and injectedPlayers tracks pipeline
 * hooks; onDisable clears the first two. Several handlers hand follow-up work to tasks scheduled
 * one tick later.
 */
package org.telreria.core.pvp

import io.netty.channel.Channel
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeModifier
import org.bukkit.entity.EnderPearl
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.entity.ProjectileLaunchEvent
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.CraftItemEvent
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryOpenEvent
import org.bukkit.event.inventory.InventoryType
import org.bukkit.event.player.PlayerAnimationEvent
import org.bukkit.event.player.PlayerAnimationType
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerItemConsumeEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.EquipmentSlotGroup
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.ShapedRecipe
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.util.Vector
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object OldPvP : Listener {
    /**
     * Read by resetAttackDamage for keys and by every scheduling call, so using those before
     * onEnable fails with an uninitialized-property error.
     */
    private lateinit var plugin: JavaPlugin
    fun onEnable(pluginInstance: JavaPlugin) {
        plugin = pluginInstance

        // Players online at enable time produce no join event, so they get the same setup as
        // onJoin here.
        Bukkit.getOnlinePlayers().forEach { p ->
            setupPlayerAttributes(p)
            injectPlayer(p)
        }

        val key = NamespacedKey(plugin, "god_apple")
        val godAppleRecipe = ShapedRecipe(key, ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 1))

        godAppleRecipe.shape("ggg", "gag", "ggg")
        godAppleRecipe.setIngredient('g', Material.GOLD_BLOCK)
        godAppleRecipe.setIngredient('a', Material.APPLE)
        // Any exception from registering the recipe is swallowed, so listener registration and the
        // tick task below still run.
        try {
            plugin.server.addRecipe(godAppleRecipe)
        } catch (e: Exception) {}

        plugin.server.pluginManager.registerEvents(this, plugin)
        // Starts with no delay and repeats every tick for as long as the plugin runs.
        OldPvPTickTask().runTaskTimer(plugin, 0L, 1L)
    }

    /**
     * Keyed by the Player object; onBlock writes 0 on each sword right-click, and onQuit and
     * onDisable remove entries.
     */
    internal val blockingGrace = HashMap<Player, Int>()
    /**
     * Maps a target's entity id to the wall-clock millis of the last forced attack on it, from any
     * attacker; forceAttackWhileBlocking reads and writes it.
     */
    internal val entityLastHit = ConcurrentHashMap<Int, Long>()

    /**
     * UUIDs whose pipelines received the interceptor; guards injectPlayer and uninjectPlayer
     * against repeated calls.
     */
    private val injectedPlayers = mutableSetOf<UUID>()

    /**
     * Removes each online player's interceptor and clears any shield from the off hand, since
     * onBlock places shields there.
     */
    fun onDisable() {
        Bukkit.getOnlinePlayers().forEach {
            uninjectPlayer(it)
            if (it.inventory.itemInOffHand.type == Material.SHIELD) {
                it.inventory.setItemInOffHand(ItemStack(Material.AIR))
            }
        }
        blockingGrace.clear()
        entityLastHit.clear()
    }

    /**
     * Walks from the runtime class up to, but excluding, Object and returns the value of the first
     * declared field whose type's simple name contains any keyword as a substring. Fields of
     * subclasses are checked before superclasses. Returns null when nothing matches.
     */
    private fun findFieldByType(instance: Any, typeNameKeywords: List<String>): Any? {
        var clazz: Class<*>? = instance.javaClass
        while (clazz != null && clazz != Any::class.java) {
            for (f in clazz.declaredFields) {
                if (typeNameKeywords.any { f.type.simpleName.contains(it) }) {
                    f.isAccessible = true
                    return f.get(instance)
                }
            }
            clazz = clazz.superclass
        }
        return null
    }

    /**
     * Follows getHandle, then the connection field, then the network manager field, to reach the
     * Netty channel; any reflection failure or missing link yields null.
     */
    private fun getChannel(player: Player): Channel? {
        return try {
            val serverPlayer = player.javaClass.getMethod("getHandle").invoke(player)
            val connection = findFieldByType(serverPlayer, listOf("ServerGamePacketListenerImpl", "PlayerConnection")) ?: return null
            val networkManager = findFieldByType(connection, listOf("Connection", "NetworkManager")) ?: return null
            findFieldByType(networkManager, listOf("Channel")) as? Channel
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Adds OldPvPPacketInterceptor to the pipeline just before the handler named packet_handler.
     * The name check prevents a second copy. The UUID is recorded only after success, so a player
     * whose channel was not found is retried on the next join.
     */
    private fun injectPlayer(player: Player) {
        if (player.uniqueId in injectedPlayers) return
        try {
            val channel = getChannel(player) ?: return
            val pipeline = channel.pipeline()
            if (pipeline.get("hight_pvp_interceptor") == null) {
                pipeline.addBefore("packet_handler", "hight_pvp_interceptor", OldPvPPacketInterceptor())
            }
            injectedPlayers.add(player.uniqueId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors injectPlayer. The UUID is dropped only when the channel was found, and errors are
     * ignored so that disabling continues for the other players.
     */
    private fun uninjectPlayer(player: Player) {
        if (player.uniqueId !in injectedPlayers) return
        try {
            val channel = getChannel(player) ?: return
            val pipeline = channel.pipeline()
            if (pipeline.get("hight_pvp_interceptor") != null) {
                pipeline.remove("hight_pvp_interceptor")
            }
            injectedPlayers.remove(player.uniqueId)
        } catch (e: Exception) { }
    }

    private fun setupPlayerAttributes(p: Player) {
        // A base of 100 makes the attack cooldown refill almost at once; resetAttackDamage also
        // adds +100 speed on tools.
        p.getAttribute(Attribute.ATTACK_SPEED)?.baseValue = 100.0
        p.getAttribute(Attribute.ENTITY_INTERACTION_RANGE)?.baseValue = 3.0
        p.getAttribute(Attribute.ENTITY_INTERACTION_RANGE)?.baseValue = 3.0
    }

    /**
     * Every join reapplies attributes and the packet hook; injectPlayer returns early for UUIDs
     * that are already recorded.
     */
    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val player = event.player
        setupPlayerAttributes(player)
        injectPlayer(event.player)
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        // Puts the attack speed base back to 4.0 on leave, undoing the 100.0 set in
        // setupPlayerAttributes.
        event.player.getAttribute(Attribute.ATTACK_SPEED)?.baseValue = 4.0
        uninjectPlayer(event.player)
        blockingGrace.remove(event.player)
    }

    /**
     * Undoes openInv: it clears the blaze powder stack from brewing slot 4 or the lapis stack from
     * enchanting slot 1, so the free stacks never leave with the player. It then refreshes the
     * closer's item attributes.
     */
    @EventHandler
    fun onClose(e: InventoryCloseEvent) {
        if (e.inventory.type == InventoryType.BREWING) {
            e.inventory.setItem(4, ItemStack(Material.AIR, 64))
        } else if (e.inventory.type == InventoryType.ENCHANTING) {
            e.inventory.setItem(1, ItemStack(Material.AIR, 64))
        }
        updateItemAttributes(e.player as Player)
    }

    @EventHandler
    fun inventoryMove(e: InventoryClickEvent) {
        val clickedInv = e.clickedInventory

        // Proteção básica de slots
        if (clickedInv != null && clickedInv.type == InventoryType.PLAYER) {
            // Slot 40 of a player inventory is the off hand; blocking clicks there keeps the
            // shield placed by onBlock from being taken or replaced.
            if (e.slot == 40) {
                e.isCancelled = true
                return
            }
        }

        if (clickedInv != null && clickedInv.type == InventoryType.BREWING) {
            val currentItem = e.currentItem
            // The 64 blaze powder put in by openInv cannot be picked up, so the free fuel cannot
            // be taken out.
            if (currentItem?.type == Material.BLAZE_POWDER) {
                e.isCancelled = true
            }
        }

        if (clickedInv != null && clickedInv.type == InventoryType.ENCHANTING) {
            val currentItem = e.currentItem
            // The same protection applies to the free lapis in the enchanting table.
            if (currentItem?.type == Material.LAPIS_LAZULI) {
                e.isCancelled = true
            }
        }

        // --- LÓGICA PARA O NÚMERO (1-9) ---
        // Isso impede que o lápis/pó seja substituído ao apertar o número
        if (e.click == ClickType.NUMBER_KEY) {
            val topInv = e.view.topInventory // Mesa de encantamento ou Suporte de poção
            val bottomInv = e.view.bottomInventory // Inventário do jogador
            
            // Skips clicks that the checks above already cancelled, so a number key over the free
            // lapis or powder does nothing.
            if (clickedInv != null && clickedInv == topInv && (clickedInv.type == InventoryType.ENCHANTING || clickedInv.type == InventoryType.BREWING) && !e.isCancelled) {
                val hotbarSlot = e.hotbarButton
                val hotbarItem = bottomInv.getItem(hotbarSlot)
                val clickedItem = e.currentItem // Item no slot da mesa (ex: lápis)

                // Se o jogador está tentando trocar algo na mesa com algo na hotbar
                if (hotbarItem != null && hotbarItem.type != Material.AIR && clickedItem != null && clickedItem.type != Material.AIR) {
                    e.isCancelled = true
                    
                    // Executa a troca manual de forma segura
                    bottomInv.setItem(hotbarSlot, clickedItem) // Coloca o lápis no slot da hotbar
                    clickedInv.setItem(e.slot, null) // Limpa o slot da mesa
                    
                    // Devolve o item que estava na hotbar para o inventário (procura um slot livre)
                    val leftovers = bottomInv.addItem(hotbarItem)
                    if (leftovers.isNotEmpty()) {
                        val p = e.whoClicked as Player
                        leftovers.values.forEach { item ->
                            p.world.dropItem(p.location, item)
                        }
                    }
                    
                    (e.whoClicked as Player).updateInventory()
                }
            }
        }
    }

    /**
     * Overwrites whatever is in the brewing fuel slot or the enchanting lapis slot with a full
     * stack, so brewing and enchanting need no fuel from the player.
     */
    @EventHandler
    fun openInv(e : InventoryOpenEvent){

        if (e.inventory.type == InventoryType.BREWING) {
            e.inventory.setItem(4, ItemStack(Material.BLAZE_POWDER, 64))
        }
        if (e.inventory.type == InventoryType.ENCHANTING) {
            e.inventory.setItem(1, ItemStack(Material.LAPIS_LAZULI, 64))
        }
        updateItemAttributes(e.player as Player)
    }

    /**
     * The crafted result is passed through resetAttackDamage before it reaches the player, and the
     * whole inventory is then refreshed.
     */
    @EventHandler
    fun craftItem(e : CraftItemEvent){
        val p = e.whoClicked as Player
        e.currentItem = resetAttackDamage(e.currentItem)
        updateItemAttributes(p)
    }

    private fun updateItemAttributes(p: Player){
        p.inventory.contents.forEach { itemStack ->
            if (itemStack != null && itemStack.type != Material.AIR) {
                val typeName = itemStack.type.name
                if (typeName.endsWith("_SWORD")
                    || typeName.endsWith("_AXE")
                    || typeName.endsWith("_PICKAXE")
                    || typeName.endsWith("_SHOVEL")
                    || typeName.endsWith("_HOE")
                    || typeName.endsWith("_HELMET")
                    || typeName.endsWith("_CHESTPLATE")
                    || typeName.endsWith("_LEGGINGS")
                    || typeName.endsWith("_BOOTS")) {

                    val newItemStack = resetAttackDamage(itemStack)

                    itemStack.itemMeta = newItemStack?.itemMeta
                }
            }
        }
    }

    /**
     * Returns the input untouched for null, air, a stack without meta, a stack already carrying a
     * 1_8_damage modifier, or any material missing from the table. Otherwise it replaces every
     * attack damage and attack speed modifier with one main-hand damage bonus from the table and a
     * +100 speed bonus.
     */
    fun resetAttackDamage(i: ItemStack?): ItemStack? {
        if (i == null || i.type == Material.AIR) return i
        val meta = i.itemMeta ?: return i

        if (meta.hasAttributeModifiers()) {
            val attributeModifiers = meta.attributeModifiers
            if (attributeModifiers != null) {
                val damageModifiers = attributeModifiers[Attribute.ATTACK_DAMAGE]
                // This check stops repeated inventory refreshes from rebuilding the modifiers. It
                // looks for the same text used as the key name below.
                if (damageModifiers != null && damageModifiers.any { it.name == "1_8_damage" }) {
                    return i
                }
            }
        }

        // Bonus by tier, with gold equal to wood: a diamond sword gets 6.0, and a stone axe gets
        // 3.0. Wooden and golden shovels get 0.0 but still receive the speed modifier.
        val bonusDamage = when (i.type) {
            Material.WOODEN_SWORD, Material.GOLDEN_SWORD -> 3.0
            Material.STONE_SWORD -> 4.0
            Material.IRON_SWORD -> 5.0
            Material.DIAMOND_SWORD -> 6.0
            Material.NETHERITE_SWORD -> 7.0
            Material.WOODEN_AXE, Material.GOLDEN_AXE -> 2.0
            Material.STONE_AXE -> 3.0
            Material.IRON_AXE -> 4.0
            Material.DIAMOND_AXE -> 5.0
            Material.NETHERITE_AXE -> 6.0
            Material.WOODEN_PICKAXE, Material.GOLDEN_PICKAXE -> 1.0
            Material.STONE_PICKAXE -> 2.0
            Material.IRON_PICKAXE -> 3.0
            Material.DIAMOND_PICKAXE -> 4.0
            Material.NETHERITE_PICKAXE -> 5.0
            Material.WOODEN_SHOVEL, Material.GOLDEN_SHOVEL -> 0.0
            Material.STONE_SHOVEL -> 1.0
            Material.IRON_SHOVEL -> 2.0
            Material.DIAMOND_SHOVEL -> 3.0
            Material.NETHERITE_SHOVEL -> 4.0
            else -> return i
        }

        try {
            // All existing modifiers for both attributes are removed, not only the ones added
            // here, so the two added below are the only ones left.
            meta.removeAttributeModifier(Attribute.ATTACK_DAMAGE)
            meta.removeAttributeModifier(Attribute.ATTACK_SPEED)

            val dmgKey = NamespacedKey(plugin, "1_8_damage")
            val dmgMod = AttributeModifier(dmgKey, bonusDamage, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND)
            meta.addAttributeModifier(Attribute.ATTACK_DAMAGE, dmgMod)

            val spdKey = NamespacedKey(plugin, "1_8_speed")
            val spdMod = AttributeModifier(spdKey, 100.0, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.MAINHAND)
            meta.addAttributeModifier(Attribute.ATTACK_SPEED, spdMod)

            // Changes reach the stack only when the meta is set back here, so a failure above
            // leaves the item as it was.
            i.itemMeta = meta
        } catch (e: Exception) {
        }

        return i
    }

    /**
     * Cancelling the event stops the vanilla apple effects, and it also stops the item from being
     * consumed, so the effect helpers remove one apple themselves.
     */
    @EventHandler
    fun onEat(e: PlayerItemConsumeEvent) {
        val p = e.player
        if (e.item.type == Material.GOLDEN_APPLE) {
            e.isCancelled = true
            gappleEffect(p, e.item)
        } else if (e.item.type == Material.ENCHANTED_GOLDEN_APPLE) {
            e.isCancelled = true
            godEffect(p, e.item)
        }
    }

    @EventHandler
    fun onSwapHandItems(event: org.bukkit.event.player.PlayerSwapHandItemsEvent) {
        // Every hand-swap key press is cancelled; together with the slot-40 guard in
        // inventoryMove, this keeps the off hand under this object's control.
        event.isCancelled = true
    }

    private fun gappleEffect(p: Player, eaten: ItemStack) {
        val itemToRemove = eaten.clone()
        // A copy with amount 1 makes removeItem take exactly one matching apple from the
        // inventory.
        itemToRemove.amount = 1
        p.inventory.removeItem(itemToRemove)
        p.updateInventory() 
        // Adds 4 food, capped at 20: at 18 the result is 20, not 22.
        p.foodLevel = minOf(p.foodLevel + 4, 20)
        // Existing effects are removed first, so the player always ends up with exactly these
        // durations and levels. Durations are in ticks: 2400 is two minutes, and 100 is five
        // seconds, both at amplifier 0.
        p.removePotionEffect(org.bukkit.potion.PotionEffectType.ABSORPTION)
        p.removePotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION)
        p.addPotionEffect(org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.ABSORPTION, 2400, 0))
        p.addPotionEffect(org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION, 100, 0))
    }

    private fun godEffect(p: Player, eaten: ItemStack) {
        val itemToRemove = eaten.clone()
        itemToRemove.amount = 1
        p.inventory.removeItem(itemToRemove)
        p.updateInventory()
        p.foodLevel = minOf(p.foodLevel + 4, 20)
        p.removePotionEffect(org.bukkit.potion.PotionEffectType.RESISTANCE)
        p.removePotionEffect(org.bukkit.potion.PotionEffectType.FIRE_RESISTANCE)
        p.removePotionEffect(org.bukkit.potion.PotionEffectType.ABSORPTION)
        p.removePotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION)
        p.addPotionEffect(org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.ABSORPTION, 2400, 0))
        // Amplifier 4 is Regeneration V for 600 ticks; resistance and fire resistance last 6000
        // ticks.
        p.addPotionEffect(org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.REGENERATION, 600, 4))
        p.addPotionEffect(org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.RESISTANCE, 6000, 0))
        p.addPotionEffect(org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.FIRE_RESISTANCE, 6000, 0))
    }

    @EventHandler
    fun onBlock(e: PlayerInteractEvent) {
        // This handler and onPearlInteract both receive the same right-click event; neither one
        // cancels it.
        if ((e.action == Action.RIGHT_CLICK_AIR || e.action == Action.RIGHT_CLICK_BLOCK)) {
            if (e.player.inventory.itemInMainHand.type.name.endsWith("_SWORD")) {
                val p = e.player
                // If a shield is already in the off hand, only the grace counter is reset.
                if (p.inventory.itemInOffHand.type == Material.SHIELD) {
                    blockingGrace[p] = 0
                    return
                }

                val offHandItem = p.inventory.itemInOffHand
                if (offHandItem.type != Material.AIR && offHandItem.type != Material.SHIELD) {
                    // The current off-hand item is moved into the inventory when a free slot
                    // exists, and dropped with a chat notice otherwise.
                    if (p.inventory.firstEmpty() != -1) {
                         p.inventory.addItem(offHandItem.clone())
                    } else {
                        p.world.dropItem(p.location, offHandItem.clone())
                        p.sendMessage("§cVocê dropou o item da mão secundária para bloquear com a espada!")
                    }
                }

                // A new shield always replaces the off hand here; onDisable clears it again.
                p.inventory.setItemInOffHand(ItemStack(Material.SHIELD))
                p.updateInventory()
                blockingGrace[p] = 0
            }
        }
    }

    @EventHandler
    fun onPearlInteract(e: PlayerInteractEvent) {
        if (e.action == Action.RIGHT_CLICK_AIR || e.action == Action.RIGHT_CLICK_BLOCK) {
            val item = e.player.inventory.itemInMainHand
            val offItem = e.player.inventory.itemInOffHand
            
            // A pearl in either hand schedules the task one tick later, with the event passed
            // along.
            if (item.type == Material.ENDER_PEARL || offItem.type == Material.ENDER_PEARL) {
                OldPvPInteractPearlCooldownTask(e).runTaskLater(plugin, 1L)
            }
        }
    }

    @EventHandler
    fun onProjectileLaunch(e: ProjectileLaunchEvent) {
        val projectile = e.entity
        val shooter = projectile.shooter
        
        if (shooter is Player) {
            if (projectile.type == EntityType.ENDER_PEARL) {
                // Runs alongside the per-click task from onPearlInteract and receives only the
                // shooter.
                OldPvPLaunchPearlCooldownTask(shooter).runTaskLater(plugin, 1L)
                
                // Corrige herança de velocidade do jogador (Sprint Jump)
                val projectileVelocity = projectile.velocity
                val playerVelocity = shooter.velocity
                // Removes the shooter's own motion from the throw. Example: a projectile at (1.5,
                // 0.2, 0) thrown by a player moving at (0.28, 0, 0) ends at (1.22, 0.2, 0).
                projectile.velocity = projectileVelocity.subtract(playerVelocity)
                
                // Ajusta a origem para parecer vindo da mão
                val yaw = Math.toRadians(shooter.location.yaw.toDouble())
                // With Bukkit yaw, 0 faces +Z. At yaw 0 the offset is x -0.16, and at yaw 90 it is
                // z -0.16; both point 0.16 blocks to the shooter's right, lowered by 0.2.
                val xOffset = -cos(yaw) * 0.16
                val yOffset = -0.2
                val zOffset = -sin(yaw) * 0.16
                val newLoc = projectile.location.add(xOffset, yOffset, zOffset)
                projectile.teleport(newLoc)
                
            } else if (projectile.type == EntityType.SNOWBALL || projectile.type == EntityType.EGG) {
                // Aplica o mesmo para projéteis de arremesso
                val projectileVelocity = projectile.velocity
                val playerVelocity = shooter.velocity
                projectile.velocity = projectileVelocity.subtract(playerVelocity)
                
                val yaw = Math.toRadians(shooter.location.yaw.toDouble())
                val xOffset = -cos(yaw) * 0.16
                val yOffset = -0.2
                val zOffset = -sin(yaw) * 0.16
                val newLoc = projectile.location.add(xOffset, yOffset, zOffset)
                projectile.teleport(newLoc)
            }
        }
    }

    /**
     * Acts only in the sword-plus-shield state set by onBlock. It ray-traces 3 blocks from the
     * eyes with a 0.5 margin, ignores the player and non-living entities, and attacks the first
     * hit.
     */
    private fun forceAttackWhileBlocking(p: Player) {
        if (p.inventory.itemInMainHand.type.name.endsWith("_SWORD") &&
            p.inventory.itemInOffHand.type == Material.SHIELD
        ) {
            val result = p.world.rayTraceEntities(
                p.eyeLocation,
                p.eyeLocation.direction,
                3.0,
                0.5
            ) { it != p && it is LivingEntity }

            val target = result?.hitEntity as? LivingEntity ?: return

            val now = System.currentTimeMillis()
            
            // Intervalo mínimo de 500ms entre ataques forçados no mesmo alvo
            if (now - (entityLastHit[target.entityId] ?: 0L) < 500L) return

            p.attack(target)
            entityLastHit[target.entityId] = now
        }
    }

    /**
     * One left click can raise both a swing and an interact event; the 500 ms window in
     * forceAttackWhileBlocking keeps the second call from attacking again.
     */
    @EventHandler(priority = EventPriority.HIGH)
    fun onSwing(e: PlayerAnimationEvent) {
        if (e.animationType != PlayerAnimationType.ARM_SWING) return
        forceAttackWhileBlocking(e.player)
    }

    @EventHandler(priority = EventPriority.HIGH)
    fun onLeftClickSword(e: PlayerInteractEvent) {
        if (e.action != Action.LEFT_CLICK_AIR && e.action != Action.LEFT_CLICK_BLOCK) return
        forceAttackWhileBlocking(e.player)
    }

    /**
     * Cancels every sweep-attack damage event, so only the directly struck entity is hurt.
     */
    @EventHandler
    fun onSweepAttack(e: org.bukkit.event.entity.EntityDamageByEntityEvent) {
        if (e.cause == org.bukkit.event.entity.EntityDamageEvent.DamageCause.ENTITY_SWEEP_ATTACK) {
            e.isCancelled = true
        }
    }

    /**
     * LOWEST priority makes this run before other handlers. With a maximum of 20, the threshold is
     * 10.0: a hit at 15 remaining ticks is cancelled, while one at 10 goes through. The knockback
     * handler ignores cancelled events, so blocked hits also get no custom knockback.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    fun onHitSpamFix(e: org.bukkit.event.entity.EntityDamageByEntityEvent) {
        val victim = e.entity as? LivingEntity ?: return
        if (victim.noDamageTicks > victim.maximumNoDamageTicks / 2.0f) {
            e.isCancelled = true
        }
    }

    @EventHandler(
        priority = EventPriority.HIGHEST, 
        ignoreCancelled = true
    )
    fun onEntityKnockback(e: org.bukkit.event.entity.EntityDamageByEntityEvent) {
        val victim = e.entity as? LivingEntity ?: return
        val attacker = e.damager

        // Se a vítima ainda está protegida contra dano, não deve receber knockback.
        if (victim.noDamageTicks > victim.maximumNoDamageTicks / 2.0f) {
            return
        }

        if (attacker is Player) {
            if (attacker.isSprinting) {
                // A sprinting attacker schedules OldPvPRestoreSprintTask for the next tick.
                OldPvPRestoreSprintTask(attacker).runTaskLater(plugin, 1L)
            }
        } else if (attacker is EnderPearl) {
            return
        }

        val kbResist = victim.getAttribute(Attribute.KNOCKBACK_RESISTANCE)?.value ?: 0.0
        
        // Aplica KB Customizado apenas se não for resistente
        if (Math.random() >= kbResist) {
            var dx = attacker.location.x - victim.location.x
            var dz = attacker.location.z - victim.location.z

            // Evita divisão por zero
            while (dx * dx + dz * dz < 0.0001) {
                dx = (Math.random() - Math.random()) * 0.01
                dz = (Math.random() - Math.random()) * 0.01
            }

            val distance = sqrt(dx * dx + dz * dz)

            // "Força" do KB
            val strength = 0.4

            val currentVel = victim.velocity
            val motX = currentVel.x / 2.0
            val motY = currentVel.y / 2.0
            val motZ = currentVel.z / 2.0

            // Halves the current velocity and pushes the victim away from the attacker. Example: a
            // victim at rest with the attacker 3 blocks toward +X gives X -0.4, Y 0.4 and Z 0.
            var finalMotX = motX - ((dx / distance) * strength)
            val finalMotY = motY + strength
            var finalMotZ = motZ - ((dz / distance) * strength)

            // Limitador de altura para evitar kb vertical absurdo
            val maxHeight = 0.4000000059604645
            // Caps upward motion: a rising Y of 0.2 halves to 0.1, plus 0.4 makes 0.5, which is
            // clamped; a falling -0.08 gives 0.36, which is left as is.
            val finalMotYClamped = if (finalMotY > maxHeight) maxHeight else finalMotY

            val finalVelocity = Vector(finalMotX, finalMotYClamped, finalMotZ)

            // The computed vector is handed to OldPvPKnockbackTask one tick after the damage
            // event.
            OldPvPKnockbackTask(victim, finalVelocity).runTaskLater(plugin, 1L)
        }
    }
}
