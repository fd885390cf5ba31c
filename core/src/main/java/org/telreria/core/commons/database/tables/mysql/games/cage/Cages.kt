/*
 * Row model for the cages table; each property delegates its reads and writes to the matching
 * CagesTable column.
 */
package org.telreria.core.commons.database.tables.mysql.games.cage

import org.telreria.core.commons.database.orm.interfaces.Model

class Cages: Model(CagesTable) {
    var uuid by CagesTable.uuid
    var contentSolo by CagesTable.contentSolo
    var contentTeam by CagesTable.contentTeam
}
