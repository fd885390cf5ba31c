/*
 * Describes the game_challenges table, whose factory hands ChallengesTable itself to each new
 * GameChallenges row.
 */
package org.telreria.core.commons.database.tables.mysql.missions

import org.telreria.core.commons.database.orm.Table
import org.telreria.core.commons.profile.games.GameChallenges

object ChallengesTable : Table<GameChallenges>("banco_principal", "game_challenges", { GameChallenges(ChallengesTable) }) {
    val uuid = text("uuid").unique().nullable(false)
    val game = text("game").nullable(false)
    val name = text("name").nullable(false)
    // uuid, game and name are required, while description may be left null.
    val description = text("description").nullable(true)
    // rewards is required but defaults to the text of an empty list, so a row inserted without
    // rewards still meets the non-null rule.
    val rewards = text("rewards").nullable(false).default("[]")
}
