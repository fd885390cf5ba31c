package org.telreria.core.commons.commands

/**
 * Abstract wrapper for core-commands, used to delegate permission checks and messages.
 * */
abstract class AbstractCommandWrapper<T>(
    val source: T
) {
    /**
     * Consulted before running a subcommand and when listing help or completions.
     */
    abstract fun hasPermission(permission: String): Boolean
    abstract fun sendMessage(message: String)
}
