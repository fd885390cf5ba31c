package org.telreria.core.tagger

import java.util.UUID

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.util.EulerAngle
import org.telreria.core.commons.tagger.ResourceRegistry

object PackSpigotAPI {

    private lateinit var pluginInstance: Plugin

    fun init(plugin: Plugin) {
        pluginInstance = plugin
        ResourceRegistry.loadResources(plugin.javaClass)
    }

    fun isSupported(player: Player): Boolean {
        return try {
            val vaClazz = Class.forName("com.viaversion.viaversion.api.Via")
            val api = vaClazz.getMethod("getAPI").invoke(null)

            val versionMethod = Class.forName("com.viaversion.viaversion.api.ViaAPI")
                .getMethod("getPlayerVersion", UUID::class.java)

            val version = versionMethod.invoke(api, player.uniqueId) as Int
            version >= 735
        } catch (_: Throwable) {
            try {
                val vaClazz = Class.forName("us.myles.ViaVersion.api.Via")
                val api = vaClazz.getMethod("getAPI").invoke(null)

                val versionMethod = Class.forName("us.myles.ViaVersion.api.ViaAPI")
                    .getMethod("getPlayerVersion", UUID::class.java)

                val version = versionMethod.invoke(api, player.uniqueId) as Int
                version >= 735
            } catch (_: Throwable) {
                false
            }
        }
    }

    fun getTag(imageName: String): String = ResourceRegistry.getTagUnicode(imageName) ?: ""

    fun getModelItem(game: String, modelPath: String): ItemStack? {
        val modelId = ResourceRegistry.getModelId(game, modelPath) ?: return null
        val item = ItemStack(Material.NETHER_STAR)
        val meta = item.itemMeta ?: return item

        try {
            // Modern Spigot
            val customModel = meta.customModelDataComponent
            customModel.setFloats(listOf(modelId.toFloat()))
            meta.setCustomModelDataComponent(customModel)
        } catch (_: Throwable) {
            // Legacy Spigot
            meta.setCustomModelData(modelId)
        }

        item.itemMeta = meta
        return item
    }

    fun giveModel(player: Player, game: String, modelPath: String) {
        val item = getModelItem(game, modelPath) ?: return
        player.inventory.addItem(item)
    }

    fun spawnModelInWorld(location: Location, game: String, modelPath: String): ArmorStand? {
        val item = getModelItem(game, modelPath) ?: return null
        val stand = location.world?.spawnEntity(location, EntityType.ARMOR_STAND) as? ArmorStand ?: return null

        stand.isVisible = false
        stand.setGravity(false)
        stand.isMarker = true
        stand.isInvulnerable = true
        stand.equipment?.helmet = item

        return stand
    }

    // Executa a animação (rotação simples do pose da cabeça do modelo)
    fun executeAnimation(game: String, modelPath: String, animationName: String, location: Location) {
        val entity = spawnModelInWorld(location, game, modelPath) ?: return

        // Logica simples de rotação para simular animação
        object : BukkitRunnable() {
            var tick = 0
            val maxTicks = 60 // 3 segundos

            override fun run() {
                if (tick >= maxTicks || entity.isDead) {
                    entity.remove()
                    cancel()
                    return
                }
                // Exemplo de animação: rotação suave
                val rot = entity.headPose
                entity.headPose = EulerAngle(rot.x, rot.y + 0.1, rot.z)
                tick++
            }
        }.runTaskTimer(pluginInstance, 0L, 1L)
    }
}
