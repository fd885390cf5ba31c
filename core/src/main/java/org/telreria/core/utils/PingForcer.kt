/*
 * Schedules a repeating asynchronous PING on the redis_principal pool; onEnable starts it,
 * onDisable cancels it, and onLoad only logs.
 */
package org.telreria.core.utils

import org.bukkit.scheduler.BukkitTask
import org.telreria.core.Main
import org.telreria.core.commons.Logger
import org.telreria.core.commons.database.DatabaseInstances

/**
 * Força um PING periódico no Redis principal, para a conexão não cair por inatividade.
 */
class PingForcer(private val plugin: Main) {
    private var task: BukkitTask? = null

    fun onLoad() {
        Logger.info("Ping do Redis forçado a cada 30 segundos.")
    }

    fun onEnable() {
        // 600 ticks at 20 per second give 30 seconds, used both as the first delay and as the
        // period.
        task = plugin.server.scheduler.runTaskTimerAsynchronously(plugin, Runnable {
            try {
                // use hands the borrowed connection back even when ping throws.
                DatabaseInstances.getRedisPool("redis_principal").resource.use { it.ping() }
            } catch (e: Exception) {
                Logger.error("Falha no ping do Redis.", e)
            }
        }, 600L, 600L)
    }

    fun onDisable() {
        // Does nothing if onEnable never ran.
        task?.cancel()
    }
}
