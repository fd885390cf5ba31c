/*
 * Switches the calling player's game mode from a numeric or lowercase name argument. It confirms
 * the change to that player and reports it to every other online player holding hight.admin.
 */
package org.telreria.core.commands.player

import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.entity.Player
import org.telreria.core.commands.SpigotCommand
import org.telreria.core.commands.SpigotWrapper
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.MessageBuilder

class GamemodeCommand : SpigotCommand("gamemode", "gm") {

    override fun perform(sender: SpigotWrapper, label: String, args: Array<String>) {
        // Console and other non-player senders get no reply at all.
        val player = sender.source as? Player ?: return

        if (!player.hasPermission("hight.command.gamemode")) {
            MessageBuilder.create("§cVocê não tem permissão para usar este comando.").send(player)
            return
        }

        if (args.isEmpty()) {
            MessageBuilder.create("§cUso correto: /$label <modo de jogo>").send(player)
            return
        }

        // Matching is exact and case-sensitive, so "1" and "creative" are accepted but "Creative"
        // or "c" are rejected.
        val gamemodes = listOf("0", "1", "2", "3", "survival", "creative", "adventure", "spectator")
        val mode = args[0]

        if (mode !in gamemodes) {
            MessageBuilder.create("&cEste modo de jogo é inválido.").send(player);
            return;
        }

        // The else branches here and below cannot be reached, because mode was already checked
        // against the list. For example, "2" yields "Aventura" and GameMode.ADVENTURE.
        val formattedName = when (mode) {
            "survival", "0" -> "Sobrevivência"
            "creative", "1" -> "Criativo"
            "adventure", "2" -> "Aventura"
            "spectator", "3" -> "Espectador"
            else -> "Sobrevivência"
        }

        val gamemode = when (mode) {
            "survival", "0" -> GameMode.SURVIVAL
            "creative", "1" -> GameMode.CREATIVE
            "adventure", "2" -> GameMode.ADVENTURE
            "spectator", "3" -> GameMode.SPECTATOR
            else -> GameMode.SURVIVAL
        }

        player.gameMode = gamemode;

        MessageBuilder.create("&aSeu modo de jogo foi alterado para &e" + formattedName + "&a.").send(player)
        // The player who changed mode is skipped, so an admin is not told twice. The profile
        // lookup gives the changed player's colored name, not the recipient's.
        for (p: Player in Bukkit.getOnlinePlayers()) {
            if (p.uniqueId == player.uniqueId) continue;
            if (!p.hasPermission("hight.admin")) continue;
            val profile = Profile.get(player.uniqueId);
            MessageBuilder.create("&aO modo de jogo de " + profile.coloredPlayerName + " &afoi alterado para &e" + formattedName + "&a.").send(p);
        }
    }
}
