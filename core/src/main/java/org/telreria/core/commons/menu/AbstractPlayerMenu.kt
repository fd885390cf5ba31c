/*
 * Menu tied to one player and exposed through getPlayer, leaving opening, closing and click or
 * close handling to subclasses.
 */
package org.telreria.core.commons.menu

abstract class AbstractPlayerMenu<P, I>(player: P, title: String, rows: Int) : AbstractMenu<P, I>(title, rows) {

    @get:JvmName("getPlayerValue")
    val player: P = player

    fun getPlayer(): P = player

    abstract fun open()

    abstract fun close()

    open fun onClick(click: MenuClick<P, I>) {}

    open fun onClose(player: P) {}
}
