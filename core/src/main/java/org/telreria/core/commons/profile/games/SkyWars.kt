/*
 * Maps a SkyWars player record onto SkyWarsTable's columns through property delegation: identity,
 * coins, per-mode data for solo, duo and 1v1, and cosmetics.
 */
package org.telreria.core.commons.profile.games

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.games.SkyWarsTable

class SkyWars : Model(SkyWarsTable) {
    var uuid by SkyWarsTable.uuid
    var nickname by SkyWarsTable.nickname
    var coins by SkyWarsTable.coins
    var solo by SkyWarsTable.solo
    var duo by SkyWarsTable.duo
    var duel1v1 by SkyWarsTable.duel1v1
    var cosmetics by SkyWarsTable.cosmetics
}
