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

object PackSpigotAPI {

    fun init(plugin: Plugin) {
        val classe: Class<out Plugin> = plugin.javaClass
        ResourceRegistry.loadResources(classe)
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
        return ResourceRegistry.getTagUnicode(imageName) ?: ""
    }

    fun getModelItem(modelName: String): ItemStack? {
        val modelId = ResourceRegistry.getModelId(modelName) ?: return null
        val item = ItemStack(Material.NETHER_STAR)
        val meta = item.itemMeta ?: return item

        try {
            val customModel = meta.customModelDataComponent
            customModel.floats = listOf(modelId.toFloat())
            meta.setCustomModelDataComponent(customModel)
        } catch (e: Throwable) {
            @Suppress("DEPRECATION")
            meta.setCustomModelData(modelId)
        }

        item.itemMeta = meta
        return item
    }

    fun giveModel(player: Player, modelName: String) {
        val item = getModelItem(modelName) ?: return
        player.inventory.addItem(item)
    }

    fun spawnModelInWorld(location: Location, modelName: String): ArmorStand? {
        val item = getModelItem(modelName) ?: return null
        val stand = location.world?.spawnEntity(location, EntityType.ARMOR_STAND) as? ArmorStand ?: return null
        stand.setVisible(false)
        stand.setGravity(false)
        stand.setMarker(true)
        stand.setInvulnerable(true)
        stand.equipment?.helmet = item
        return stand
    }
}
