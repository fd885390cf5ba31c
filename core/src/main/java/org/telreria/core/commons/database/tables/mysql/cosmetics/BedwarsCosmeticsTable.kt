/*
 * Binds the cosmetics_bedwars table to the shared cosmetics columns and builds its rows as
 * Cosmetics tied to this table.
 */
package org.telreria.core.commons.database.tables.mysql.cosmetics

import org.telreria.core.commons.profile.Cosmetics

object BedwarsCosmeticsTable : CosmeticsTable(
    tableName = "cosmetics_bedwars",
    factory = { Cosmetics(BedwarsCosmeticsTable) }
)
