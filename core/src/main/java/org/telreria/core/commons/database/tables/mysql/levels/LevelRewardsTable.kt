/*
 * Describes the levelrewards table, where each level string appears at most once and pairs a
 * reward name with a command, all stored as text.
 */
package org.telreria.core.commons.database.tables.mysql.levels

import org.telreria.core.commons.database.models.LevelRewards
import org.telreria.core.commons.database.orm.Table

object LevelRewardsTable : Table<LevelRewards>("banco_principal", "levelrewards", { LevelRewards() }) {
    val level = text("level").unique()
    val name = text("name")
    val command = text("command")
}
