/*
 * Row model for Bed Wars player data, with one property per mode, coin and cosmetic field; each
 * property is delegated to the matching BedWarsTable column, which serves its reads and writes.
 */
package org.telreria.core.commons.profile.games

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.games.BedWarsTable

class BedWars : Model(BedWarsTable) {
    var uuid by BedWarsTable.uuid
    var nickname by BedWarsTable.nickname
    var coins by BedWarsTable.coins
    var solo by BedWarsTable.solo
    var duo by BedWarsTable.duo
    var trio by BedWarsTable.trio
    var squad by BedWarsTable.squad
    var duel1v1 by BedWarsTable.duel1v1
    var favoriteItens by BedWarsTable.favoriteItens
    var cosmetics by BedWarsTable.cosmetics
}
