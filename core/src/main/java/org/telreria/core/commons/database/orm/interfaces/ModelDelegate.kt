package org.telreria.core.commons.database.orm.interfaces

import kotlin.reflect.KProperty

class ModelDelegate<T>(private val column: Column<*>) {

    // Retorna o valor do Map
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Model, property: KProperty<*>): T? {
        // A missing key yields null; a mistyped value fails only where the caller uses it.
        return thisRef.data[column.name] as T?
    }

    // Salva o valor no Map e marca como sujo
    operator fun setValue(thisRef: Model, property: KProperty<*>, value: T?) {
        thisRef.data[column.name] = value
        // Any assignment marks the column dirty, even when the value is unchanged.
        thisRef.dirtyFields.add(column.name)
    }
}
