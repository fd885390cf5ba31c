/*
 * Declares the mailrewards table on banco_principal, and its factory builds rows as MailRewards,
 * keyed by a unique nullable uuid.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.models.MailRewards
import org.telreria.core.commons.database.orm.Table

object MailRewardsTable : Table<MailRewards>(
    instanceName = "banco_principal",
    tableName = "mailrewards",
    factory = { MailRewards()}
){
    val uuid = text("uuid").unique().nullable(true)
    // Stored as plain text that defaults to the literal string {}.
    val collected = text("collected").default("{}")
}
