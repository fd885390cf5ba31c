/*
 * Maps per-player SkyWars data to the skywars table. Each row is keyed by a unique uuid and holds
 * a nickname, a coin balance defaulting to zero, and JSON columns for solo, duo and 1v1 statistics
 * plus cosmetics. Unlike the BedWars table, it has no trio, squad or favourite-item columns.
 */
package org.telreria.core.commons.database.tables.mysql.games

import com.google.gson.reflect.TypeToken

import org.telreria.core.commons.database.orm.Table
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.profile.games.SkyWars
import org.telreria.core.commons.profile.games.SkyWarsGameStatistics
import org.telreria.core.commons.profile.games.UserCosmetics

object SkyWarsTable : Table<SkyWars>("banco_principal", "skywars", { SkyWars() }) {

    val uuid = text("uuid").unique().nullable(false)
    val nickname = text("nickname")
    val coins = long("coins").nullable(false).default(0)


    val solo = json<SkyWarsGameStatistics>("solo",object : TypeToken<SkyWarsGameStatistics>() {}.type).nullable(false).default(SkyWarsGameStatistics())
    val duo = json<SkyWarsGameStatistics>("duo",object : TypeToken<SkyWarsGameStatistics>() {}.type).nullable(false).default(SkyWarsGameStatistics())
    val duel1v1 = json<SkyWarsGameStatistics>("duel1v1",object : TypeToken<SkyWarsGameStatistics>() {}.type).nullable(false).default(SkyWarsGameStatistics())
    // The default UserCosmetics is created with game set to GameList.SKYWARS.
    val cosmetics = json<UserCosmetics>("cosmetics",object : TypeToken<UserCosmetics>() {}.type).nullable(false).default(UserCosmetics(game = GameList.SKYWARS))

}
