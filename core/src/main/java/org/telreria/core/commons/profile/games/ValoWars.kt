/*
 * Represents one ValoWarsTable row as a Model; each property is delegated with `by` to its table
 * column, so reads and writes go through that column's delegate.
 */
package org.telreria.core.commons.profile.games

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.games.ValoWarsTable

class ValoWars : Model(ValoWarsTable) {
    var uuid by ValoWarsTable.uuid

    var nickname by ValoWarsTable.nickname

    var coins by ValoWarsTable.coins

    var normal by ValoWarsTable.normal

    var cosmetics by ValoWarsTable.cosmetics

}
