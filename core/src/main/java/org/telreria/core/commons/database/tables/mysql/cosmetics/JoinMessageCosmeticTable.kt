/*
 * Declares the table of join-message cosmetics, with a unique uuid plus name, description, rarity,
 * price and message text, all non-null; the factory yields JoinMessageCosmetic objects bound to
 * this table.
 */
package org.telreria.core.commons.database.tables.mysql.cosmetics

import org.telreria.core.commons.database.orm.Table
import org.telreria.core.commons.profile.JoinMessageCosmetic

object JoinMessageCosmeticTable : Table<JoinMessageCosmetic>(
    instanceName = "banco_principal",
    tableName = "cosmetics_joinmessage",
    factory = { JoinMessageCosmetic(JoinMessageCosmeticTable) }
) {
    val uuid = text("uuid").unique().nullable(false)
    val name = text("name").nullable(false)
    val description = text("description").nullable(false)
    val rarity = text("rarity").nullable(false)
    val price = long("price").nullable(false)
    val message = text("message").nullable(false)
}
