/*
 * Describes one click in a menu: who clicked, the slot, the item there, the kind of click, and a
 * cancelled flag that setCancelled can change.
 */
package org.telreria.core.commons.menu

class MenuClick<P, I>(
    val player: P,
    val slot: Int,
    clickedItem: I?,
    val isShiftClick: Boolean,
    val isLeftClick: Boolean,
    val isRightClick: Boolean,
    @set:JvmName("setCancelledValue")
    var isCancelled: Boolean,
) {
    @get:JvmName("getItemValue")
    val item: I? = clickedItem

    fun getItem(): I? = item

    fun setCancelled(cancelled: Boolean) {
        isCancelled = cancelled
    }
}
