/*
 * Sets up a joining player in two stages. First, off the main thread, it loads the profile, writes
 * the current name into the profile and both game statistics records, saves them, and loads the
 * reward caches. Then it goes back to the main thread to show global holograms and apply the name
 * tag built from the profile's prefix, weight and parent name.
 */
package org.telreria.core.listeners.player

import java.util.Locale
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.telreria.core.Main
import org.telreria.core.commons.profile.Profile
import org.telreria.core.holograms.Hologram
import org.telreria.core.level.LevelRewardsManager
import org.telreria.core.mail.RewardManager
import org.telreria.core.tagger.TagUtils

class PlayerJoinListener : Listener {

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {

        val player = event.player
        event.joinMessage = null

        // The cache entry is cleared on the main thread before the asynchronous Profile.get below
        // runs for this UUID.
        Profile.profileCache.remove(player.uniqueId)

        // Loading and saving run on an async task, so slow storage does not hold up the server
        // thread.
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {

            val profile = Profile.get(player.uniqueId)
            // The name is rewritten on every join, so a changed account name reaches the profile
            // and both statistics records.
            profile.nickname = player.name
            val skywarsStatistics = profile.skywarsStatistics
            skywarsStatistics.nickname = player.name
            skywarsStatistics.saveAsync()

            val bedWarsGameStatistics = profile.bedWarsGameStatistics
            bedWarsGameStatistics.nickname = player.name
            bedWarsGameStatistics.saveAsync()

            profile.saveAsync()

            RewardManager.load(player.uniqueId)
            LevelRewardsManager.loadPlayerCache(player.uniqueId)

            // Prefix and weight are read here and captured, so the main-thread task below can use
            // them.
            val prefix = profile.prefix
            val weight = profile.weight

            // Holograms and tags touch live players, so this part is scheduled back onto the main
            // thread.
            Bukkit.getScheduler().runTask(Main.instance, Runnable {

                // Evita erro se jogador saiu rápido demais
                if (!player.isOnline) return@Runnable

                // show holograms
                Hologram.activeHolograms
                    .filter{ it.isGlobal }
                    .forEach {
                        it.show(player)
                    }

                TagUtils.reset(player.name)
                TagUtils.sendTeams(player)

                // Locale.ROOT keeps the lower-casing the same whatever the server locale is. The
                // prefix's ampersand colour codes are turned into section-sign codes.
                val imageName = profile.parentName.lowercase(Locale.ROOT)
                TagUtils.setTagWithImage(
                    player.name,
                    imageName,
                    prefix.replace("&", "§"),
                    "",
                    weight.toInt()
                )
            })
        })
    }
}
