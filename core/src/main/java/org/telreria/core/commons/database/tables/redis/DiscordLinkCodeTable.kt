/*
 * Maps one link-code record to a model stored under key "linkcodes:<id>", with uuid, nickname and
 * code delegated to fields of the same names. The companion fixes the instance at
 * "redis_principal": get builds models there, and delete removes by id through a table whose name
 * matches the key prefix.
 */
package org.telreria.core.commons.database.tables.redis

import org.telreria.core.commons.database.redis.RedisModel
import org.telreria.core.commons.database.redis.RedisTable

class DiscordLinkCodeTable(
    instanceName: String,
    id: String
) : RedisModel(
    instanceName = instanceName,
    key = "linkcodes:$id"
) {

    companion object {

        private const val DEFAULT_INSTANCE = "redis_principal"

        private val table: RedisTable = RedisTable(
            instanceName = DEFAULT_INSTANCE,
            tableName = "linkcodes"
        )

        fun get(id: String): DiscordLinkCodeTable {
            return DiscordLinkCodeTable(
                instanceName = DEFAULT_INSTANCE,
                id = id
            )
        }

        fun delete(id: String) {
            table.delete(id)
        }

    }

    var uuid by text("uuid")
    var nickname by text("nickname")
    var code by int("code")

}
