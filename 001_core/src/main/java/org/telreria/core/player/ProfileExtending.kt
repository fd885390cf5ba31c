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

    private val hotbarMap = WeakHashMap<Profile, Hotbar?>()
    private val scoreboardMap = WeakHashMap<Profile, Scoreboard?>()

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

    fun Profile.getPlayer(): Player? {
        return Bukkit.getPlayer(this.uniqueId)
    }

    fun Profile.getTagFor(viewer: Player): String {
        val permission = parentName.lowercase()
        val unicode = ResourceRegistry.getTagUnicode(permission)

        return if (PackSpigotAPI.isSupported(viewer) && unicode != null) {
            "&r$unicode"
        } else {
            prefix
        }
    }

    fun Profile.getPrefixedTagFor(viewer: Player): String {
        val permission = parentName.lowercase()
        val unicode = ResourceRegistry.getTagUnicode(permission)

        val tagged = getPrefixedPlayerName()

        return if (PackSpigotAPI.isSupported(viewer) && unicode != null) {
            "&r$unicode ${getColoredPlayerName()}"
        } else {
            tagged
        }
    }

    fun JoinMessageCosmetic.getReplacedJoinMessage(profile: Profile, player: Player): String {
        var message = this.message!!

        val prefix = if (PackSpigotAPI.isSupported(player)) {
            profile.getPrefixedTagFor(player)
        } else {
            profile.prefix
        }

        message = message.replace("{prefix}", prefix)

        return message
    }

    /**
     * Setup the default callbacks for default profile preference settings
     */
    fun init() {
        Preferences.setAlterLobbyProtectionCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aProteção do /lobby ativada!"
                } else {
                    "&cProteção do /lobby desativada!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterJoinMessageCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMensagem de Entrada ativada!"
                } else {
                    "&cMensagem de Entrada desativada!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterPlayersCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aJogadores ativados!"
                } else {
                    "&cJogadores desativados!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterTellCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMensagens Privadas ativadas!"
                } else {
                    "&cMensagens Privadas desativadas!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterLevelCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMostrar Nível ativado!"
                } else {
                    "&cMostrar Nível desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterChatCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aChat ativado!"
                } else {
                    "&cChat desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterPartyCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aPedidos de Party ativados!"
                } else {
                    "&cPedidos de Party desativadas!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterClanInviteCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aConvites de Clan ativados!"
                } else {
                    "&cConvites de Clan desativados!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterFriendRequestCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aPedidos de Amizade ativados!"
                } else {
                    "&cPedidos de Amizade desativados!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterStaffChatCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aChat da Equipe ativado!"
                } else {
                    "&cChat da Equipe desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterBloodCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aMostar Sangue ativado!"
                } else {
                    "&cMostrar Sangue desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterTellNotificationSoundCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aNotificação Sorona do Tell ativada!"
                } else {
                    "&cNotificação Sorona do Tell desativada!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterChatVipCallback { newValue, profile ->
            profile.getPlayer()?.let {
                val message = if (newValue) {
                    "&aChat VIP ativado!"
                } else {
                    "&cChat VIP desativado!"
                }
                MessageBuilder.create(message).send(it)
            }
        }

        Preferences.setAlterPublicStatsCallback { newValue, profile ->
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
