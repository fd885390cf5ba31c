/*
 * Declares the punishments table on the separate banco_punish instance, and its factory builds
 * each row as a Punishs.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.models.Punishs
import org.telreria.core.commons.database.orm.Table

object PunishTable : Table<Punishs>(
    instanceName = "banco_punish",
    tableName = "punishments",
    factory = { Punishs()}
) {
    // The punish_id, target_uuid and target_ip columns are indexed, so lookups by id, by player or
    // by address go through these columns.
    val punish_id = long("punish_id").nullable(false).index()
    val target_uuid = text("target_uuid").nullable(false).index()
    val target_name = text("target_name").nullable(false)
    val target_ip = text("target_ip").nullable(false).index()
    val type = text("type").nullable(false)
    val reason_id = text("reason_id").nullable(false)
    val level = long("level").nullable(false)
    val evidence = text("evidence").nullable(true)
    val staff_name = text("staff_name").nullable(false)
    val staff_uuid = text("staff_uuid").nullable(false)
    // Timestamps are stored as long values and may be null. The active column defaults to true.
    val created_at = long("created_at").nullable(true)
    val expires_at = long("expires_at").nullable(true)
    val active = boolean("active").nullable(true).default(true)
}
