/*
 * Opens a statistics view for the calling player, either of their own profile or of a named online
 * player who allows public stats. It also tab-completes the first argument with online player
 * names.
 */
package org.telreria.core.commands.player

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.telreria.core.commands.SpigotCommand
import org.telreria.core.commands.SpigotWrapper
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.menus.profile.statistics.BedWarsStatistics

class StatsCommand : SpigotCommand("estatisticas", "stats") {

    override fun perform(sender: SpigotWrapper, label: String, args: Array<String>) {

        if (sender.source is Player) {
            val player = sender.source
            val profile = Profile.get(player.uniqueId)

            if (args.isNotEmpty()) {
                // Only online players can be resolved, so an offline player's name yields the
                // not-found message.
                val otherPlayer = Bukkit.getPlayer(args[0])
                if (otherPlayer == null) {
                    MessageBuilder.create("&cJogador '${args[0]}' não encontrado ou offline.").send(sender)
                    return
                }

                val otherProfile = Profile.get(otherPlayer.uniqueId)

                // The target's privacy preference is checked before their stats are shown to
                // someone else. The player's own stats are shown without this check.
                if (!otherProfile.preferences().isPublicStatsActive) {
                    MessageBuilder.create("&cO jogador '${otherPlayer.name}' optou por não deixar suas estatísticas públicas.").send(player)
                    return
                }

                // The viewer's profile is passed along with the target's, so the view belongs to
                // the caller but shows the other player.
                BedWarsStatistics(profile, "command", otherProfile);
                return
            }

            BedWarsStatistics(profile, "command", profile)
        }

    }

    /**
     * Only the first argument is completed, by case-insensitive prefix; for example, "al" matches
     * "Alex" and "ALINE". Later arguments get no suggestions.
     */
    override fun tabComplete(sender: SpigotWrapper, args: Array<String>): List<String> {
        return if (args.size == 1) {
            Bukkit.getOnlinePlayers()
                .map { it.name }
                .filter { it.startsWith(args[0], ignoreCase = true) }
        } else emptyList()
    }
}
