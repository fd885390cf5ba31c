package org.telreria.core

import org.bukkit.craftbukkit.entity.CraftPlayer
import org.junit.jupiter.api.Assertions.assertTrue
import org.telreria.stubs.Host

/** Waits tick by tick until [done] holds; fails after [max] ticks. */
fun Host.tickUntil(max: Int = 200, done: () -> Boolean) {
    repeat(max) { if (done()) return; waitTicks(1) }
    // A last check after the final wait, so a condition met on the last tick still passes.
    assertTrue(done(), "not reached in $max ticks")
}

/** The packets of that type the player's client received. */
inline fun <reified T> CraftPlayer.received(): List<T> = receivedPackets.filterIsInstance<T>()
