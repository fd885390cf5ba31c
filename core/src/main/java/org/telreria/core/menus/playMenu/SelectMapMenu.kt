/*
 * Shows a six-row map picker for one game type and mode. It has fixed buttons for a random map
 * (48), going back (49) and favourites (50), plus one button per distinct map name. loadMaps
 * groups the rooms from GameAPI.getAllMaps by map name, places one item per name and records which
 * slot holds which name in slotToMapName. onClick uses that record to join a room on the chosen
 * map.
 */
package org.telreria.core.menus.playMenu

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending.player
import org.telreria.core.player.game.GameAPI

class SelectMapMenu(profile: Profile, private val type: GameList, private val gameMode: GameMode) :
    SpigotPlayerMenu(profile.player!!, "${type.displayName} ${gameMode.displayName} - Selecionar Mapa", 6) {

    /**
     * Filled by loadMaps and read by onClick. Only slots that hold a map button have an entry.
     */
    private val slotToMapName = mutableMapOf<Int, String>()

    init {
        // Botões fixos (aleatório, voltar, favoritos)
        setItem(
            48, AbstractUtils.getInstance()
                .deserializeItemStack(
                    "FILLED_MAP : 1 : nome>&aMapa Aleatório : desc>&7Jogue em um mapa aleatório.\n" +
                            " \n" +
                            "&eClique para jogar."
                )
        )
        setItem(
            49, AbstractUtils.getInstance()
                .deserializeItemStack(
                    """
                        RED_DYE : 1 : nome>&cVoltar
                            """.trimIndent()
                )
        )
        setItem(
            50, AbstractUtils.getInstance()
                .deserializeItemStack(
                    "DIAMOND : 1 : nome>&aMapas Favoritos : desc>&7Jogue em um mapa favorito aleatório.\n" +
                            " \n" +
                            "&eClique para jogar."
                )
        )

        // The maps are loaded before open(), so the slot-to-name record exists before any click
        // can arrive.
        loadMaps()
        open()
    }

    /**
     * Each distinct map name takes the next slot in mapSlots, and its room count is the number of
     * rooms sharing that name. For example, rooms named Aqua, Lava, Aqua, Aqua give Aqua in slot
     * 10 with 3 rooms and Lava in slot 11 with 2.
     */
    fun loadMaps() {
        // Clearing the record first keeps names from an earlier load from answering clicks.
        slotToMapName.clear()
        // The 21 slots are the inner cells of rows two to four, which keeps map items off the
        // border and off the button row.
        val mapSlots = intArrayOf(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34)

        val maps = GameAPI.getAllMaps(type, gameMode)
        // groupBy keeps the order in which each name first appears, so the slot order follows the
        // order returned by getAllMaps.
        val groupedMaps = maps.groupBy { it.map } // Agrupa mapas pelo nome

        groupedMaps.entries.forEachIndexed { index, entry ->
            if (index >= mapSlots.size) return@forEachIndexed // Para se exceder os slots

            val mapName = entry.key
            val roomCount = entry.value.size
            val slot = mapSlots[index]

            val lore = listOf(
                "&8${mapName!!.uppercase()}",  // Pega o nome do mapa em caixa alta
                " ",
                "&7Salas disponíveis: &a$roomCount",
                "&7Vezes jogado: &a0",
                " ",
                "&eClique para jogar."
            ).joinToString("\n")

            setItem(
                slot, AbstractUtils.getInstance()
                    .deserializeItemStack(
                        "MAP : 1 : esconder>tudo : nome>&a$mapName : desc>$lore"
                    )
            )

            slotToMapName[slot] = mapName // Salva o nome do mapa baseado no slot
        }

        // Caso não haja mapas
        if (groupedMaps.isEmpty()) {
            setItem(
                22, AbstractUtils.getInstance()
                    .deserializeItemStack(
                        """
                        BARRIER : 1 : nome>&cSem mapas disponíveis : desc>&7Não há nenhuma sala de ${gameMode.displayName} ${type.displayName}
                        &7disponível no momento.
                            """.trimIndent()
                    )
            )
        }
    }


    override fun onClick(click: MenuClick<Player, ItemStack>) {
        // Only clicks by the player who owns this menu are handled.
        if (player.uniqueId != click.player.uniqueId) return
        click.setCancelled(true)

        val profile = Profile.get(click.player.uniqueId)

        when (click.slot) {
            48 -> {
                GameAPI.randomGame(click.player, type, gameMode)
            }
            49 -> {
                // A new PlayMenu opens itself, which is how the back button returns to the
                // previous screen.
                PlayMenu(profile, type, gameMode)
            }
            50 -> {
                handlePlayFavorites(click.player)
            }

            else -> {
                // Slots with no recorded map name, including empty cells and the barrier, do
                // nothing when clicked.
                val clickedMapName = slotToMapName[click.slot]
                if (clickedMapName != null) {
                    GameAPI.enterByMapName(click.player, type, gameMode, clickedMapName)
                }
            }
        }
    }

    /**
     * Sends the player a notice that their favourite maps are being searched.
     */
    private fun handlePlayFavorites(player: Player) {
        player.sendMessage("§eProcurando partidas em seus mapas favoritos...")
    }

    override fun onClose(player: Player) {
    }
}
