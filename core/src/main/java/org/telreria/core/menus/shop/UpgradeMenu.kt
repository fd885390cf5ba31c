/*
 * Builds and immediately opens a four-row upgrade menu for one cosmetic, using the player's
 * per-game cosmetics and coins to show one glass pane per level in the second row, plus a select
 * toggle and a back button. Each level pane carries a "can_upgrade" NBT string, and clicks check
 * that tag first to open ConfirmUpgradeMenu for the next level. Otherwise clicks are handled by
 * slot: 30 toggles selection and 32 goes back. After a selection change a new UpgradeMenu is
 * built, so the panes and toggle show the updated state.
 */
package org.telreria.core.menus.shop

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.profile.games.UserCosmetics
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending.player

class UpgradeMenu(
    val profile: Profile,
    val game: GameList,
    val mode: GameMode?,
    val category: CosmeticsCategory,
    val item: Cosmetics
) : SpigotPlayerMenu(profile.player!!, "Melhorias - ${item.name}", 4) {

    /**
     * Only BEDWARS and SKYWARS have cosmetics here; any other game gives null, so the level falls
     * back to 1 and the selection to false.
     */
    val playerCosmetics: UserCosmetics? = when (game) {
        GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics
        GameList.SKYWARS -> profile.skywarsStatistics.cosmetics
        else -> null
    }
    /**
     * Other games fall back to 0 coins, so a pane can only be upgradable if its price is 0 or
     * less.
     */
    val playerCoins: Long = when (game) {
        GameList.BEDWARS -> profile.bedWarsGameStatistics.coins
        GameList.SKYWARS -> profile.skywarsStatistics.coins
        else -> null
    } ?: 0L
    // Slots para os níveis (segunda linha do menu)
    val levelSlots = listOf(10, 11, 12, 13, 14, 15, 16)

    init {
        // Ajusta o mode da categoria antes de qualquer lógica
        category.mode = mode

        // Define as variáveis necessárias apenas uma vez
        val itemLevels = item.cosmeticsLevels
        // If the cosmetic is not among the player's cosmetics, level 1 is assumed, so the first
        // pane shows as owned and the second as next.
        val userLevel = playerCosmetics?.getCosmetics(mode, category)?.find { it.uuid == item.uuid }?.level ?: 1

        // Preenche os slots de níveis
        levelSlots.forEachIndexed { index, slot ->
            val level = itemLevels.getOrNull(index) ?: return@forEachIndexed
            // Example: userLevel 2 makes levels 1 and 2 owned, level 3 next, and levels 4 to 7
            // locked.
            val isOwned = index + 1 <= userLevel
            val isNext = index + 1 == userLevel + 1
            // True only on the next pane; with a price of 5000 and 4999 coins it stays false and
            // the pane turns red.
            val canUpgrade = playerCoins >= level.price && isNext

            // isOwned is checked first, so an owned level never takes a next-level colour.
            val color = when {
                isOwned -> "LIME_STAINED_GLASS_PANE"
                isNext && canUpgrade -> "YELLOW_STAINED_GLASS_PANE"
                isNext -> "RED_STAINED_GLASS_PANE"
                else -> "BLACK_STAINED_GLASS_PANE"
            }
            val textColor = when {
                isOwned -> "&a"
                isNext && canUpgrade -> "&e"
                isNext -> "&c"
                else -> "&7"
            }
            val status = when {
                isOwned -> "&aVocê já possui este nível."
                isNext && !canUpgrade -> "&cVocê não tem coins suficientes."
                isNext -> "&eClique para melhorar."
                else -> "&cVocê precisa do nível anterior."
            }
            // The price line is added only to the next level's pane.
            val price = if (isNext) "\n\n&fPreço: &6${StringUtils.formatNumber(level.price)} coins" else ""

            val desc = item.getLevelDescription((index + 1).toLong(), profile, mode)
            // The item spec joins material, amount, name and description segments with " : ".
            val controlItem = AbstractUtils.getInstance().deserializeItemStack(
                "$color : 1 : nome>$textColor${level.name} : desc>$desc$price\n\n$status"
            )
            val nbtItem = NBTItem(controlItem)
            // Every level pane gets this tag, "true" or "false"; onClick acts only on "true".
            nbtItem.setString("can_upgrade", canUpgrade.toString())
            setItem(slot, nbtItem.item)
        }

        // Só por último, botão de selecionar/deselecionar
        val isSelected = playerCosmetics?.isSelected(mode, item.uuid!!) ?: false
        val selectColor = if (isSelected) "LIME_DYE" else "GRAY_DYE"
        val selectStatus = if (isSelected) "&aEste cosmético está selecionado." else "&eClique para selecionar este cosmético."
        val selectText = if (isSelected) "&aDeselecionar" else "&eSelecionar"
        val selectItem = AbstractUtils.getInstance().deserializeItemStack(
            "$selectColor : 1 : nome>$selectText : desc>$selectStatus"
        )
        // Slots 30 and 32 must match the slot checks in onClick.
        setItem(30, selectItem)

        // Botão de voltar
        val backItem = AbstractUtils.getInstance().deserializeItemStack(
            "RED_DYE : 1 : nome>&cVoltar"
        )
        setItem(32, backItem)

        // ÚLTIMO: abre o menu
        open()

    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId != player.uniqueId) return
        // The click is cancelled and the inventory resynced, so the player cannot take the menu
        // items.
        click.isCancelled = true
        player.updateInventory()
        val clicked = click.item ?: return
        if (clicked.type == Material.AIR) return
        val nbt = NBTItem(clicked)
        // Lê a marcação de melhoria gravada no item do nível
        val canUpgrade = if (nbt.hasTag("can_upgrade")) nbt.getString("can_upgrade") else null
        // This tag is checked before the slot, so only an upgradable pane leads to confirmation.
        // "false" panes and other items fall through to the slot check.
        if (canUpgrade?.toBoolean() == true) {
            // Upgrade
            val userLevel = playerCosmetics?.getCosmetics(mode, category)?.find { it.uuid == item.uuid }?.level ?: 1
            AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
            ConfirmUpgradeMenu(profile, game, mode, category, item, (userLevel + 1).toLong())
            return
        }

        when (click.slot) {
            30 -> { // Selecionar/Deselecionar
                val isSelected = playerCosmetics?.isSelected(mode, item.uuid!!) ?: false
                if (isSelected) {
                    val result = playerCosmetics!!.deactive(profile, category, item)
                    MessageBuilder.create(result.second).send(player)
                } else {
                    // A quantity other than 1 allows several active cosmetics. If activation
                    // fails, SelectHabMenu opens and the method returns without rebuilding this
                    // menu.
                    if (category.quantity!!.toInt() != 1) {
                        val result = playerCosmetics!!.active(profile, category, item)
                        if (result.first) {
                            AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.LEVEL_UP, 2f, 2f)
                            MessageBuilder.create(result.second).send(player)
                        } else {
                            MessageBuilder.create(result.second).send(player)
                            SelectHabMenu(profile, game, category, item)
                            return
                        }
                    } else {
                        // With a quantity of 1, everything in the category is unselected first, so
                        // only this cosmetic stays selected.
                        playerCosmetics!!.unselectAll(profile, category)
                        val result = playerCosmetics.active(profile, category, item)
                        if (result.first) AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.LEVEL_UP, 2f, 2f)
                        MessageBuilder.create(result.second).send(player)
                    }
                }
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                // Rebuilding the menu refreshes the toggle after the change.
                UpgradeMenu(profile, game, mode, category, item)
            }
            32 -> { // Voltar
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                // A null multimodes is passed as false.
                ShopMainMenu(profile, game, category.multimodes?:false, null, category)

            }
        }
    }
}
