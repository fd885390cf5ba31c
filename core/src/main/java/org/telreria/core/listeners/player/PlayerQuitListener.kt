/*
 * Clears per-player state when a player leaves: it resets the name tag, drops the cached profile,
 * unloads rewards, and then lets TagUtils run its own quit handling.
 */
package org.telreria.core.listeners.player

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import org.telreria.core.commons.profile.Profile
import org.telreria.core.mail.RewardManager
import org.telreria.core.tagger.TagUtils

class PlayerQuitListener : Listener {
    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val player = event.player

        TagUtils.reset(player.name)

        // Together with the removal on join, this keeps a cached profile from outliving the
        // player's session.
        Profile.profileCache.remove(player.uniqueId)
        RewardManager.unload(player.uniqueId)

        TagUtils.handleQuit(player)
    }
}
