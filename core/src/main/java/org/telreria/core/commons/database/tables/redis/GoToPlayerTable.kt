/*
 * Represents a go-to-player entry under key "gotoplayer:<id>", pairing a target_uuid with a
 * player_uuid. Models are created through get on "redis_principal", and delete removes by id
 * through a table named like the key prefix, so both calls must receive the identical id.
 */
package org.telreria.core.commons.database.tables.redis

import org.telreria.core.commons.database.redis.RedisModel
import org.telreria.core.commons.database.redis.RedisTable

class GoToPlayerTable(
    instanceName: String,
    id: String
) : RedisModel(
    instanceName = instanceName,
    key = "gotoplayer:$id"
) {

    companion object {

        private const val DEFAULT_INSTANCE = "redis_principal"

        private val table: RedisTable = RedisTable(
            instanceName = DEFAULT_INSTANCE,
            tableName = "gotoplayer"
        )

        fun get(id: String): GoToPlayerTable {
            return GoToPlayerTable(
                instanceName = DEFAULT_INSTANCE,
                id = id
            )
        }

        fun delete(id: String) {
            table.delete(id)
        }

    }

    var target_uuid by text("target_uuid")
    var player_uuid by text("player_uuid")

}
