package org.telreria.core

import com.github.retrooper.packetevents.wrapper.play.server.WrapperPlayServerTeams
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.telreria.stubs.Host

/** The player joins, then waits for the join's last step: the player's name tag reaching the player. */
internal fun Host.joined(name: String): CraftPlayer {
    val player = join(name)
    // Polls up to 1000 times every 10 ms, about 10 seconds.
    repeat(1000) {
        if (player.receivedPackets.any { it is WrapperPlayServerTeams && name in it.players() }) return player
        Thread.sleep(10)
    }
    error("$name did not finish joining")
}
