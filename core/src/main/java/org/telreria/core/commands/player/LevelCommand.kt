/*
 * Opens the level rewards menu for the calling player's profile. Non-player senders are ignored
 * without a reply.
 */
package org.telreria.core.commands.player

import org.bukkit.entity.Player
import org.telreria.core.commands.SpigotCommand
import org.telreria.core.commands.SpigotWrapper
import org.telreria.core.commons.profile.Profile
import org.telreria.core.menus.profile.LevelRewardsMenu

class LevelCommand : SpigotCommand("nivel", "level") {

    override fun perform(sender: SpigotWrapper, label: String, args: Array<String>) {
        if (sender.source is Player) {
            val player = sender.source
            val profile = Profile.get(player.uniqueId)

            // The "command" tag is passed as given, and the constructed object is not kept.
            LevelRewardsMenu(profile, "command")
        }
    }
}
