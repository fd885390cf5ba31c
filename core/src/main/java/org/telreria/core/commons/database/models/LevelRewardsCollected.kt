/*
 * Represents one LevelRewardsCollectedTable row, pairing a uuid with its collected value through
 * the table's column delegates.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsCollectedTable

class LevelRewardsCollected : Model(LevelRewardsCollectedTable) {
    var uuid by LevelRewardsCollectedTable.uuid
    var collected by LevelRewardsCollectedTable.collected
}
