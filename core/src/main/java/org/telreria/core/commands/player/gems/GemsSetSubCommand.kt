/*
 * Replaces an online player's Gems balance with an exact amount. Unlike add and rm, zero is
 * accepted here, so the balance can be cleared, while negatives and unparsable text are refused.
 * The value is assigned straight to the profile's gems property, and then saveAsync is called.
 * Only the sender gets a confirmation, and tab completion works the same way as in the other gems
 * subcommands.
 */
package org.telreria.core.commands.player.gems

import org.bukkit.Bukkit
import org.telreria.core.commands.SpigotWrapper
import org.telreria.core.commons.commands.SubCommand
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.MessageBuilder

class GemsSetSubCommand : SubCommand<SpigotWrapper>(
    name = "set",
    permission = "hight.admin",
    minArgs = 2,
    usage = "<jogador> <quantia>",
    description = "Define a quantia de Gems de um jogador para um valor específico.",
    aliases = listOf("setar")
) {

    override fun perform(sender: SpigotWrapper, args: Array<String>) {
        val targetName = args[0]
        val amount = args[1].toLongOrNull()

        // The bound here is >= 0, not > 0, so "0" passes and "-1" fails.
        if (amount == null || amount < 0) {
            MessageBuilder.create("&cA quantia informada deve ser um número válido maior ou igual a 0.").send(sender)
            return
        }

        val targetPlayer = Bukkit.getPlayer(targetName)

        if (targetPlayer == null) {
            MessageBuilder.create("&cJogador '$targetName' não encontrado ou offline.").send(sender)
            return
        }

        val profile = Profile.get(targetPlayer.uniqueId)
        // This assigns the value directly rather than going through an add or remove method, and
        // saveAsync is called explicitly right after.
        profile.gems = amount
        profile.saveAsync()

        MessageBuilder.create("&aSetando a quantia de &d$amount Gems &aao jogador &e${profile.prefixedPlayerName}&a...")
                .send(sender)
    }

    override fun tabComplete(sender: SpigotWrapper, args: Array<String>): List<String> {
        return when (args.size) {
            // The first argument gets online names filtered by prefix, ignoring case; the second
            // gets the preset amounts, which the sender can replace with any value of 0 or more.
            1 -> Bukkit.getOnlinePlayers().map { it.name }.filter { it.startsWith(args[0], ignoreCase = true) }
            2 -> listOf("10", "50", "100", "500").filter { it.startsWith(args[1]) }
            else -> emptyList()
        }
    }
}
