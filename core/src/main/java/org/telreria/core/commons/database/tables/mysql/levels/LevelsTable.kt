/*
 * Describes the levels table, where each row holds a level with its display color and symbol.
 */
package org.telreria.core.commons.database.tables.mysql.levels

import org.telreria.core.commons.database.models.Levels
import org.telreria.core.commons.database.orm.Table

object LevelsTable : Table<Levels>("banco_principal", "levels", { Levels() }) {
    // Unlike the other columns, level is explicitly nullable and starts as null when no value is
    // given.
    val level = text("level").unique().nullable(true).default(null)
    // Rows inserted without a color or symbol get these defaults.
    val color = text("color").default("&7")
    val symbol = text("symbol").default("❈")
}
