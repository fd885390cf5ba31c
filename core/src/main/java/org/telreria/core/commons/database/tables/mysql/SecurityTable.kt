/*
 * Describes the security table on the banco_principal instance. It has three text columns and a
 * JSON map column that defaults to an empty map.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.orm.Table

internal object SecurityTable : Table<SecurityModel>(
    instanceName = "banco_principal",
    tableName = "security",
    factory = {
        SecurityModel()
    }
) {
    val uuid = text("uuid")
    val method = text("method")
    val nickname = text("nickname")

    //type reify
    var additionalInfo = json<Map<String, Any>>("additional_info")
        .default(emptyMap<String, Any>())

}
