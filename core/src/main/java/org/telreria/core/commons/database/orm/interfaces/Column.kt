package org.telreria.core.commons.database.orm.interfaces

import java.lang.reflect.Type

import org.telreria.core.commons.database.orm.SqlType

/**
 * T is erased at runtime, so jsonType is the only runtime type a column keeps.
 */
class Column<T>(
    val name: String,
    val type: SqlType,
    val referenceTable: String? = null,
    val jsonType: Type? = null // A estratégia da "caixa": guardar o tipo internamente
)
