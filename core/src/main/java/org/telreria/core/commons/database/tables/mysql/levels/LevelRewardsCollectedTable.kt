/*
 * Maps the levelrewardscollected table to LevelRewardsCollected rows, at most one per uuid because
 * of the unique constraint, with what was collected stored as text.
 */
package org.telreria.core.commons.database.tables.mysql.levels

import org.telreria.core.commons.database.models.LevelRewardsCollected
import org.telreria.core.commons.database.orm.Table

object LevelRewardsCollectedTable : Table<LevelRewardsCollected>("banco_principal", "levelrewardscollected", { LevelRewardsCollected() }) {
    val uuid = text("uuid").unique()
    val collected = text("collected")
}
