/*
 * Holds one subcommand's name, optional permission, minimum argument count and help text, which
 * Commands uses for dispatch, help and completion.
 */
package org.telreria.core.commons.commands

abstract class SubCommand<W : AbstractCommandWrapper<*>>(
    val name: String,
    val permission: String? = null,
    val minArgs: Int = 0,
    val usage: String = "",
    val description: String = "",
    val aliases: List<String> = emptyList()
) {
    abstract fun perform(sender: W, args: Array<String>)
    open fun tabComplete(sender: W, args: Array<String>): List<String> = emptyList()
}
