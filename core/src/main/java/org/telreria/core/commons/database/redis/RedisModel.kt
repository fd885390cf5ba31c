/*
 * Exposes fields of one Redis hash as delegated properties with no local cache. Each read does
 * HGET and parses the text, each write does HSET with toString, and assigning null does HDEL.
 * Every access borrows and returns a pooled connection for the named instance.
 */
package org.telreria.core.commons.database.redis

import org.telreria.core.commons.database.DatabaseInstances
import kotlin.reflect.KProperty

open class RedisModel(private val instanceName: String, key: String) {
    val redisKey = key

    fun text(field: String) = RedisDelegate<String>(field) { it }
    fun int(field: String) = RedisDelegate<Int>(field) { it.toIntOrNull() }
    /**
     * Only the exact strings "true" or "false" parse, so any other stored value, such as "1",
     * reads as null.
     */
    fun boolean(field: String) = RedisDelegate<Boolean>(field) { it.toBooleanStrictOrNull() }

    inner class RedisDelegate<T>(private val field: String, private val parser: (String) -> T?) {

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->
                // O ?: return null garante que se a chave não existir, o Kotlin retorna nulo antes do parser tentar processar
                val valStr = jedis.hget(redisKey, field) ?: return null
                return parser(valStr)
            }
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->
                if (value == null) {
                    jedis.hdel(redisKey, field)
                } else {
                    jedis.hset(redisKey, field, value.toString())
                }
            }
        }
    }
}
