/*
 * Filters spawnfirework messages from Redis before handing their payload to SpawnFireworkListener.
 */
package org.telreria.core.listeners.redis

import org.telreria.core.commons.database.redis.RedisUtils
import redis.clients.jedis.JedisPubSub

class SpawnFireworkPubSub(
    private val channel: String,
    private val listener: SpawnFireworkListener
): JedisPubSub() {
    override fun onMessage(ch: String, msg: String) {
        if(ch != channel) return

        // Messages take the form senderId|payload, and the publishing server skips its own. A
        // message with no bar yields the whole text as both the id and the payload.
        val senderId = msg.substringBefore('|')

        if(senderId == RedisUtils.executionId) return

        val actualMessage = msg.substringAfter('|')

        listener.spawnFirework(actualMessage)
    }
}
