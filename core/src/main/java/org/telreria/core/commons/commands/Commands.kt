/*
 * Gives a command a set of subcommands. executeCommand matches the first argument, ignoring case,
 * against each subcommand's name and aliases. On a match it checks permission and minArgs, then
 * calls that subcommand's perform. Otherwise a numeric first argument opens a help page, and any
 * other input goes to this command's perform. tabCompleteCommand repeats the same lookup for
 * completion. Subcommands are found only if they were added through addSubCommand before dispatch.
 */
package org.telreria.core.commons.commands

import org.telreria.core.commons.utils.MessageBuilder

/**
 * @property name Nome do comando.
 * @property aliases Comando aliases.
 */
abstract class Commands<W : AbstractCommandWrapper<*>>(
    val name: String,
    vararg val aliases: String
) {
    /**
     * Insertion order sets the order of help entries and name suggestions, and find returns the
     * first subcommand whose name or alias collides.
     */
    val subCommands = mutableListOf<SubCommand<W>>()

    abstract fun registerCommand()

    /**
     * Registra um novo SubCommand no list.
     */
    fun addSubCommand(subCommand: SubCommand<W>) {
        subCommands.add(subCommand)
    }

    /**
     * Método chamado nativamente para processar a execução, verificando subcommands.
     */
    fun executeCommand(sender: W, commandLabel: String, args: Array<String>): Boolean {
        if (args.isNotEmpty()) {
            val subName = args[0]
            val subCommand = subCommands.find {
                it.name.equals(subName, ignoreCase = true) ||
                        it.aliases.any { a -> a.equals(subName, ignoreCase = true) }
            }

            if (subCommand != null) {
                // A null permission leaves the subcommand open to everyone. A denial still returns
                // true, and the message is sent only when source is non-null.
                if (subCommand.permission != null && !sender.hasPermission(subCommand.permission)) {
                    sender.source?.let { s ->
                        MessageBuilder.create("&cVocê não tem permissão para usar este comando.").send(s)
                    }
                    return true
                }

                // Strips the subcommand word, so ["give", "x"] becomes ["x"].
                val subArgs = args.drop(1).toTypedArray()

                // minArgs counts only the remaining arguments: with minArgs 2 and ["x"], the usage
                // line is sent instead of running.
                if (subArgs.size < subCommand.minArgs) {
                    sender.source?.let { s ->
                        MessageBuilder.create("&cUso correto: /$commandLabel ${subCommand.name} ${subCommand.usage}").send(s)
                    }
                    return true
                }

                subCommand.perform(sender, subArgs)
                return true
            } else if (subName.toIntOrNull() != null && subCommands.isNotEmpty()) {
                sendHelpMenu(sender, commandLabel, subName.toInt())
                return true
            }
        }

        // Handles empty args and unmatched non-numeric words, passing the full array including the
        // unmatched first word.
        perform(sender, commandLabel, args)
        return true
    }

    /**
     * Método chamado nativamente para o sistema de TabCompleter.
     */
    fun tabCompleteCommand(sender: W, alias: String, args: Array<String>): List<String> {
        // Zero or one argument means the first word is being completed.
        if (args.size <= 1) {
            val input = args.getOrNull(0) ?: ""
            val availableSubs = subCommands.filter { it.permission == null || sender.hasPermission(it.permission) }

            // When any subcommand is permitted, only names are suggested, never aliases. The
            // command's own tabComplete is skipped even if no name matches the prefix.
            if (availableSubs.isNotEmpty()) {
                return availableSubs
                    .map { it.name }
                    .filter { it.startsWith(input, ignoreCase = true) }
            }

            return tabComplete(sender, args.drop(0).toTypedArray())
        } else {
            val subName = args[0]
            val subCommand = subCommands.find {
                it.name.equals(subName, ignoreCase = true) ||
                        it.aliases.any { a -> a.equals(subName, ignoreCase = true) }
            }

            // A subcommand the sender lacks permission for falls back to the command's own
            // completion, as if it were unmatched.
            if (subCommand != null && (subCommand.permission == null || sender.hasPermission(subCommand.permission))) {
                val subArgs = args.drop(1).toTypedArray()
                return subCommand.tabComplete(sender, subArgs)
            }

            return tabComplete(sender, args.drop(0).toTypedArray())
        }
    }

    /**
     * Use para lógicas de autocompletar quando não existem subcomandos.
     */
    open fun tabComplete(sender: W, args: Array<String>): List<String> {
        return emptyList()
    }

    /**
     * Envia o menu de ajuda paginado baseado nos subcomandos.
     */
    open fun sendHelpMenu(sender: W, label: String, page: Int = 1) {
        val allowedCmds = subCommands.filter { it.permission == null || sender.hasPermission(it.permission) }
        if (allowedCmds.isEmpty()) return

        val itemsPerPage = 5
        val totalPages = Math.ceil(allowedCmds.size.toDouble() / itemsPerPage.toDouble()).toInt().coerceAtLeast(1)
        // Out-of-range pages are clamped: page 9 with 3 pages shows page 3, and 0 or negative
        // pages show page 1.
        val actualPage = page.coerceIn(1, totalPages)
        val startIndex = (actualPage - 1) * itemsPerPage
        // With 11 allowed subcommands, page 3 gives start 10 and end min(15, 11) = 11, so one
        // entry.
        val endIndex = (startIndex + itemsPerPage).coerceAtMost(allowedCmds.size)

        val messageBuilder = MessageBuilder.create("\n  &eAjuda do /$label - &8(&7$actualPage/$totalPages&8)\n")

        for (i in startIndex until endIndex) {
            val sub = allowedCmds[i]
            // The click suggestion puts "/label name " in the chat box for editing rather than
            // running it.
            messageBuilder.append("\n")
                .append("   &b/${label} ${sub.name} ${sub.usage} &f- &7${sub.description}")
                .hover("&b/${label} ${sub.name} ${sub.usage}", "&7${sub.description}")
                .clickSuggestCmd("/$label ${sub.name} ")
        }

        messageBuilder.append("\n")
        sender.source?.let { s -> messageBuilder.send(s) }
    }

    /**
     * Método chamado quando nenhum subcomando é detectado.
     */
    abstract fun perform(sender: W, label: String, args: Array<String>)
}
