/*
 * Shows a three-row "Jogar" menu for one game type and mode and opens it as soon as it is
 * constructed. Slot 12 holds the game's own icon, filled with the mode name and live waiting and
 * in-game counts, and clicking it joins a random game. Slot 14 opens SelectMapMenu for the same
 * type and mode. A "Voltar à Partida" item is placed in slot 26 only when the type is BEDWARS.
 */
package org.telreria.core.menus.playMenu

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending.player
import org.telreria.core.player.game.GameAPI

class PlayMenu(profile: Profile, private val type: GameList, private val gameMode: GameMode) :
    SpigotPlayerMenu(profile.player!!, "Jogar ${type.displayName} - ${gameMode.displayName}", 3) {

    init {
        // The first value of the pair fills "waiting" and the second fills "ingame". For example,
        // (4, 12) shows 4 waiting and 12 in game.
        val players = GameAPI.getPlayerPlaying(type, gameMode)
        // getIcon turns the placeholder map into an item string, which is then deserialized like
        // the menu's other items.
        val stack = type.getIcon(
            mutableMapOf(
                "mode" to gameMode.displayName,
                "ingame" to StringUtils.formatNumber(players.second),
                "waiting" to StringUtils.formatNumber(players.first)
            )
        )
        setItem(
            12, AbstractUtils.getInstance()
                .deserializeItemStack(stack)
        )

        setItem(
            14, AbstractUtils.getInstance()
                .deserializeItemStack(
                    "FILLED_MAP : 1 : esconder>tudo : nome>&aSelecionar Mapa : desc>&7Escolha qual mapa você deseja\n" +
                            "&7jogar da lista de jogos\n" +
                            "&7disponíveis.\n" +
                            " \n" +
                            "&eClique para ver."
                )
        )
        if (type == GameList.BEDWARS)
            setItem(
                26, AbstractUtils.getInstance()
                    .deserializeItemStack(
                        """
                        ENDER_PEARL : 1 : nome>&cVoltar à Partida : desc>&7Clique aqui para voltar à sua
                        &7partida que você foi desconectado
                        &7e termine a sua luta!
                            """.trimIndent()
                    )
            )

        this.open()
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId != player.uniqueId) return
        click.setCancelled(true)

        // The profile is looked up here so the map selector can be built for the same player.
        val profile = Profile.get(player.uniqueId)

        when (click.slot) {
            12 -> {
                GameAPI.randomGame(click.player, type, gameMode)
            }
            14 -> {
                // SelectMapMenu opens itself from its own init, so constructing it is enough to
                // show it.
                SelectMapMenu(profile, type, gameMode)
            }
        }
    }

    override fun onClose(player: Player) {
    }
}
