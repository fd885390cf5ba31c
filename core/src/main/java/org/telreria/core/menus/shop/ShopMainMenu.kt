/*
 * Builds and drives a six-row chest menu in which a player browses the cosmetic categories of one
 * game and buys, selects or deselects the items in them. Construction may first focus a given
 * category, then render() rebuilds the whole inventory from the filtered category list and the
 * profile's cosmetics, and the menu is opened. State lives in three counters (category scroll,
 * item page, selected category index) plus a slot-to-item map that renderItems fills. onClick
 * reads NBT tags written during rendering to route a click, changes the counters or the profile's
 * cosmetics, and renders again. Every method recomputes the category list with the same game,
 * multimodes and gameMode filter, so a stored index points at the same category only while that
 * list keeps its content and order between render and click.
 */
package org.telreria.core.menus.shop

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemFlag
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.sounds.AbstractSounds.SoundsEnum
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending
import org.telreria.core.shop.ShopManager

/**
 * The title picks its suffix from multimodes, and the inventory has six rows. The player is
 * resolved from the profile with `!!`, so construction throws if ProfileExtending.getPlayer
 * returns null.
 */
@SuppressWarnings("all")
class ShopMainMenu(
    val profile: Profile,
    val game: GameList,
    val multimodes: Boolean,
    val gameMode: GameMode? = null,
    val category: CosmeticsCategory? = null
) : SpigotPlayerMenu(
    ProfileExtending.getPlayer(profile)!!,
    "${game.displayName} - ${if (multimodes) "Kits e Habilidades" else "Cosméticos"}",
    6
) {

    /**
     * Maps each inventory slot to the cosmetic drawn there on the current page. renderItems clears
     * and refills it, and onClick reads it to learn which item a click hit.
     */
    private var itensSlots = mutableMapOf<Int, Cosmetics>()

    /**
     * Index of the first category drawn in CATEGORY_SLOTS. It only matters when there are more
     * categories than the seven slots; otherwise the row is centred and this value is ignored.
     */
    private var categoryScroll = 0
    /**
     * Zero-based page into the selected category's cosmetics, with 21 items per page.
     */
    private var itemsPage = 0

    /**
     * Index into the filtered category list, not an inventory slot. It starts at the first
     * category.
     */
    private var selectedCategoryIndex = 0

    companion object {
        /**
         * Top-row slots for category icons. Slots 0 and 8 beside them hold the scroll arrows.
         */
        private val CATEGORY_SLOTS = listOf(1, 2, 3, 4, 5, 6, 7)
        /**
         * Three rows of seven in the middle of the chest, so each page holds 21 items.
         */
        private val ITEM_SLOTS = listOf(
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
        )

        // Botoes de seleção de categorias
        private const val SCROLL_CAT_LEFT = 0 // cabeça seta da esquerda
        private const val SCROLL_CAT_RIGHT = 8 // cabeça seta da direita

        // Botoes importantes
        private const val DESELECT_SLOT = 48 // botao desselecionar
        private const val BACK_SLOT = 49 // botao voltar
        private const val INFO_SLOT = 50 // botao resumo

        // Botoes de seleção de paginas em itens
        private const val PAGE_PREV = 47 // cabeça seta da esquerda
        /**
         * The page arrows sit on either side of the bottom-row buttons in slots 48 to 50.
         */
        private const val PAGE_NEXT = 51 // cabeça seta da direita
    }

    /**
     * Order matters: the focus step sets the index and scroll that render draws, and the inventory
     * is filled before it is opened.
     */
    init {
        this.focusCategoryIfProvided()
        this.render()
        this.open()
    }

    // Converte o texto serializado em um ItemStack
    private fun String.deserialize(): ItemStack =
        AbstractUtils.getInstance().deserializeItemStack(this)

    /**
     * Focuses the category passed to the constructor, matching it by id and mode. Example with 10
     * categories and a match at index 8: maxScroll is 10 - 7 = 3, and 8 - 3 = 5 is clamped to 3,
     * so categories 3 to 9 are visible. A match at index 4 gives 4 - 3 = 1.
     */
    private fun focusCategoryIfProvided() {
        val target = category ?: return
        val categories = CosmeticsCategory
            .getCategoriesByGame(game)
            .filter { it.multimodes == multimodes }
            .let { list -> gameMode?.let { mode -> list.filter { it.mode == mode } } ?: list }

        val index = categories.indexOfFirst { it.id == target.id && it.mode == target.mode }
        // If the category is not in the filtered list, the defaults stay: first category, no
        // scroll.
        if (index < 0) return

        selectedCategoryIndex = index
        itemsPage = 0

        val totalVisible = CATEGORY_SLOTS.size
        // When every category fits, renderCategories centres them, so the scroll is reset to zero.
        if (categories.size > totalVisible) {
            val maxScroll = (categories.size - totalVisible).coerceAtLeast(0)
            categoryScroll = (index - (totalVisible / 2)).coerceIn(0, maxScroll)
        } else {
            categoryScroll = 0
        }
    }

    /**
     * Wipes the inventory and redraws everything. When no category exists at
     * selectedCategoryIndex, renderItems returns early and the item grid stays empty.
     */
    private fun render() {
        clear()

        renderCategories()
        renderItems()

        val categories = CosmeticsCategory
            .getCategoriesByGame(game)
            .filter { it.multimodes == multimodes }
            .let { list -> gameMode?.let { mode -> list.filter { it.mode == mode } } ?: list }

        val selectedCategory = categories.getOrNull(selectedCategoryIndex)
        val categoryName = selectedCategory?.name ?: "Nenhuma"

        // A null hasDefault counts as having no default, so the button offers deselection. With no
        // selected category it falls back to the restore label.
        val deselectButton = selectedCategory?.let { cat ->
            // Se a categoria não tem padrão, permite desselecionar todos.
            if (cat.hasDefault != true) {
                """
                nome>&cDesselecionar atuais : desc>&7Desseleciona todos os itens selecionados
                &7na categoria &f$categoryName&7.
                    
                &eClique para desselecionar.
                """.trimIndent()
            } else {
                """
                nome>&aRestaurar padrão : desc>&7Volta os itens para o padrão
                &7da categoria &f$categoryName&7.
                    
                &eClique para restaurar.
                """.trimIndent()
            }
        } ?: """
            nome>&aRestaurar padrão : desc>&7Volta os itens para o padrão
            &7da categoria &f$categoryName&7.
                
            &eClique para restaurar.
            """.trimIndent()

        inventory.setItem(
            DESELECT_SLOT,
            "RED_STAINED_GLASS : 1 : $deselectButton".trimIndent().deserialize()
        )
        inventory.setItem(
            BACK_SLOT,
            ("RED_DYE : 1 : nome>&cVoltar").deserialize()
        )

        // Resumo de selecionados
        val selectedItemsStr = selectedCategory?.let { category ->
            val selectedItems = when (game) {
                // Only BEDWARS and SKYWARS keep cosmetics on the profile. Any other game, or a
                // null cosmetics object, counts as nothing selected.
                GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics?.getSelectedCosmetic(
                    category.mode,
                    category
                ) ?: emptyList()

                GameList.SKYWARS -> profile.skywarsStatistics.cosmetics?.getSelectedCosmetic(
                    category.mode,
                    category
                ) ?: emptyList()

                else -> emptyList()
            }
            if (selectedItems.isEmpty()) "&a▪ &fNenhum item selecionado"
            else selectedItems.joinToString("\n") { "&a▪ &f${it.getCosmetic(game)?.name}" }
        } ?: "&a▪ &fNenhum item selecionado"

        // trimIndent drops the blank first and last lines, so the serialized text starts with the
        // material name.
        inventory.setItem(
            INFO_SLOT,
            "\nOAK_SIGN : 1 : nome>&aResumo da Categoria : desc>&7Categoria: &f$categoryName\n            \n$selectedItemsStr\n        "
                .trimIndent().deserialize()
        )
    }

    /**
     * Draws the category row and its panes. With fewer categories than slots, the row is centred:
     * 3 categories give startOffset (7 - 3) / 2 = 2, so slots 3, 4 and 5 show indexes 0, 1 and 2.
     * Otherwise slot position i shows categoryScroll + i, and getOrNull leaves the slot blank past
     * the end.
     */
    private fun renderCategories() {
        val categories = CosmeticsCategory
            .getCategoriesByGame(game)
            .filter { it.multimodes == multimodes }
            .let { list -> gameMode?.let { mode -> list.filter { it.mode == mode } } ?: list }

        val totalVisible = CATEGORY_SLOTS.size
        val displayCategories = categories.size


        val startOffset = if (displayCategories < totalVisible) {
            (totalVisible - displayCategories) / 2
        } else {
            0
        }

        // Second-row panes directly under each category slot (slot + 9), lime under the selected
        // category and black elsewhere.
        val categoryInfoSlots = listOf(10, 11, 12, 13, 14, 15, 16)

        CATEGORY_SLOTS.forEachIndexed { index, slot ->
            val realIndex = if (displayCategories < totalVisible) {
                // Modo centralização: ajustar índice considerando o offset
                val centeredIndex = index - startOffset
                // Positions outside the centred block map to -1, which renders only the black
                // pane.
                if (centeredIndex in 0..<displayCategories) centeredIndex else -1
            } else {
                // Modo scroll normal
                categoryScroll + index
            }

            val gameProfile = when (game) {
                GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics
                GameList.SKYWARS -> profile.skywarsStatistics.cosmetics
                else -> null
            }

            val category = if (realIndex != -1) categories.getOrNull(realIndex) else null

            if (category != null) {
                val isSelected = realIndex == selectedCategoryIndex
                val color = if (isSelected) "&a" else "&7"
                val glass = if (isSelected) "LIME_STAINED_GLASS_PANE" else "BLACK_STAINED_GLASS_PANE"
                // Progress counts the cosmetics the profile has in this category. Integer division
                // truncates: 2 of 3 unlocked shows 66%. An empty category shows no percentage.
                val unlocked = gameProfile?.getCosmetics(category.mode, category)?.size ?: 0
                val total = category.cosmetics.size
                val percent = if (total > 0) (unlocked * 100 / total) else 0

                val item = "${category.icon} : 1 : nome>$color${category.name} : desc>" +
                        "\n&fProgresso: &a$unlocked&f/&7$total ${if (total > 0) "&7($percent%)" else ""}" +
                        (if (isSelected) "" else "\n\n&eClique para selecionar.")

                val stack = item.deserialize().let { stack ->
                    if (isSelected) {
                        // A hidden enchantment gives the selected category a glow without showing
                        // enchant text.
                        stack.itemMeta = stack.itemMeta?.apply {
                            addEnchant(Enchantment.UNBREAKING, 1, true)
                            addItemFlags(ItemFlag.HIDE_ENCHANTS)
                        }
                    }
                    stack
                }.let { NBTItem(it) }.apply {
                    // Stores the index in the filtered list as a string tag. onClick parses it
                    // back into selectedCategoryIndex, which is why the filter must match between
                    // render and click.
                    this.setString("category_index", realIndex.toString())
                }.item

                inventory.setItem(categoryInfoSlots[index], "$glass : 1 : nome>$color↑ Categorias ↑ : desc>$color↓ Itens ↓".deserialize())
                inventory.setItem(slot, stack)
            } else {
                inventory.setItem(categoryInfoSlots[index], "BLACK_STAINED_GLASS_PANE : 1 : nome>&7↑ Categorias ↑ : desc>&7↓ Itens ↓".deserialize())
            }
        }

        // Arrows appear only in scroll mode. Side slots 9 and 17 turn light blue when more
        // categories lie in that direction and stay black otherwise. After clear(), an arrow slot
        // with no arrow is left empty.
        if (categories.size > totalVisible) {
            if (categoryScroll > 0) {
                inventory.setItem(
                    SCROLL_CAT_LEFT, (
                            "PLAYER_HEAD : 1 : nome>&aCategorias Anteriores : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmQ2OWUwNmU1ZGFkZmQ4NGU1ZjNkMWMyMTA2M2YyNTUzYjJmYTk0NWVlMWQ0ZDcxNTJmZGM1NDI1YmMxMmE5In19fQ=="
                            ).deserialize()
                )
                inventory.setItem(9, "LIGHT_BLUE_STAINED_GLASS_PANE : 1 : nome>&a↑ Categorias ↑ : desc>&a↓ Itens ↓".deserialize())
            } else {
                inventory.setItem(9, "BLACK_STAINED_GLASS_PANE : 1 : nome>&7↑ Categorias ↑ : desc>&7↓ Itens ↓".deserialize())
            }


            // Same bound onClick checks before scrolling right: 10 categories allow a scroll of at
            // most 3.
            if (categoryScroll + totalVisible < categories.size) {
                inventory.setItem(
                    SCROLL_CAT_RIGHT, (
                            "PLAYER_HEAD : 1 : nome>&aPróximas Categorias : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTliZjMyOTJlMTI2YTEwNWI1NGViYTcxM2FhMWIxNTJkNTQxYTFkODkzODgyOWM1NjM2NGQxNzhlZDIyYmYifX19"
                            ).deserialize()
                )
                inventory.setItem(17, "LIGHT_BLUE_STAINED_GLASS_PANE : 1 : nome>&a↑ Categorias ↑ : desc>&a↓ Itens ↓".deserialize())
            } else {
                inventory.setItem(17, "BLACK_STAINED_GLASS_PANE : 1 : nome>&7↑ Categorias ↑ : desc>&7↓ Itens ↓".deserialize())
            }
        } else {
            inventory.setItem(9, "BLACK_STAINED_GLASS_PANE : 1 : nome>&7↑ Categorias ↑ : desc>&7↓ Itens ↓".deserialize())
            inventory.setItem(17, "BLACK_STAINED_GLASS_PANE : 1 : nome>&7↑ Categorias ↑ : desc>&7↓ Itens ↓".deserialize())
        }
    }

    /**
     * Lays out one page of the selected category. chunked splits the cosmetics into lists of 21:
     * 45 items give pages of 21, 21 and 3, and on page 2 only the first three slots are filled
     * while the rest are set to null.
     */
    private fun renderItems() {
        itensSlots.clear()

        val categories = CosmeticsCategory.getCategoriesByGame(game).filter { it.multimodes == multimodes }
            .let { list -> gameMode?.let { mode -> list.filter { it.mode == mode } } ?: list }
        val category = categories.getOrNull(selectedCategoryIndex) ?: return

        val allItems = category.cosmetics

        val pageItems = allItems.chunked(ITEM_SLOTS.size)
        // A page index past the last page yields an empty grid, not an error.
        val currentPage = pageItems.getOrNull(itemsPage) ?: emptyList()

        val gameProfile = when (game) {
            GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics
            GameList.SKYWARS -> profile.skywarsStatistics.cosmetics
            else -> null
        }

        ITEM_SLOTS.forEachIndexed { index, slot ->
            val item = currentPage.getOrNull(index)
            if (item != null) {
                // Only the colour and status text of the result are used. The colour tints the
                // name of unselected items, and the status follows the price lines.
                val (_, color, status) = ShopManager.canBuyItem(profile, game, item)

                // `item.uuid!!` requires each cosmetic shown here to have a uuid. Without a
                // cosmetics profile, the item counts as neither owned nor selected.
                val hasItem = gameProfile?.hasItem(category.mode, item.uuid!!) ?: false
                val isSelected = gameProfile?.isSelected(category.mode, item.uuid!!) ?: false

                val baseDescription = item.getReplacedDescription(profile, category.mode)
                // Owned items with levels send the player to management. Other owned items toggle
                // selection. Unowned items show coin and gem prices, which must be non-null.
                val itemDescription = if (hasItem) {
                    if (item.hasLevels()) {
                        "&eClique para gerenciar e melhorar."
                    } else {
                        if (isSelected) "&cClique para desselecionar." else "&eClique para selecionar."
                    }
                } else {
                    "&7Compre hoje mesmo por &6${StringUtils.formatNumber(item.coins!!)} coins\n" +
                            "&7ou por &d${StringUtils.formatNumber(item.gems!!)} gems&f.\n\n$status"
                }

                // The restriction note is shown only while the item is not owned and onlyFor has
                // text.
                val cargoLockLore = if (!item.onlyFor.isNullOrBlank() && !hasItem) {
                    "\n&8Disponível apenas para ${item.onlyFor}"
                } else ""

                // Selected items get a green name with a "(Selecionado)" suffix. Other items use
                // the colour from canBuyItem.
                val serializedItem =
                    "${item.icon} : 1 : nome>${if (isSelected) "&a" else color}${item.name}${if (isSelected) " &7(Selecionado)" else ""} : desc>${baseDescription}$cargoLockLore" +
                            "\n\n$itemDescription : esconder>tudo"

                val stack = serializedItem.deserialize().let { stack ->
                    if (isSelected) {
                        stack.itemMeta = stack.itemMeta?.apply {
                            addEnchant(Enchantment.UNBREAKING, 1, true)
                            addItemFlags(ItemFlag.HIDE_ENCHANTS)
                        }
                    }
                    stack
                }.let { NBTItem(it) }.apply {
                    // This tag marks the stack as a shop item for onClick, which then finds the
                    // cosmetic through itensSlots by slot, not through the tag value.
                    this.setString("item_uuid", item.uuid)
                }.item

                // The map is filled only for slots that draw an item, so an empty slot never
                // resolves to a cosmetic.
                itensSlots[slot] = item
                inventory.setItem(slot, stack)
            } else {
                inventory.setItem(slot, null)
            }
        }

        // Slot 31 is the centre of the item grid.
        if (allItems.isEmpty()) {
            inventory.setItem(31, "COBWEB : 1 : nome>&cNada aqui... : desc>&7Não há itens disponíveis\n&7nesta categoria no momento.".deserialize())
        }

        // --- Botões de navegação de página ---
        if (itemsPage > 0) {
            inventory.setItem(PAGE_PREV, (
                    "PLAYER_HEAD : 1 : nome>&aPágina Anterior : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmQ2OWUwNmU1ZGFkZmQ4NGU1ZjNkMWMyMTA2M2YyNTUzYjJmYTk0NWVlMWQ0ZDcxNTJmZGM1NDI1YmMxMmE5In19fQ=="
                    ).deserialize())
        }

        // The next arrow appears only when another chunk exists, for example on page 1 of 3.
        if (itemsPage + 1 < pageItems.size) {
            inventory.setItem(PAGE_NEXT, (
                    "PLAYER_HEAD : 1 : nome>&aPróxima Página : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTliZjMyOTJlMTI2YTEwNWI1NGViYTcxM2FhMWIxNTJkNTQxYTFkODkzODgyOWM1NjM2NGQxNzhlZDIyYmYifX19"
                    ).deserialize())
        }
    }

    /**
     * Routes a click in priority order: category tag, then item tag, then the fixed button slots.
     * Cancelling the event keeps items in the menu, and updateInventory resyncs the client view.
     */
    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId != player.uniqueId) {
            return
        }

        click.isCancelled = true
        player.updateInventory()

        // Clicks on empty or air slots stop here, so each button case below runs only while its
        // button is drawn in that slot.
        val clickedItem = click.item ?: return
        if (clickedItem.type == Material.AIR) return

        val nbt = NBTItem(clickedItem)
        val categoryIndex = if (nbt.hasTag("category_index")) nbt.getString("category_index") else null
        val itemUuid = if (nbt.hasTag("item_uuid")) nbt.getString("item_uuid") else null

        if (categoryIndex != null) {
            // Jumping to another category always resets to the first page of items.
            selectedCategoryIndex = categoryIndex.toInt()
            itemsPage = 0
            AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
            render()
            return
        }

        if (itemUuid != null) {
            val gameProfile = when (game) {
                GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics
                GameList.SKYWARS -> profile.skywarsStatistics.cosmetics
                else -> null
            } ?: return

            val categories = CosmeticsCategory.getCategoriesByGame(game).filter { it.multimodes == multimodes }
                .let { list -> gameMode?.let { mode -> list.filter { it.mode == mode } } ?: list }
            val selectedCategory = categories.getOrNull(selectedCategoryIndex)
            // The cosmetic comes from the slot map of the last render, not from the NBT value.
            val item = itensSlots[click.slot]

            if (item != null && selectedCategory != null) {
                if (gameProfile.hasItem(selectedCategory.mode, item.uuid!!)) {
                    // Items with levels open UpgradeMenu and return without re-rendering this
                    // menu.
                    if (item.hasLevels()) {
                        UpgradeMenu(profile, game, selectedCategory.mode, selectedCategory, item)
                        return
                    }

                    // Clicking a selected item deactivates it. The menu is re-rendered only when
                    // that succeeds, and the message is sent either way.
                    if (gameProfile.isSelected(selectedCategory.mode, item.uuid!!)) {
                        val (success, message) = gameProfile.deactive(profile, selectedCategory, item)
                        if (success) {
                            AbstractSounds.getInstance().playSound(player, SoundsEnum.ITEM_BREAK, 2f, 2f)
                            MessageBuilder.create(message).send(player)
                            render()
                        } else {
                            MessageBuilder.create(message).send(player)
                        }
                        return
                    } else {
                        // When a category allows other than exactly one selection, activation is
                        // tried directly, and a failure opens SelectHabMenu. `quantity!!` throws
                        // if the category has no quantity.
                        if (selectedCategory.quantity!!.toInt() != 1) {
                            val (success, message) = gameProfile.active(profile, selectedCategory, item)
                            if (success) {
                                AbstractSounds.getInstance().playSound(player, SoundsEnum.LEVEL_UP, 2f, 2f)
                                MessageBuilder.create(message).send(player)
                            } else {
                                MessageBuilder.create(message).send(player)
                                SelectHabMenu(profile, game, selectedCategory, item)
                            }
                        }else{
                            // In single-selection categories everything is unselected first, so
                            // the new item ends up the only selected one.
                            gameProfile.unselectAll(profile,selectedCategory)
                            val (success, message) = gameProfile.active(profile, selectedCategory, item)
                            if (success) {
                                AbstractSounds.getInstance().playSound(player, SoundsEnum.LEVEL_UP, 2f, 2f)
                                MessageBuilder.create(message).send(player)
                            } else {
                                MessageBuilder.create(message).send(player)
                            }
                        }
                    }
                }else {
                    // Unowned items go to the purchase confirmation menu.
                    ConfirmBuyMenu(profile, game, selectedCategory.mode, item, selectedCategory)
                }
                // Runs after the activation, single-select and purchase paths. The upgrade and
                // deactivate paths have already returned.
                render()
                return
            }
        }

        when (click.slot) {
            // The left arrow only exists while the scroll is above zero, and the check repeats
            // that bound.
            SCROLL_CAT_LEFT -> {
                if (categoryScroll > 0) {
                    categoryScroll--
                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    render()
                }
            }

            SCROLL_CAT_RIGHT -> {
                val categories = CosmeticsCategory.getCategoriesByGame(game).filter { it.multimodes == multimodes }
                    .let { list -> gameMode?.let { mode -> list.filter { it.mode == mode } } ?: list }
                // Moves one category at a time, up to categories.size - 7.
                if (categoryScroll + CATEGORY_SLOTS.size < categories.size) {
                    categoryScroll++
                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    render()
                }
            }

            // Calls unselectAll on the current category whatever its hasDefault value, then
            // redraws so the summary sign updates.
            DESELECT_SLOT -> {
                val categories = CosmeticsCategory.getCategoriesByGame(game).filter { it.multimodes == multimodes }
                    .let { list -> gameMode?.let { mode -> list.filter { it.mode == mode } } ?: list }
                val selectedCategory = categories.getOrNull(selectedCategoryIndex)
                if (selectedCategory != null) {
                    when (game) {
                        GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics?.unselectAll(profile, selectedCategory)
                        GameList.SKYWARS -> profile.skywarsStatistics.cosmetics?.unselectAll(profile, selectedCategory)
                        else -> {}
                    }
                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    render()
                }
            }

            BACK_SLOT -> {
                AbstractSounds.getInstance().playSound(player, SoundsEnum.CHEST_CLOSE, 2f, 2f)
                // Opens the game's MainMenu from the click handler.
                MainMenu(profile, game)
            }

            PAGE_PREV -> {
                if (itemsPage > 0) {
                    itemsPage--
                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    render()
                }
            }

            PAGE_NEXT -> {
                // Not bounds-checked here. The arrow is drawn only when a next page exists, and
                // the empty-slot return above stops clicks when it is not drawn.
                itemsPage++
                AbstractSounds.getInstance().playSound(player, SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                render()
            }
        }
    }
}
