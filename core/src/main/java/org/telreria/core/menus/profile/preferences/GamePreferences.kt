/*
 * Shows the game page of a six-row preferences menu, with category buttons along the top and one
 * toggle item per preference below the divider. Each toggle item is built from the profile's
 * current value and tagged with a preference_id NBT string. onClick reads that tag first to decide
 * what to change, and only untagged items fall through to slot-based navigation. After a toggle,
 * the whole menu is rebuilt by constructing a new GamePreferences, which is how the item's colour,
 * status and hint text get refreshed.
 */
package org.telreria.core.menus.profile.preferences

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending.player
import kotlin.math.min

class GamePreferences(profile: Profile) : SpigotPlayerMenu(profile.player!!, "Preferências de Jogo", 6) {

    /**
     * Toggle items in display order; the init block copies them into preferenceSlots one by one.
     */
    val userPreferences: MutableList<ItemStack> = mutableListOf()
    val separator = intArrayOf(9, 10, 11, 12, 13, 15, 16, 17)
    val preferenceSlots = intArrayOf(28, 29, 30, 31, 32, 33, 34)

    /**
     * The colour, status line and action hint all come from the same isBloodActive value, read
     * when this menu is built.
     */
    var bloodPreference: ItemStack = AbstractUtils.instance.deserializeItemStack(
        """REDSTONE : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isBloodActive)}Mostrar Sangue : desc>&7Ativa ou desativa o efeito de
&7sangue ao atingir um jogador.

${PreferenceUtils().getStatus(profile.preferences().isBloodActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isBloodActive)}
    """.trimIndent()
    )

    init {

        var bloodItem = NBTItem(bloodPreference)
        bloodItem.setString("preference_id", "toggle_blood")

        // NBTItem works on its own copy of the stack, so the tagged copy is taken back here and
        // that is the one added and shown.
        bloodPreference = bloodItem.item

        userPreferences.add(bloodPreference)

        setItem(2, AbstractUtils.instance.deserializeItemStack("BOOKSHELF : 1 : nome>§7Preferências do Lobby : desc>§eClique para configurar."))
        setItem(3, AbstractUtils.instance.putProfileOnSkull(player, AbstractUtils.instance.deserializeItemStack("PLAYER_HEAD : 1 : nome>§7Preferências Pessoais : desc>§eClique para configurar.")))
        setItem(5, AbstractUtils.instance.deserializeItemStack("COMPASS : 1 : nome>§aPreferências de Jogo"))
        setItem(6, AbstractUtils.instance.deserializeItemStack("PLAYER_HEAD : 1 : nome>§7Preferências de Notificação : desc>§eClique para configurar. : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDI3YTUyMDMzZWU0YWY5ZjYzMjMyZDE5ODBiMGRmMzdmYzhhNzlkZjc1NGIzMzZkMzI3MDAwM2JjNDM4ZDU3ZiJ9fX0="))

        // The lime pane sits under slot 5, this page's own category, while black panes fill the
        // rest of the divider row.
        setItem(14, AbstractUtils.instance.deserializeItemStack("LIME_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Preferências ↓"))
        for (i in separator) {
            setItem(i, AbstractUtils.instance.deserializeItemStack("BLACK_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Preferências ↓"))
        }

        // Items past the seventh are not placed; with only the blood toggle in the list, it ends
        // up in slot 28.
        for (i in 0 until min(userPreferences.size, preferenceSlots.size)) {
            val item = userPreferences[i]
            val slot = preferenceSlots[i]
            inventory.setItem(slot, item)
        }

        setItem(49, AbstractUtils.instance.deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))
        open()

    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {

        if (player.uniqueId != player.uniqueId) return
        click.isCancelled = true

        val profile = Profile.get(player.uniqueId)
        val item = click.item

        // Clicks on empty slots end here, so neither the tag check nor the slot branches run for
        // them.
        if (item == null || item.type == Material.AIR) return

        val nbtItem = NBTItem(item)
        val preferenceId = if (nbtItem.hasTag("preference_id")) {
            nbtItem.getString("preference_id")
        } else null

        // A tagged item is handled here and the method returns even for an unknown id, so slot
        // numbers only matter for untagged items.
        if (preferenceId != null) {
            when (preferenceId) {
                "toggle_blood" -> {

                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f)
                    profile.preferences().alterBlood()
                    // The rebuilt menu reads the changed preference and redraws the toggle item
                    // with its new colour and status.
                    GamePreferences(profile)

                }
            }
            return
        }

        when (click.slot) {
            2 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f)
                LobbyPreferences(profile)
            }
            3 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f)
                PersonalPreferences(profile)
            }
            // Slot 5 is the current page, so clicking it only plays the sound.
            5 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f)
            }
            6 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f)
                NotificationPreferences(profile)
            }
            49 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2.0f, 2.0f)
                MenuProfile(profile)
            }
        }

    }

    override fun onClose(player: Player) {
    }

}
