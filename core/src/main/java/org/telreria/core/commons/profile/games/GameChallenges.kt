/*
 * Challenge row model whose properties delegate to the columns of the ChallengesTable instance
 * passed in, not to a fixed table.
 */
package org.telreria.core.commons.profile.games

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.missions.ChallengesTable

class GameChallenges(val cmTable: ChallengesTable) : Model(cmTable) {
    var uuid by cmTable.uuid
    var game by cmTable.game
    var name by cmTable.name
    var description by cmTable.description
    var rewards by cmTable.rewards
}
