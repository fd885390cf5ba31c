/*
 * Describes the security_to_link table on banco_principal, whose rows SecurityToLinkModel holds.
 * It adds a numeric code and a creation time to the security columns.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.orm.Table

internal object SecurityToLinkTable : Table<SecurityToLinkModel>(
    instanceName = "banco_principal",
    tableName = "security_to_link",
    factory = {
        SecurityToLinkModel()
    }
) {
    val uuid = text("uuid")
    val nickname = text("nickname")
    // Stored as a long, unlike the text columns around it.
    val code = long("code")
    val method = text("method")

    //type reify
    var additionalInfo = json<Map<String, Any>>("additional_info")
        .default(emptyMap<String, Any>())

    // Holds milliseconds since the epoch, as System.currentTimeMillis returns.
    var createdAt = long("created_at")
        .default(System.currentTimeMillis())

}
