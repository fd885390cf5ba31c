/*
 * Lets the player pick which currently active cosmetic of a category to replace with newAbility.
 * The init block lists the active entries from the BEDWARS or SKYWARS cosmetics in up to three
 * slots and tags each icon with its uuid. onClick reads that tag back, deactivates the tagged
 * cosmetic, activates newAbility and builds a ShopMainMenu for the category. Slot 31 goes back to
 * ShopMainMenu without changing anything.
 */
package org.telreria.core.menus.shop

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.profile.games.GameCosmetics
import org.telreria.core.commons.profile.games.UserCosmetics
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.player.ProfileExtending

class SelectHabMenu(
    val profile: Profile,
    val game: GameList,
    val category: CosmeticsCategory,
    val newAbility: Cosmetics
) : SpigotPlayerMenu(
    ProfileExtending.getPlayer(profile)!!,
    "Habilidades do ${game.displayName}",
    4
) {

    /**
     * The n-th active entry goes to the n-th slot. With two active entries slot 15 stays empty,
     * and entries past the third are not shown.
     */
    val habSlots: List<Int> = listOf(11, 13, 15)
    val gameProfile: UserCosmetics? = when (game) {
        GameList.BEDWARS -> profile.bedWarsGameStatistics.cosmetics
        GameList.SKYWARS -> profile.skywarsStatistics.cosmetics
        else -> null
    }

    init {
        // This uses the category's own mode. Other games, or a null result, give an empty list and
        // so no icons.
        val selectedHabs: List<GameCosmetics> = gameProfile?.getCosmetics(category.mode, category)?.filter { it.isActive } ?: listOf()
        habSlots.forEachIndexed { index, slot ->
            val item = selectedHabs.getOrNull(index)
            val fullItem: Cosmetics? = category.cosmetics.find { it.uuid == item?.uuid }
            // An active entry whose uuid is not among the category's cosmetics leaves its slot
            // empty.
            if (item != null && fullItem != null) {
                var stack = AbstractUtils.getInstance().deserializeItemStack("${fullItem.icon} : 1 : nome>&a${fullItem.name} : desc>${fullItem.getReplacedDescription(profile, category.mode)}\n\n&cClique para desselecionar.")
                // Tag the icon so a click can tell which ability it stands for
                stack = NBTItem(stack).apply {
                    setString("item_uuid", item.uuid)
                }.item
                setItem(slot, stack)
            }
        }
        setItem(31, AbstractUtils.getInstance().deserializeItemStack("RED_DYE : 1 : nome>&cVoltar"))
        open()
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (this.getPlayer().uniqueId == getPlayer().uniqueId) {
            click.isCancelled = true
            if (click.getItem() == null) return
            if (click.getItem()!!.type == Material.AIR) return

            val nbt = NBTItem(click.getItem())
            // Only the icons built in init carry this tag, so the back button falls through to the
            // slot check.
            val itemUuid: String? = if (nbt.hasTag("item_uuid")) nbt.getString("item_uuid") else null
            if (itemUuid != null) {
                // Stops without changes if the tagged uuid is no longer in the category.
                val item = category.cosmetics.find { it.uuid == itemUuid } ?: return
                gameProfile?.deactive(profile, category, item)
                gameProfile?.active(profile, category, newAbility)
                MessageBuilder.create("&cVocê trocou a habilidade ${item.name} por ${newAbility.name}.").send(getPlayer())
                AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                // multimodes == true treats a null flag as false.
                ShopMainMenu(profile, game, category.multimodes == true, category = category)
            } else {
                when (click.slot) {
                    31 -> {
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                        ShopMainMenu(profile, game, category.multimodes == true, category = category)
                    }
                }
            }

        }
    }
}
