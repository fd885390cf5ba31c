/*
 * Maps per-player BedWars data to the bedwars table. Each row is keyed by a unique uuid and holds
 * a nickname, a coin balance and JSON columns for each mode's statistics, favourite items and
 * cosmetics. Every non-null column declares a default: zero coins, fresh statistics objects, an
 * empty map or BedWars-tagged cosmetics.
 */
package org.telreria.core.commons.database.tables.mysql.games

import com.google.gson.reflect.TypeToken

import org.telreria.core.commons.database.orm.Table
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.profile.games.BedWars
import org.telreria.core.commons.profile.games.BedWarsGameStatistics
import org.telreria.core.commons.profile.games.UserCosmetics

object BedWarsTable : Table<BedWars>("banco_principal", "bedwars", { BedWars() }) {

    val uuid = text("uuid").unique().nullable(false)
    val nickname = text("nickname")
    val coins = long("coins").nullable(false).default(0)
    val solo = json<BedWarsGameStatistics>("solo",object : TypeToken<BedWarsGameStatistics>() {}.type).nullable(false).default(BedWarsGameStatistics())
    val duo = json<BedWarsGameStatistics>("duo",object : TypeToken<BedWarsGameStatistics>() {}.type).nullable(false).default(BedWarsGameStatistics())
    val trio = json<BedWarsGameStatistics>("trio",object : TypeToken<BedWarsGameStatistics>() {}.type).nullable(false).default(BedWarsGameStatistics())
    // Property squad is stored under column name squads, so raw queries must use the plural.
    val squad = json<BedWarsGameStatistics>("squads",object : TypeToken<BedWarsGameStatistics>() {}.type).nullable(false).default(BedWarsGameStatistics())
    val duel1v1 = json<BedWarsGameStatistics>("duel1v1",object : TypeToken<BedWarsGameStatistics>() {}.type).nullable(false).default(BedWarsGameStatistics())
    // The anonymous TypeToken keeps the Int key and value types past erasure, so Gson parses the
    // JSON object keys back into Int.
    val favoriteItens = json<MutableMap<Int, Int>>("favoriteItens",object : TypeToken<MutableMap<Int, Int>>() {}.type).nullable(false).default(linkedMapOf<Int, Int>())
    // The default UserCosmetics is created with game set to GameList.BEDWARS.
    val cosmetics = json<UserCosmetics>("cosmetics",object : TypeToken<UserCosmetics>() {}.type).nullable(false).default(UserCosmetics(game = GameList.BEDWARS))

}
