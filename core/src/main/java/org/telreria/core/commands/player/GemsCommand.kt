/*
 * Shows the sender's gem balance, or a help menu when the first argument is "help". It attaches
 * add, remove and set subcommands at construction. Non-player senders are told that only players
 * have a balance.
 */
package org.telreria.core.commands.player

import org.bukkit.entity.Player
import org.telreria.core.commands.SpigotCommand
import org.telreria.core.commands.SpigotWrapper
import org.telreria.core.commands.player.gems.GemsAddSubCommand
import org.telreria.core.commands.player.gems.GemsRmSubCommand
import org.telreria.core.commands.player.gems.GemsSetSubCommand
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.MessageBuilder

class GemsCommand : SpigotCommand("gems", "gemas") {

    init {
        addSubCommand(GemsAddSubCommand())
        addSubCommand(GemsRmSubCommand())
        addSubCommand(GemsSetSubCommand())
    }

    override fun perform(sender: SpigotWrapper, label: String, args: Array<String>) {
        // "help" is matched case-insensitively, so "HELP" also opens the menu.
        if (args.isNotEmpty() && args[0].equals("help", ignoreCase = true)) {
            sendHelpMenu(sender, label)
            return
        }

        if (sender.source is Player) {
            val profile = Profile.get(sender.source.uniqueId)

            // The suffix is dropped only for exactly 1, giving "1 gem" but "0 gems" and "5 gems".
            // A null gems value throws at the !! check.
            MessageBuilder.create("\n&aVocê tem: &d${profile.gems} gem" + (if (profile.gems!! == 1L) "" else "s") + "\n").send(sender);
        }else{
            MessageBuilder.create("&cApenas jogadores podem ter saldo de gems.").send(sender);
        }
    }
}
