/*
 * Stores a role link record under key "linkrolewithdiscord:<id>", holding a uuid and a role text.
 * The companion pins the instance to "redis_principal"; get returns a model for an id and delete
 * removes that id via a table whose name equals the key prefix.
 */
package org.telreria.core.commons.database.tables.redis

import org.telreria.core.commons.database.redis.RedisModel
import org.telreria.core.commons.database.redis.RedisTable

class LinkRoleWithDiscordTable(
    instanceName: String,
    id: String
) : RedisModel(
    instanceName = instanceName,
    key = "linkrolewithdiscord:$id"
) {

    companion object {

        private const val DEFAULT_INSTANCE = "redis_principal"

        private val table: RedisTable = RedisTable(
            instanceName = DEFAULT_INSTANCE,
            tableName = "linkrolewithdiscord"
        )

        fun get(id: String): LinkRoleWithDiscordTable {
            return LinkRoleWithDiscordTable(
                instanceName = DEFAULT_INSTANCE,
                id = id
            )
        }

        fun delete(id: String) {
            table.delete(id)
        }

    }

    var uuid by text("uuid")
    var role by text("role")

}
