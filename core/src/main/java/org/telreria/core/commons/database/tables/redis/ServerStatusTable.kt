/*
 * Models a server status entry under key "serverstatus:<id>", with map, game, bgName, status,
 * player counts, lastUpdate and mode fields. The companion ties get, both getAll variants and
 * delete to "redis_principal" and a table named like the key prefix. canJoin combines the
 * delegated fields into a single join check.
 */
package org.telreria.core.commons.database.tables.redis

import org.telreria.core.commons.database.redis.RedisModel
import org.telreria.core.commons.database.redis.RedisTable

class ServerStatusTable(
    instanceName: String,
    val id: String
) : RedisModel(
    instanceName = instanceName,
    key = "serverstatus:$id"
) {

    companion object {

        private const val DEFAULT_INSTANCE = "redis_principal"

        private val table: RedisTable = RedisTable(
            instanceName = DEFAULT_INSTANCE,
            tableName = "serverstatus"
        )

        fun get(id: String): ServerStatusTable {
            return ServerStatusTable(
                instanceName = DEFAULT_INSTANCE,
                id = id
            )
        }

        fun getAll(): List<ServerStatusTable> {
            return table.getAll { id -> ServerStatusTable(DEFAULT_INSTANCE, id) }
        }

        fun getAll(field: String, value: String): List<ServerStatusTable> {
            return table.getAll(field, value) { id -> ServerStatusTable(DEFAULT_INSTANCE, id) }
        }

        fun delete(id: String) {
            table.delete(id)
        }

    }

    var map by text("map")
    var game by text("game")
    var bgName by text("bgName")
    var gameStatus by text("gameStatus")
    var online by int("online")
    var maxPlayers by int("maxPlayers")
    var lastUpdate by text("lastUpdate")
    var mode by text("mode")

    /**
     * True only when gameStatus is "AGUARDANDO" and both counts are present with online below
     * maxPlayers; for example online 7 and maxPlayers 8 gives true, while 8 and 8, or a missing
     * count, gives false.
     */
    fun canJoin(): Boolean {
        return gameStatus == "AGUARDANDO" && online != null && maxPlayers != null && online!! < maxPlayers!!
    }

}
