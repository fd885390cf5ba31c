package org.telreria.core.commons.database.orm.interfaces

import org.telreria.core.commons.database.orm.Table

/**
 * ModelDelegate properties read and write data by column name, so every column value lives there.
 */
abstract class Model(val table: Table<out Model>) {
    var id: Long? = null

    // Armazena os dados em memória: Nome da Coluna -> Valor
    internal val data = mutableMapOf<String, Any?>()

    // Quais campos foram alterados e precisam de UPDATE
    internal val dirtyFields = mutableSetOf<String>()

    // Atalhos para Salvar
    fun save() {
        table.save(this)
    }

    fun saveAsync() {
        table.saveAsync(this)
    }
}
