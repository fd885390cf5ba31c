/*
 * Holds queued command entries under key "commandstoexecute:<id>", each carrying a player, a
 * command text and an isConsole flag. The companion binds everything to "redis_principal": get
 * wraps one id, the two getAll variants let the table enumerate ids and wrap each one, and delete
 * goes through the same table.
 */
package org.telreria.core.commons.database.tables.redis

import org.telreria.core.commons.database.redis.RedisModel
import org.telreria.core.commons.database.redis.RedisTable

class ExecuteCommandTable(
    instanceName: String,
    val id: String
) : RedisModel(
    instanceName = instanceName,
    key = "commandstoexecute:$id"
) {

    companion object {

        private const val DEFAULT_INSTANCE = "redis_principal"

        private val table: RedisTable = RedisTable(
            instanceName = DEFAULT_INSTANCE,
            tableName = "commandstoexecute"
        )

        fun get(id: String): ExecuteCommandTable {
            return ExecuteCommandTable(
                instanceName = DEFAULT_INSTANCE,
                id = id
            )
        }

        fun getAll(): List<ExecuteCommandTable> {
            // The lambda turns each id the table yields into a model on the default instance.
            return table.getAll { id -> ExecuteCommandTable(DEFAULT_INSTANCE, id) }
        }

        fun getAll(field: String, value: String): List<ExecuteCommandTable> {
            return table.getAll(field, value) { id -> ExecuteCommandTable(DEFAULT_INSTANCE, id) }
        }

        fun delete(id: String) {
            table.delete(id)
        }
    }

    var player by text("player")
    var command by text("command")
    var isConsole by boolean("isConsole")

}
