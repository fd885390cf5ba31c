/*
 * Attaches per-profile hotbar and scoreboard state to Profile without changing that class, and
 * resolves a profile to its online Bukkit player through its unique id. It builds chat tags and
 * join-message prefixes that use a resource-pack glyph only when the viewer supports it and a
 * glyph exists for the profile's parent name, and otherwise falls back to the profile's text
 * prefix. init installs one chat acknowledgement per preference toggle on Preferences. It must run
 * before toggles are used, or those callbacks keep whatever Preferences held before.
 */
package org.telreria.core.player

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.telreria.core.commons.profile.JoinMessageCosmetic
import org.telreria.core.commons.profile.Preferences
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.tagger.ResourceRegistry
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.player.hotbar.Hotbar
import org.telreria.core.player.scoreboard.Scoreboard
import org.telreria.core.tagger.PackSpigotAPI
import java.util.WeakHashMap

object ProfileExtending {

    /**
     * Weak keys let an entry disappear once nothing else holds the Profile, so a lookup then
     * yields null, the same as a profile that never had a value.
     */
    private val hotbarMap = WeakHashMap<Profile, Hotbar?>()
    private val scoreboardMap = WeakHashMap<Profile, Scoreboard?>()

    /**
     * Setting null stores a null mapping instead of removing the key; the getter returns null in
     * both cases.
     */
    var Profile.playerhotbar: Hotbar?
        get() = hotbarMap[this]
        set(value) {
            hotbarMap[this] = value
        }

    var Profile.scoreboard: Scoreboard?
        get() = scoreboardMap[this]
        set(value) {
            scoreboardMap[this] = value
        }

    /**
     * Bukkit.getPlayer(UUID) returns null when that player is not online, so every caller must
     * handle null.
     */
    fun Profile.getPlayer(): Player? {
        return Bukkit.getPlayer(this.uniqueId)
    }

    /**
     * Inside the object this getter and the extension function above would both compile to
     * getPlayer(Profile), so it gets a distinct JVM name.
     */
    @get:JvmName("playerOf")
    val Profile.player: Player? get() = getPlayer()

    /**
     * A plain getPlayer(Profile) would collide with the extension function's JVM signature, hence
     * the renamed entry point for callers outside Kotlin.
     */
    @JvmName("getPlayerOf")
    fun getPlayer(profile: Profile): Player? = profile.getPlayer()

    /**
     * Renamed so it does not clash with the playerhotbar property getter, which already compiles
     * to getPlayerhotbar(Profile).
     */
    @JvmName("getPlayerhotbarOf")
    fun getPlayerhotbar(profile: Profile): Hotbar? = profile.playerhotbar

    /**
     * Renamed to avoid the property setter's setPlayerhotbar(Profile, Hotbar) signature.
     */
    @JvmName("setPlayerhotbarOf")
    fun setPlayerhotbar(profile: Profile, hotbar: Hotbar?) {
        profile.playerhotbar = hotbar
    }

    fun Profile.getTagFor(viewer: Player): String {
        // The tag key is the parent name lowercased, for example "Admin" gives "admin".
        val permission = parentName.lowercase()
        val unicode = ResourceRegistry.getTagUnicode(permission)

        // The glyph is used only when both conditions hold, behind an "&r" colour reset. An
        // unsupported viewer or a missing glyph falls back to the text prefix.
        return if (PackSpigotAPI.isSupported(viewer) && unicode != null) {
            "&r$unicode"
        } else {
            prefix
        }
    }

    fun Profile.getPrefixedTagFor(viewer: Player): String {
        val permission = parentName.lowercase()
        val unicode = ResourceRegistry.getTagUnicode(permission)

        // Read before the branch but returned only in the fallback case.
        val tagged = prefixedPlayerName

        // Same decision as getTagFor. The glyph case appends a space and the coloured name, while
        // the fallback returns the profile's own prefixed name.
        return if (PackSpigotAPI.isSupported(viewer) && unicode != null) {
            "&r$unicode $coloredPlayerName"
        } else {
            tagged
        }
    }

    fun JoinMessageCosmetic.getReplacedJoinMessage(profile: Profile, player: Player): String {
        // Throws a NullPointerException if the cosmetic has no message.
        var message = this.message!!

        // A supporting player goes through getPrefixedTagFor, which can still fall back to the
        // prefixed name when no glyph exists. Any other player gets only the bare prefix, without
        // the name.
        val prefix = if (PackSpigotAPI.isSupported(player)) {
            profile.getPrefixedTagFor(player)
        } else {
            profile.prefix
        }

        // Every "{prefix}" occurrence is substituted; a message without the token comes back
        // unchanged.
        message = message.replace("{prefix}", prefix)

        return message
    }

    /**
     * Setup the default callbacks for default profile preference settings
     */
    fun init() {
        // Each callback receives the new value and the profile, and replies only if that player is
        // online; offline profiles get no message. Calling init again simply replaces the
        // callbacks.
        Preferences.alterLobbyProtectionCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                // "&a" (green) marks enabling and "&c" (red) marks disabling, in the ampersand
                // colour-code style MessageBuilder is given.
                val message = if (newValue) {
                    "&aProteção do /lobby ativada!"
                } else {
                    "&cProteção do /lobby desativada!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterJoinMessageCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMensagem de Entrada ativada!"
                } else {
                    "&cMensagem de Entrada desativada!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterPlayersCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aJogadores ativados!"
                } else {
                    "&cJogadores desativados!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterTellCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMensagens Privadas ativadas!"
                } else {
                    "&cMensagens Privadas desativadas!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterLevelCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMostrar Nível ativado!"
                } else {
                    "&cMostrar Nível desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterChatCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aChat ativado!"
                } else {
                    "&cChat desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterPartyCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aPedidos de Party ativados!"
                } else {
                    "&cPedidos de Party desativadas!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterClanInviteCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aConvites de Clan ativados!"
                } else {
                    "&cConvites de Clan desativados!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterFriendRequestCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aPedidos de Amizade ativados!"
                } else {
                    "&cPedidos de Amizade desativados!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterStaffChatCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aChat da Equipe ativado!"
                } else {
                    "&cChat da Equipe desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterBloodCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMostar Sangue ativado!"
                } else {
                    "&cMostrar Sangue desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterTellNotificationSoundCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aNotificação Sorona do Tell ativada!"
                } else {
                    "&cNotificação Sorona do Tell desativada!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterChatVipCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aChat VIP ativado!"
                } else {
                    "&cChat VIP desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.alterPublicStatsCallback = { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aEstatísticas Públicas ativada!"
                } else {
                    "&cEstatísticas Públicas desativada!"
                }
                MessageBuilder.create(message).send(it)
            }
        }
    }
}
