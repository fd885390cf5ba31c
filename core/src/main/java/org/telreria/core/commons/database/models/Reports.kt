/*
 * Maps a row of ReportsTable to an object whose nullable properties read and write their columns
 * through Kotlin property delegation.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.ReportsTable

class Reports : Model(ReportsTable) {
        var nickname: String? by ReportsTable.nickname
        var uuid: String? by ReportsTable.uuid
        var reason: String? by ReportsTable.reason
        var server: String? by ReportsTable.server
        var accuser_nickname: String? by ReportsTable.accuser_nickname
        var accuser_uuid: String? by ReportsTable.accuser_uuid
        /**
         * The creation time is held as a Long, not a String.
         */
        var created_at: Long? by ReportsTable.created_at
    }
