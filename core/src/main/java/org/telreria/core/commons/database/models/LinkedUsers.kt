/*
 * Represents one LinkedUsersTable row, and every property is a Kotlin delegate over the column of
 * the same name in that table.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.LinkedUsersTable

class LinkedUsers : Model(LinkedUsersTable) {
    var uuid by LinkedUsersTable.uuid
    var user_id by LinkedUsersTable.user_id
    var user_username by LinkedUsersTable.user_username
    var nickname by LinkedUsersTable.nickname
}
