/*
 * Declares the columns shared by the per-game cosmetics tables in banco_principal. Subclasses
 * supply only the table name and a row factory. The category column references
 * CosmeticsCategoryTable, and category ids are what CosmeticsCategory uses to fetch its cosmetics.
 * The JSON columns take Gson TypeTokens so their generic map and list types can be deserialized.
 */
package org.telreria.core.commons.database.tables.mysql.cosmetics

import com.google.gson.reflect.TypeToken

import org.telreria.core.commons.database.orm.SqlType
import org.telreria.core.commons.database.orm.Table
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.CosmeticsLevels

open class CosmeticsTable(
    tableName: String,
    factory: () -> Cosmetics
) : Table<Cosmetics>(
    instanceName = "banco_principal",
    tableName = tableName,
    factory = factory) {

    /**
     * Declared unique and non-null, so each cosmetic has its own uuid within a table.
     */
    val uuid: ColumnBuilder<String?> = text("uuid")
        .unique()
        .nullable(false)

    val name: ColumnBuilder<String?> = text("name").nullable(false)

    val rarity: ColumnBuilder<String?> = text("rarity").nullable(false)

    var category: ColumnBuilder<Long?> = reference("category", CosmeticsCategoryTable)

    val icon: ColumnBuilder<String?> = text("icon").nullable(false)

    val additionalData: ColumnBuilder<String?> = text("additional_data")
        .nullable(true)
        .default(null)

    val permission: ColumnBuilder<String?> = text("permission")
        .nullable(true)
        .default(null)

    val onlyFor: ColumnBuilder<String?> = text("only_for")
        .nullable(true)
        .default(null)

    /**
     * The anonymous TypeToken subclass keeps Map<String, String> available at runtime. Rows
     * without a description default to a single GLOBAL entry with an empty text.
     */
    val description = registerColumn<Map<String, String>>(
        name = "description",
        type = SqlType.JSON,
        jsonType = object : TypeToken<Map<String, String>>() {}.type
    ).nullable(false)
        .default(mapOf("GLOBAL" to ""))

    val coins: ColumnBuilder<Long?> = long("coins").nullable(false).default(0)
    val gems = long("gems").nullable(false).default(0)

    /**
     * Defaults to an empty list rather than null, because the column is non-nullable.
     */
    val levels = registerColumn<List<CosmeticsLevels>>(
        name = "levels",
        type = SqlType.JSON,
        jsonType = object : TypeToken<List<CosmeticsLevels>>() {}.type,
    )
        .nullable(false)
        .default(listOf<CosmeticsLevels>())


    /**
     * The only nullable JSON column. Its values may be of any type, and a missing value is stored
     * as null.
     */
    val items: ColumnBuilder<Map<String?, Any>?> = registerColumn<Map<String?, Any>?>(
        name = "items",
        type = SqlType.JSON,
        jsonType = object : TypeToken<Map<String?, Any>>() {}.type,
    )
        .nullable(true)
        .default(null)


    var script = text("script")
        .nullable(true)
        .default(null)

}
