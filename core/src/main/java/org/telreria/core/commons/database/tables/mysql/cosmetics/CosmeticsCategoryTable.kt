package org.telreria.core.commons.database.tables.mysql.cosmetics

import org.telreria.core.commons.database.orm.Table

/**
 * getCategoriesByGame looks rows up by the lowercase game name.
 */
object CosmeticsCategoryTable : Table<CosmeticsCategory>(
    instanceName = "banco_principal",
    tableName = "cosmetics_category",
    factory = { CosmeticsCategory() }
) {

    //Icon exemplos:
//Para bedwars:
//        IDentificador para cada modo dividido por ; = Ex:
//        KIT:ALADDIN;KIT:PIGMAN; RANKED:ALADDIN; UNRANKED:BEDFIGHT:PINK_BED; UNRANKED:BEDFIGHT; RANKED:LIGHT_BLUE_BED ...
//        DEFAULT: ALADDIR (valor padrão caso não encontre a opção setada no modo atual)



    val game = text("game").nullable(false)

    val name = text("name").nullable(false)
    // icon holds either a plain value or a ';'-separated list of MODE:value entries, as parsed in
    // getCategoriesByGame.
    val icon: ColumnBuilder<String?> = text("icon").nullable(false)

    var quantity: ColumnBuilder<Long?> = long("quantity").nullable(false)
        .default(0)

    var hasDefault: ColumnBuilder<Boolean?> = boolean("has_default").nullable(false).default(false)

    // When true, the category expands into one entry per game mode, except duel modes.
    var multimodes: ColumnBuilder<Boolean?> = boolean("multimodes").nullable(false).default(false)


}
