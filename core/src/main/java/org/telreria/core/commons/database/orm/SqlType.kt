/*
 * Pairs each column kind with its SQL type text; REFERENCE reuses BIGINT.
 */
package org.telreria.core.commons.database.orm

enum class SqlType(val syntax: String) {
    TEXT("LONGTEXT"),
    LONG("BIGINT"),
    BOOLEAN("TINYINT(1)"),
    JSON("JSON"),
    REFERENCE("BIGINT")
}
