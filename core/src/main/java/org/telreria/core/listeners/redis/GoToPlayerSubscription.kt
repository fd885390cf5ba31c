/*
 * Serves as the body of the gotoplayer subscriber thread. It keeps one blocking Redis subscription
 * open on the channel and subscribes again after failures.
 */
package org.telreria.core.listeners.redis

import org.telreria.core.commons.Logger
import org.telreria.core.commons.database.DatabaseInstances

class GoToPlayerSubscription(
    private val instanceName: String,
    private val channel: String,
    private val listener: GoToPlayerListener
): () -> Unit {
    override fun invoke() {
        try {
            val pool = DatabaseInstances.getRedisPool(instanceName)

            // subscribe blocks until the connection fails. The loop then borrows a new connection
            // and stops only once the pool is closed.
            while (!pool.isClosed) try {
                pool.resource.use { jedis ->
                    jedis.subscribe(GoToPlayerPubSub(channel, listener), channel)
                }
            } catch (e: Exception) {
                Logger.info("Erro no PubSub do canal $channel: ${e.message}")
                // The one-second pause keeps an unreachable Redis from being retried in a tight
                // loop.
                Thread.sleep(1000)
            }
        } catch (e: Exception) {
            // This is reached if the pool lookup fails or the retry sleep is interrupted. The
            // thread then ends and does not retry.
            Logger.info("Erro no PubSub do canal $channel: ${e.message}")
        }
    }

}
