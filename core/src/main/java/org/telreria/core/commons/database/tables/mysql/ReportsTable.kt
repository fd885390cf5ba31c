/*
 * Declares the reports table on banco_punish, and its factory builds each row as a Reports. Each
 * report records the reported player, the accuser and the server.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.models.Reports
import org.telreria.core.commons.database.orm.Table

object ReportsTable : Table<Reports>(
    instanceName = "banco_punish",
    tableName = "reports",
    factory = { Reports()}
) {
    val nickname = text("nickname").nullable(false)
    val uuid = text("uuid").nullable(nullable = false)
    // The reason column is the only nullable column in this table.
    val reason = text("reason").nullable(true)
    val server = text("server").nullable(nullable = false)
    val accuser_nickname = text("accuser_nickname").nullable(nullable = false)
    val accuser_uuid = text("accuser_uuid").nullable(nullable = false)
    val created_at = long("created_at").nullable(nullable = false)
}
