/*
 * Adapts a Bukkit CommandSender to AbstractCommandWrapper by forwarding permission checks and
 * messages directly to the wrapped source.
 */
package org.telreria.core.commands

import org.bukkit.command.CommandSender
import org.telreria.core.commons.commands.AbstractCommandWrapper

class SpigotWrapper(sender: CommandSender) : AbstractCommandWrapper<CommandSender>(sender) {

    override fun hasPermission(permission: String): Boolean {
        return source.hasPermission(permission)
    }

    override fun sendMessage(message: String) {
        source.sendMessage(message)
    }
}
