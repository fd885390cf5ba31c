/*
 * Holds one security_to_link row, and each property delegates to the matching SecurityToLinkTable
 * column.
 */
package org.telreria.core.commons.database.tables.mysql

import org.telreria.core.commons.database.orm.interfaces.Model

class SecurityToLinkModel : Model(SecurityToLinkTable) {
    var uuid by SecurityToLinkTable.uuid
    var nickname by SecurityToLinkTable.nickname
    var code by SecurityToLinkTable.code
    var method by SecurityToLinkTable.method
    var additionalInfo by SecurityToLinkTable.additionalInfo
    var createdAt by SecurityToLinkTable.createdAt

    init {
        // Every new instance, including each one the table factory builds, gets the current epoch
        // milliseconds as its creation time.
        createdAt = System.currentTimeMillis()
    }
}
