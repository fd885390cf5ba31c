/*
 * Keeps a registry of action kinds keyed by lower-cased name. The companion init fills it with
 * "core", "comando" and "mensagem", and addActionType can add more. HotbarAction looks a kind up
 * by its prefix and calls execute with the rest of the text. "core" opens menus or toggles player
 * visibility. The toggle has a three-second cooldown stored per nickname in a map shared by all
 * profiles, and it re-applies the profile's stored hotbar afterwards.
 */
package org.telreria.core.player.hotbar

import org.bukkit.scheduler.BukkitRunnable
import org.telreria.core.Main
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.menus.MenuProfile
import org.telreria.core.menus.ServersMenu
import org.telreria.core.menus.shop.MainMenu
import org.telreria.core.player.ProfileExtending
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale

abstract class HotbarActionType {

    abstract fun execute(profile: Profile, action: String)

    companion object {

        private val DECIMAL_FORMAT = DecimalFormat("###.#")
        private val actionTypes: MutableMap<String, HotbarActionType> = HashMap()
        // Holds the last visibility toggle per nickname, in milliseconds.
        private val delayVisibility: MutableMap<String, Long> = HashMap()

        fun addActionType(name: String, actionType: HotbarActionType) {
            // Keys are lower-cased with the default locale, as fromName does, so lookups ignore
            // case.
            actionTypes[name.lowercase(Locale.getDefault())] = actionType
        }

        fun fromName(name: String): HotbarActionType? {
            return actionTypes[name.lowercase(Locale.getDefault())]
        }

        init {
            actionTypes["core"] = object : HotbarActionType() {
                override fun execute(profile: Profile, action: String) {
                    if (action == "visibilidade") {
                        val lastToggleTime = delayVisibility[profile.nickname]
                        if (lastToggleTime != null) {
                            val currentTime = System.currentTimeMillis()
                            // Whole seconds, truncated: a toggle 1.5 s ago gives 1, so the player
                            // is told to wait 2 more seconds.
                            val timePassed = (currentTime - lastToggleTime) / 1000
                            if (timePassed < 3) {
                                MessageBuilder.create("&cAguarde mais " + (3 - timePassed) + "s para alterar a visibilidade dos jogadores.").send(
                                    ProfileExtending.getPlayer(
                                        profile
                                    )!!
                                )
                                return
                            }
                        }
                        // Flips the preference first, then stamps the start of the cooldown.
                        profile.preferences().alterPlayers()
                        delayVisibility[profile.nickname!!] = System.currentTimeMillis()
                        // Re-applies the stored hotbar three ticks later, so the dye icon and
                        // label show the new ON/OFF state.
                        object : BukkitRunnable() {
                            override fun run() {
                                val playerhotbar = ProfileExtending.getPlayerhotbar(profile)
                                playerhotbar?.apply(profile)
                            }
                        }.runTaskLater(Main.instance, 3L)
                    }
                    if (action == "profile") MenuProfile(profile)
                    else if (action == "minigames") ServersMenu(profile)
                    else if (action.startsWith("shop:")) {
                        // The text after 'shop:' is upper-cased and must name a GameList constant,
                        // since valueOf throws IllegalArgumentException otherwise.
                        val id = action.split(":")[1]
                        val gameList = GameList.valueOf(id.uppercase(Locale.ROOT))
                        MainMenu(profile, gameList)
                    }
                }
            }
            actionTypes["comando"] = object : HotbarActionType() {
                override fun execute(profile: Profile, action: String) {
                    val player = ProfileExtending.getPlayer(profile)
                    // Runs the value as a command sent by the player; this is skipped when the
                    // profile maps to no player.
                    if (player != null) (player).performCommand(action)
                }
            }
            actionTypes["mensagem"] = object : HotbarActionType() {
                override fun execute(profile: Profile, action: String) {
                    val player = ProfileExtending.getPlayer(profile)
                    // Translates colours through StringUtils and turns each literal backslash-n
                    // into a line break.
                    if (player != null) player.sendMessage(
                        StringUtils.formatColors(action)
                            .replace("\\n", "\n")
                    )
                }
            }
        }
    }
}
