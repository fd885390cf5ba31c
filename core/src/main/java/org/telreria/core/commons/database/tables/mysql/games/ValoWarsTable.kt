/*
 * Maps per-player ValoWars data to the valowars table. Each row holds a unique uuid, a nickname,
 * coins defaulting to zero, and JSON columns for a single normal mode's statistics and the
 * player's cosmetics.
 */
package org.telreria.core.commons.database.tables.mysql.games

import com.google.gson.reflect.TypeToken

import org.telreria.core.commons.database.orm.Table
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.profile.games.UserCosmetics
import org.telreria.core.commons.profile.games.ValoWars
import org.telreria.core.commons.profile.games.ValoWarsGameStatistics

object ValoWarsTable : Table<ValoWars>("banco_principal", "valowars", { ValoWars() }) {

    val uuid = text("uuid").unique().nullable(false)
    val nickname = text("nickname")
    val coins = long("coins").nullable(false).default(0)
    // This is the table's only statistics column, so ValoWars stats are kept under normal.
    val normal = json<ValoWarsGameStatistics>("normal",object : TypeToken<ValoWarsGameStatistics>() {}.type).nullable(false).default(ValoWarsGameStatistics())
    // The default UserCosmetics is created with game set to GameList.VALOWARS.
    val cosmetics = json<UserCosmetics>("cosmetics",object : TypeToken<UserCosmetics>() {}.type).nullable(false).default(UserCosmetics(game = GameList.VALOWARS))

}
