/*
 * Adapts commands to the Bukkit server by building a Bukkit Command that delegates to the
 * executeCommand and tabCompleteCommand methods inherited from Commands, and adding it to the
 * server's command map through reflection. Each SpigotCommand registers itself from its init
 * block, so constructing an instance is enough to make it usable. The no-argument registerAll
 * relies on that: it only constructs the four player commands. Reflection failures are logged, and
 * the command is then left unregistered.
 */
package org.telreria.core.commands

import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.SimpleCommandMap
import org.telreria.core.commands.player.GamemodeCommand
import org.telreria.core.commands.player.GemsCommand
import org.telreria.core.commands.player.LevelCommand
import org.telreria.core.commands.player.StatsCommand
import org.telreria.core.commons.Logger
import org.telreria.core.commons.commands.Commands

abstract class SpigotCommand(name: String, vararg aliases: String) : Commands<SpigotWrapper>(name, *aliases) {

    companion object {

        fun register(command: SpigotCommand) {
            command.registerCommand()
        }

        fun registerAll(commands: List<SpigotCommand>) {
            commands.forEach { it.registerCommand() }
        }

        /**
         * Creating each instance is enough, since the init block below registers it; the objects
         * are not kept.
         */
        fun registerAll(){
            GemsCommand()
            LevelCommand()
            StatsCommand()
            GamemodeCommand()
        }
    }

    init {
        registerCommand() // <-- auto-registrar ao instanciar
    }

    override fun registerCommand() {
        try {
            // getDeclaredMethod searches only the server's concrete runtime class, not its
            // superclasses, so the server implementation itself must declare getCommandMap.
            val commandMapMethod = Bukkit.getServer().javaClass.getDeclaredMethod("getCommandMap")
            val commandMap = commandMapMethod.invoke(Bukkit.getServer()) as SimpleCommandMap

            // Each call to execute or tabComplete wraps the Bukkit sender in a fresh SpigotWrapper
            // before handing it to the shared command logic.
            val bukkitCommand = object : Command(name) {
                override fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean {
                    return executeCommand(SpigotWrapper(sender), commandLabel, args)
                }

                override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String> {
                    return tabCompleteCommand(SpigotWrapper(sender), alias, args)
                }
            }

            bukkitCommand.aliases = aliases.toList()
            // The "hcore" fallback prefix also makes the command reachable as hcore:name, for
            // example hcore:gems.
            commandMap.register(name, "hcore", bukkitCommand)
        } catch (ex: ReflectiveOperationException) {
            Logger.error("Cannot register command: $name", ex)
        }
    }
}
