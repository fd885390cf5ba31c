/*
 * Launches a VIP firework for a player when a spawnfirework message arrives over Redis, but only
 * on servers that have a world named Lobby. Creating an instance starts a daemon thread that runs
 * SpawnFireworkSubscription, and that subscription passes each accepted message to spawnFirework.
 */
package org.telreria.core.listeners.redis

import java.util.UUID
import kotlin.concurrent.thread
import org.bukkit.Bukkit
import org.telreria.core.Main
import org.telreria.core.utils.spawnVipFirework

class SpawnFireworkListener {

    init {
        val instanceName = "redis_principal"
        val channel = "spawnfirework"

        thread(
            start = true,
            isDaemon = true,
            name = "Redis-Sub-$channel",
            block = SpawnFireworkSubscription(instanceName, channel, this)
        )
    }

    fun spawnFirework(message: String) {
        try {
            // The expected form is uuid:vip. A missing part or a malformed UUID throws, and the
            // error is only printed.
            val infos = message.split(":")
            val uuid = UUID.fromString(infos[0])
            val vip = infos[1]

            // The player lookup and the world check run on the subscriber thread. Only the
            // firework itself is scheduled on the main thread.
            val player = Bukkit.getPlayer(uuid) ?: return
            // verify if instance are in Lobby
            if(Bukkit.getWorld("Lobby") == null) return

            Bukkit.getScheduler().runTask(Main.instance, Runnable {
                spawnVipFirework(player, vip)
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
