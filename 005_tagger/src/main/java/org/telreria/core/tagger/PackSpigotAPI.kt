package org.telreria.core.tagger

import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin
import org.telreria.core.commons.tagger.ResourceRegistry

/**
 * API pública principal do tagger.
 * Utiliza Reflection para consultar o ViaVersion sem depender dele em tempo de compilação.
 */
object PackSpigotAPI {

    fun init(plugin: Plugin) {
        // Carrega o registro de recursos do plugin que está chamando
        ResourceRegistry.loadResources(plugin.javaClass)
    }

    // =========================================================================
    // VIAVERSION REFLECTION
    // =========================================================================
    fun isSupported(player: Player): Boolean {
        try {
            val viaClazz = Class.forName("com.viaversion.viaversion.api.Via")
            val api = viaClazz.getMethod("getAPI").invoke(null)
            val version = api.javaClass.getMethod("getPlayerVersion", UUID::class.java).invoke(api, player.uniqueId) as Int
            return version >= 735
        } catch (e: Exception) {
            try {
                // Pacote antigo do ViaVersion
                val viaClazz = Class.forName("us.myles.ViaVersion.api.Via")
                val api = viaClazz.getMethod("getAPI").invoke(null)
                val version = api.javaClass.getMethod("getPlayerVersion", UUID::class.java).invoke(api, player.uniqueId) as Int
                return version >= 735
            } catch (e2: Exception) { return false }
        }
    }

    // =========================================================================
    // API DE TAGS DE CHAT
    // =========================================================================
    fun getTag(imageName: String): String = ResourceRegistry.getTagUnicode(imageName) ?: ""

    // =========================================================================
    // API DE ITENS 3D
    // =========================================================================

    /**
     * Cria um ItemStack com CustomModelData.
     */
    fun getModelItem(modelName: String): ItemStack? {
        val modelId = ResourceRegistry.getModelId(modelName) ?: return null

        val item = ItemStack(Material.STICK)
        val meta = item.itemMeta ?: return item

        try {
            // Em 1.14+, setamos o CustomModelData real
            meta.setCustomModelData(modelId)
        } catch (e: NoSuchMethodError) {
            Bukkit.getLogger().warning("[Hight] O servidor precisa ser 1.14+ para exibir modelos 3D!")
        }

        item.itemMeta = meta
        return item
    }

    /**
     * Dá o item 3D pro player
     */
    fun giveModel(player: Player, modelName: String) {
        val item = getModelItem(modelName) ?: return
        player.inventory.addItem(item)
    }

    /**
     * Spawna o modelo 3D no mundo (ArmorStand Marker)
     */
    fun spawnModelInWorld(location: Location, modelName: String): ArmorStand? {
        val item = getModelItem(modelName) ?: return null

        val stand = location.world?.spawnEntity(location, EntityType.ARMOR_STAND) as? ArmorStand ?: return null

        stand.isVisible = false
        stand.setGravity(false)
        stand.isMarker = true
        stand.isInvulnerable = true

        // Equipa o item no capacete
        stand.equipment?.helmet = item
        return stand
    }
}
