/*
 * Pairs a field label with a possibly null value; equality compares both.
 */
package org.telreria.core.commons

data class TableRow(val field: String, val value: Any?)
