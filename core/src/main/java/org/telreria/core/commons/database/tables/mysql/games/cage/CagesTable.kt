/*
 * Declares the cages table in banco_principal as three text columns, with a lambda that builds
 * empty Cages rows.
 */
package org.telreria.core.commons.database.tables.mysql.games.cage

import org.telreria.core.commons.database.orm.Table

object CagesTable : Table<Cages>("banco_principal", "cages", { Cages() }) {
    // Every row must carry a uuid, and no two rows may share one.
    val uuid = text("uuid").nullable(false).unique()
    var contentSolo = text("contentSolo")
    var contentTeam = text("contentTeam")
}
