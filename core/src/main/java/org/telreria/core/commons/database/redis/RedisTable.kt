/*
 * Treats every Redis key named prefix:id as a row and hands out RedisModel views over it. get only
 * builds a view for one key and does not touch Redis. The getAll variants find matching keys,
 * strip the prefix back to ids, sort them and pass each id to a factory that rebuilds the full
 * key. delete removes the whole hash.
 */
package org.telreria.core.commons.database.redis

import org.telreria.core.commons.database.DatabaseInstances

class RedisTable(val instanceName: String, tableName: String) {
    val prefix = tableName

    fun get(id: String): RedisModel {
        return RedisModel(instanceName, "$prefix:$id")
    }

    fun getAll(): List<RedisModel> = getAll { RedisModel(instanceName, "$prefix:$it") }
    fun getAll(field: String, value: String): List<RedisModel> = getAll(field, value) { RedisModel(instanceName, "$prefix:$it") }

    fun <T : RedisModel> getAll(factory: (String) -> T): List<T> {
        // The pattern uses Redis glob syntax, so any * or ? inside the prefix also acts as a
        // wildcard.
        val ids = findIds("$prefix:*")
        return ids.map(factory)
    }

    // --- SOBRECARGAS CUSTOMIZADAS ---
    fun <T : RedisModel> getAll(field: String, value: String, factory: (String) -> T): List<T> {
        val filteredIds = findIdsByFieldValue(field, value)
        return filteredIds.map(factory)
    }

    fun delete(id: String) {
        DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->
            jedis.del("$prefix:$id")
        }
    }

    // --- UTILITÁRIOS INTERNOS ---
    private fun findIds(pattern: String): List<String> {
        DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->
            val results = jedis.keys(pattern)
            return results.mapNotNull { fullKey ->
                if (fullKey.startsWith("$prefix:")) {
                    fullKey.removePrefix("$prefix:")
                } else null
            }.sorted()
        }
    }

    private fun findIdsByFieldValue(field: String, value: String): List<String> {
        DatabaseInstances.getRedisPool(instanceName).resource.use { jedis ->
            val keys = jedis.keys("$prefix:*")
            // This costs one HGET per candidate key on the same connection. A key missing the
            // field yields null, which never equals value, so the key is dropped.
            return keys.filter { jedis.hget(it, field) == value }
                .mapNotNull { fullKey ->
                    if (fullKey.startsWith("$prefix:")) {
                        fullKey.removePrefix("$prefix:")
                    } else null
                }
                .sorted()
        }
    }

}
