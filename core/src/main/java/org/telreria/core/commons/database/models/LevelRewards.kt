/*
 * Represents one LevelRewardsTable row, and each property hands its reads and writes to the
 * matching column object.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsTable

class LevelRewards: Model(LevelRewardsTable) {
    var level by LevelRewardsTable.level
    var name by LevelRewardsTable.name
    var command by LevelRewardsTable.command
}
