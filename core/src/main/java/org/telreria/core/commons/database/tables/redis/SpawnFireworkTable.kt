/*
 * Models one Redis record per id under the key "spawnfirework:" plus id, holding two nullable text
 * fields, player and vip, which are bound through RedisModel's text delegate. The companion fixes
 * every instance to "redis_principal" and builds wrappers either for one id or for the ids its
 * shared "spawnfirework" RedisTable returns, optionally filtered by a field value.
 */
package org.telreria.core.commons.database.tables.redis

import org.telreria.core.commons.database.redis.RedisModel
import org.telreria.core.commons.database.redis.RedisTable

class SpawnFireworkTable(instanceName: String, val id: String) : RedisModel(instanceName, "spawnfirework:$id") {

    var player: String? by text("player")
    var vip: String? by text("vip")

    companion object {
        private const val DEFAULT_INSTANCE = "redis_principal"
        private val table = RedisTable(DEFAULT_INSTANCE, "spawnfirework")

        fun get(id: String): SpawnFireworkTable = SpawnFireworkTable(DEFAULT_INSTANCE, id)
        fun getAll(): List<SpawnFireworkTable> = table.getAll { SpawnFireworkTable(DEFAULT_INSTANCE, it) }
        fun getAll(field: String, value: String): List<SpawnFireworkTable> = table.getAll(field, value) { SpawnFireworkTable(DEFAULT_INSTANCE, it) }
        // Removes the record by id through the shared table.
        fun delete(id: String) {
            table.delete(id)
        }
    }
}
