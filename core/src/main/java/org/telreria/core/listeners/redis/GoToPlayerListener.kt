/*
 * Teleports one player to another when a gotoplayer message arrives over Redis. Creating an
 * instance starts a daemon thread that runs GoToPlayerSubscription, and that subscription passes
 * each accepted message to teleportToPlayer.
 */
package org.telreria.core.listeners.redis

import java.util.UUID
import kotlin.concurrent.thread
import org.bukkit.Bukkit
import org.telreria.core.Main

class GoToPlayerListener {

    init {
        val instanceName = "redis_principal"
        val channel = "gotoplayer"

        thread(
            start = true,
            isDaemon = true,
            name = "Redis-Sub-$channel",
            block = GoToPlayerSubscription(instanceName, channel, this)
        )
    }

    fun teleportToPlayer(message: String) {
        try {
            // The expected form is targetUuid:playerUuid. A missing part or a malformed UUID
            // throws, and the error is only printed.
            val infos = message.split(":")
            val targetUuid = UUID.fromString(infos[0])
            val playerUuid = UUID.fromString(infos[1])

            // After 20 ticks on the main thread, nothing happens if either player is not on this
            // server by then.
            Bukkit.getScheduler().runTaskLater(Main.instance, Runnable {
                val target = Bukkit.getPlayer(targetUuid) ?: return@Runnable
                val player = Bukkit.getPlayer(playerUuid) ?: return@Runnable
                player.teleport(target.location)
            }, 20L)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
