/*
 * Snapshot of a server's online state and player counts; latency defaults to -1.
 */
package org.telreria.core.commons.utils

data class ServerStatus(
    val online: Boolean,
    val players: Int = 0,
    val maxPlayers: Int = 0,
    val latency: Long = -1
)
