/*
 * Represents one LevelsTable row, and level, color and symbol hand their reads and writes to their
 * columns.
 */
package org.telreria.core.commons.database.models

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.levels.LevelsTable

class Levels: Model(LevelsTable) {
    var level by LevelsTable.level
    var color by LevelsTable.color
    var symbol by LevelsTable.symbol
}
