/*
 * Represents one PunishTable row, and all thirteen properties delegate to the columns of the same
 * name, so reads and writes go through the table's column objects.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.PunishTable

/**
 * Passing PunishTable to Model ties this instance to the same table that every delegate below
 * refers to.
 */
class Punishs: Model(PunishTable) {
    var punish_id by PunishTable.punish_id
    var target_uuid by PunishTable.target_uuid
    var target_name by PunishTable.target_name
    var target_ip by PunishTable.target_ip
    var type by PunishTable.type
    var reason_id by PunishTable.reason_id
    var level by PunishTable.level
    var evidence by PunishTable.evidence
    var staff_name by PunishTable.staff_name
    var staff_uuid by PunishTable.staff_uuid
    var created_at by PunishTable.created_at
    var expires_at by PunishTable.expires_at
    var active by PunishTable.active
}
