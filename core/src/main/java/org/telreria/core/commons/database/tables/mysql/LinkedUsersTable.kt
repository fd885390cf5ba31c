/*
 * Declares the linkedusers table on the banco_principal instance, and its factory builds each row
 * as a LinkedUsers. The uuid and user_id columns are each declared unique and nullable.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.models.LinkedUsers
import org.telreria.core.commons.database.orm.Table

object LinkedUsersTable : Table<LinkedUsers>(
    instanceName = "banco_principal",
    tableName = "linkedusers",
    factory = { LinkedUsers()}
){
    val uuid = text("uuid").unique().nullable(true)
    val user_id = text("user_id").unique().nullable(true)
    val user_username = text("user_username").nullable(true)
    val nickname =  text("nickname").nullable(true)
}
