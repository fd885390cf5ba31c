package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.orm.Table

internal object SecurityToLinkTable : Table<SecurityToLinkModel>(
    database = "banco_principal",
    tableName = "security_to_link",
    instance = {
        SecurityToLinkModel()
    }
) {
    val uuid = text("uuid")
    val nickname = text("nickname")
    val code = long_("code")
    val method = text("method")

    //type reify
    var additionalInfo = json<Map<String, Any>>("additional_info")
        .default_(emptyMap())

    var createdAt = long_("created_at")
        .default_(System.currentTimeMillis())

}
