/*
 * Generic menu base: its size is rows times nine, and setItem hands every change to onItemUpdate.
 */
package org.telreria.core.commons.menu

abstract class AbstractMenu<P, I>(title: String, rows: Int) {

    val size: Int = rows * 9

    fun setItem(slot: Int, item: I?) {
        onItemUpdate(slot, item)
    }

    protected abstract fun onItemUpdate(slot: Int, item: I?)

    open fun clear() {}
}
