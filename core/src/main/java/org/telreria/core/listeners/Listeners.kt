package org.telreria.core.listeners

import org.bukkit.event.Listener
import org.telreria.core.Main
import org.telreria.core.listeners.entity.HologramListener
import org.telreria.core.listeners.entity.NPCListener
import org.telreria.core.listeners.player.PlayerInteractListener
import org.telreria.core.listeners.player.PlayerJoinListener
import org.telreria.core.listeners.player.PlayerMenuListener
import org.telreria.core.listeners.player.PlayerQuitListener

/**
 * Responsável por centralizar o registro de todos os listeners do plugin.
 */
object Listeners {

    /**
     * Registra todos os listeners de eventos.
     */
    fun registerAll() {
        // Each call creates new instances. LevelRewardsManager registers itself in its own init
        // and is not listed here.
        register(
            PlayerJoinListener(),
            HologramListener(),
            NPCListener(),
            PlayerMenuListener(),
            PlayerInteractListener(),
            PlayerQuitListener()
        )
    }

    /**
     * Registra os listeners informados no PluginManager.
     *
     * @param listeners Lista de listeners a serem registrados.
     */
    private fun register(vararg listeners: Listener) {
        // All listeners are registered under the Main instance, so they are unregistered with it.
        val pluginManager = Main.instance.server.pluginManager
        val plugin = Main.instance
        listeners.forEach { listener ->
            pluginManager.registerEvents(listener, plugin)
        }
    }
}
