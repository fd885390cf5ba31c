package org.telreria.core.commons.database.redis

import com.google.gson.Gson
import java.util.UUID
import kotlin.concurrent.thread
import org.telreria.core.commons.Logger
import org.telreria.core.commons.database.DatabaseInstances
import redis.clients.jedis.JedisPubSub

/**
 * Messages are sent as "executionId|payload". Subscribers split at the first '|', so the payload
 * itself may contain '|'.
 */
object RedisUtils {

    // --- MECANISMO DE IDENTIFICAÇÃO DE INSTÂNCIA ---
    // Gera um ID único (UUID) que é gerado UMA VEZ quando a classe é carregada.
    // Isso nos permite saber "quem enviou a mensagem".
    @PublishedApi
    internal val executionId: String = UUID.randomUUID().toString()

    // Instância global do Gson (thread-safe) para converter objetos
    @PublishedApi
    internal val gson = Gson()

    // --- CACHE ---

    fun setCache(instanceName: String, key: String, value: String, expireSeconds: Long) {
        // SETEX replaces any existing value and resets the expiry to expireSeconds.
        DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->
            jedis.setex(key, expireSeconds, value)
        }
    }

    fun getCache(instanceName: String, key: String): String? {
        // Returns null when the key is missing or has expired.
        return DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->
            jedis.get(key)
        }
    }

    // --- PUB / SUB GENÉRICO ---

    /**
     * Publica uma mensagem no canal Redis.
     * O objeto é automaticamente convertido para JSON (Gson).
     * O ID de execução é incluído para evitar que o próprio servidor receba sua mensagem.
     */
    inline fun <reified T> publish(instanceName: String, channel: String, message: T) {
        DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->

            // Se for String, não faz JSON. Se for objeto, faz JSON.
            val messageString = if (message is String) message else gson.toJson(message)

            // Formato: "ID_DE_EXECUCAO|MENSAGEM"
            jedis.publish(channel, "$executionId|$messageString")
        }
    }

    inline fun <reified T> subscribe(
        instanceName: String,
        channel: String,
        crossinline onMessage: (T) -> Unit
    ) {
        // Each call starts its own daemon thread, which blocks inside subscribe and does not keep
        // the JVM alive.
        thread(isDaemon = true, name = "Redis-Sub-$channel") {
            try {
                val pool = DatabaseInstances.getRedisPool(instanceName)
                // Whenever the subscription ends, it subscribes again until the pool is closed.
                // After an exception it first logs and waits one second.
                while (!pool.isClosed) try {
                    pool.resource.use { jedis ->
                        val sub = object : JedisPubSub() {

                            override fun onMessage(ch: String, msg: String) {
                                if (ch != channel) return

                                // If the message has no '|', both substrings return the whole
                                // text.
                                val senderId = msg.substringBefore('|')

                                // Ignora mensagens publicadas por esta mesma execução
                                if (senderId == executionId) return

                                val actualMessage = msg.substringAfter('|')
                                // Strings pass through unchanged, and other types are parsed with
                                // Gson. A parse failure is logged and drops only that message.
                                val finalMessage: T = try {
                                    if (T::class == String::class) {
                                        actualMessage as T
                                    } else {
                                        gson.fromJson(actualMessage, T::class.java)
                                    }
                                } catch (e: Exception) {
                                    Logger.info("Mensagem inválida no canal $channel: ${e.message}")
                                    return
                                }

                                // If the callback throws, this subscription ends. The loop then
                                // logs the error, waits and subscribes again.
                                onMessage(finalMessage)
                            }
                        }

                        jedis.subscribe(sub, channel)
                    }
                } catch (e: Exception) {
                    Logger.info("Erro no PubSub do canal $channel: ${e.message}")
                    Thread.sleep(1000)
                }
            } catch (e: Exception) {
                // This is reached if getting the pool fails or the sleep is interrupted. The
                // thread then ends and does not retry.
                Logger.info("Erro no PubSub do canal $channel: ${e.message}")
            }
        }
    }

}
