/*
 * Model row for SecurityTable whose properties read and write their matching columns through
 * Kotlin property delegation.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.orm.interfaces.Model

class SecurityModel : Model(SecurityTable) {
    var uuid: String? by SecurityTable.uuid
    var nickname: String? by SecurityTable.nickname
    var method: String? by SecurityTable.method
    var additionalInfo: Map<String, Any>? by SecurityTable.additionalInfo
}
