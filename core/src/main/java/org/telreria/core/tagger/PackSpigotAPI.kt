/*
 * Singleton entry point for resource-pack content. init must run first: it stores the plugin and
 * loads the ResourceRegistry that every lookup reads. Model names or game/path pairs become
 * registry ids, which are written as custom model data onto an item. Spawning puts that item on
 * the head of a hidden marker armor stand, and executeAnimation passes such a stand to
 * BbModelAnimator.
 */
package org.telreria.core.tagger

import java.util.UUID

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.telreria.core.commons.tagger.ResourceRegistry
import org.telreria.core.utils.BbModelAnimator

object PackSpigotAPI {
    // Material base para los items con CustomModelData
    val BASE_MATERIAL = Material.PAPER
    /**
     * Set only by init. executeAnimation reads it, and before init that read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pluginInstance: Plugin

    fun init(plugin: Plugin) {
        pluginInstance = plugin
        ResourceRegistry.loadResources(plugin.javaClass)
    }

    // Asks ViaVersion (new package first, then the legacy one) whether the client protocol is 735 or newer
    fun isSupported(player: Player): Boolean {
        return try {
            val viaClazz = Class.forName("com.viaversion.viaversion.api.Via")
            val getAPI = viaClazz.getMethod("getAPI")
            val api = getAPI.invoke(null)
            val apiInterfaceClazz = Class.forName("com.viaversion.viaversion.api.ViaAPI")
            val getPlayerVersion = apiInterfaceClazz.getMethod("getPlayerVersion", UUID::class.java)
            val version = getPlayerVersion.invoke(api, player.uniqueId) as Int
            version >= 735
        } catch (_: Throwable) {
            try {
                val viaClazz = Class.forName("us.myles.ViaVersion.api.Via")
                val getAPI = viaClazz.getMethod("getAPI")
                val api = getAPI.invoke(null)
                val apiInterfaceClazz = Class.forName("us.myles.ViaVersion.api.ViaAPI")
                val getPlayerVersion = apiInterfaceClazz.getMethod("getPlayerVersion", UUID::class.java)
                val version = getPlayerVersion.invoke(api, player.uniqueId) as Int
                version >= 735
            } catch (_: Throwable) {
                false
            }
        }
    }

    fun getTag(imageName: String): String {
        // Unknown image names yield an empty string rather than null, so callers can concatenate
        // the result directly.
        return ResourceRegistry.getTagUnicode(imageName) ?: ""
    }

    fun getModelItem(modelName: String): ItemStack? {
        // Returns null when the registry has no id for the name, so callers can stop early.
        val modelId = ResourceRegistry.getModelId(modelName) ?: return null
        val item = ItemStack(Material.NETHER_STAR)
        // Without meta, the plain item is returned with no model data.
        val meta = item.itemMeta ?: return item

        // Tries the component API first, storing the id as a one-element float list (id 12 becomes
        // [12.0]). Any Throwable, such as a missing method on older servers, falls back to the
        // integer setter.
        try {
            val customModel = meta.customModelDataComponent
            customModel.floats = listOf(modelId.toFloat())
            meta.setCustomModelDataComponent(customModel)
        } catch (e: Throwable) {
            @Suppress("DEPRECATION")
            meta.setCustomModelData(modelId)
        }

        // The edited meta only reaches the item once it is set back here.
        item.itemMeta = meta
        return item
    }

    fun giveModel(player: Player, modelName: String) {
        val item = getModelItem(modelName) ?: return
        player.inventory.addItem(item)
    }

    fun spawnModelInWorld(location: Location, modelName: String): ArmorStand? {
        val item = getModelItem(modelName) ?: return null
        // Returns null when the location has no world or the spawned entity is not an ArmorStand.
        val stand = location.world?.spawnEntity(location, EntityType.ARMOR_STAND) as? ArmorStand ?: return null
        // Hidden, gravity-free, marker and invulnerable, so only the helmet model shows and the
        // stand stays in place.
        stand.setVisible(false)
        stand.setGravity(false)
        stand.setMarker(true)
        stand.setInvulnerable(true)
        stand.equipment?.helmet = item
        return stand
    }

    /**
     * Same as the single-name overload, but the id is looked up by game and path and the item uses
     * BASE_MATERIAL.
     */
    fun getModelItem(game: String, modelPath: String): ItemStack? {
        val modelId = ResourceRegistry.getModelId(game, modelPath) ?: return null

        val item = ItemStack(BASE_MATERIAL)
        val meta = item.itemMeta ?: return item

        // CustomModelData mediante componentes, si la versión del servidor los soporta
        try {
            val cmdComp = meta.customModelDataComponent
            cmdComp.floats = listOf(modelId.toFloat())
            meta.setCustomModelDataComponent(cmdComp)
        } catch(e: Throwable) {
            // Fallback para servidores sin componentes
            @Suppress("DEPRECATION")
            meta.setCustomModelData(modelId)
        }

        item.setItemMeta(meta)
        return item
    }

    fun giveModel(player: Player, game: String, modelPath: String) {
        val item = getModelItem(game, modelPath) ?: return
        player.inventory.addItem(item)
    }

    fun spawnModelInWorld(location: Location, game: String, modelPath: String): ArmorStand? {
        val item = getModelItem(game, modelPath) ?: return null
        val stand = location.world?.spawnEntity(location, EntityType.ARMOR_STAND) as? ArmorStand ?: return null

        stand.apply {
            isVisible = false
            setGravity(false)
            isMarker = true
            isInvulnerable = true
            equipment?.helmet = item
        }
        return stand
    }

    /**
     * Spawns a fresh stand on every call. Nothing here removes it, so any cleanup is left to the
     * animator or the caller.
     */
    fun executeAnimation(game: String, modelPath: String, animationName: String, location: Location) {
        val stand = spawnModelInWorld(location, game, modelPath) ?: return

        BbModelAnimator.playAnimation(pluginInstance, stand, game, modelPath, animationName)
    }
}
