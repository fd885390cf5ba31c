/*
 * Builds a six-row notification-preferences menu for a profile's player and routes its clicks. The
 * init block renders one item per preference from the profile's current flags and tags each shown
 * item with a preference_id NBT string. It then lays out the category buttons, separators and back
 * button, and opens the menu. A click on a tagged item flips that flag and constructs a fresh
 * menu, so the item's color and status text show the new value. Untagged clicks are routed by slot
 * to the other preference menus or back to the profile menu.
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
import org.telreria.core.player.ProfileExtending
import kotlin.math.min

/**
 * If getPlayer returns null for the profile, the !! throws before the menu is built.
 */
class NotificationPreferences(profile: Profile) :
    SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Preferências de Notificação", 6) {

    /**
     * Preferences this player may see, in display order; index i goes to preferenceSlots[i], so
     * the tell-sound item always lands in slot 28.
     */
    val userPreferences: MutableList<ItemStack> = mutableListOf()
    /**
     * Black panes fill the second row except 15, which holds the lime pane set separately.
     */
    val separator = intArrayOf(9, 10, 11, 12, 13, 14, 16, 17)
    /**
     * The fourth row offers seven slots, so at most seven preference items can be shown.
     */
    val preferenceSlots = intArrayOf(
        28, 29, 30, 31, 32, 33, 34,
    )

    /**
     * All three items are built from the profile, but only those the player has permission for are
     * tagged and shown.
     */
    var tellSoundPreference: ItemStack
    var chatVipPreference: ItemStack
    var staffChatPreference: ItemStack

    init {
        // The raw string keeps twelve spaces of source indent on each continuation line. The
        // replace turns "\n            &7ao receber" into "\n&7ao receber", and trim drops the
        // leading newline so the text starts with the material. Color, status and modify line all
        // read the same flag, so they always agree.
        tellSoundPreference = AbstractUtils.getInstance().deserializeItemStack("""
            GOLD_NUGGET : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isTellNotificationSoundActive)}Notificação Sorona do Tell : desc>&7Ativa ou desativa o efeito sonoro
            &7ao receber ou enviar um tell.
            
            ${PreferenceUtils().getStatus(profile.preferences().isTellNotificationSoundActive)}
            
            ${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isTellNotificationSoundActive)}
            """.replace("\n            ", "\n").trim())

        chatVipPreference = AbstractUtils.getInstance().deserializeItemStack("""
            PAPER : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isChatVipActive)}Chat VIP : desc>&7Ativa ou desativa o recebimento
            &7de mensagens do Chat VIP.
            
            ${PreferenceUtils().getStatus(profile.preferences().isChatVipActive)}
            
            ${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isChatVipActive)}
            """.replace("\n            ", "\n").trim())

        staffChatPreference = AbstractUtils.getInstance().deserializeItemStack("""
            PAPER : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isStaffChatActive)}Chat da Equipe : desc>&7Ativa ou desativa o recebimento
            &7de mensagens do Chat da Equipe.
            
            ${PreferenceUtils().getStatus(profile.preferences().isStaffChatActive)}
            
            ${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isStaffChatActive)}
            """.replace("\n            ", "\n").trim())

        // Each preference item is tagged so a click can tell which preference to toggle
        tellSoundPreference = NBTItem(tellSoundPreference).also { it.setString("preference_id", "toggle_tellSound") }.item
        userPreferences.add(tellSoundPreference)
        // Without hight.vips the VIP chat item stays untagged and is never placed or clickable.
        if (player.hasPermission("hight.vips")) {
            chatVipPreference = NBTItem(chatVipPreference).also { it.setString("preference_id", "toggle_chatVip") }.item
            userPreferences.add(chatVipPreference)
        }
        if (player.hasPermission("hight.staffs")) {
            staffChatPreference = NBTItem(staffChatPreference).also { it.setString("preference_id", "toggle_staffChat") }.item
            userPreferences.add(staffChatPreference)
        }

        setItem(2, AbstractUtils.getInstance().deserializeItemStack("BOOKSHELF : 1 : nome>§7Preferências do Lobby : desc>§eClique para configurar."))
        setItem(3, AbstractUtils.getInstance().putProfileOnSkull(player, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : nome>§7Preferências Pessoais : desc>§eClique para configurar.")))
        setItem(5, AbstractUtils.getInstance().deserializeItemStack("COMPASS : 1 : nome>§7Preferências de Jogo : desc>§eClique para configurar."))
        setItem(6, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : nome>§aPreferências de Notificação : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDI3YTUyMDMzZWU0YWY5ZjYzMjMyZDE5ODBiMGRmMzdmYzhhNzlkZjc1NGIzMzZkMzI3MDAwM2JjNDM4ZDU3ZiJ9fX0="))
        setItem(15, AbstractUtils.getInstance().deserializeItemStack("LIME_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Preferências ↓"))

        for (slot in separator)
            setItem(slot, AbstractUtils.getInstance().deserializeItemStack("BLACK_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Preferências ↓"))

        // With both permissions there are 3 items, so min gives 3: slots 28, 29 and 30 are filled
        // and 31–34 stay empty.
        val limit = min(userPreferences.size, preferenceSlots.size)
        for (i in 0 until limit) {
            val item = userPreferences[i]
            val slot = preferenceSlots[i]
            inventory.setItem(slot, item)
        }

        setItem(49, AbstractUtils.getInstance().deserializeItemStack(("RED_DYE : 1 : nome>§cVoltar")))
        // open() comes last, so the menu is shown only after every slot is filled.
        open()
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {

        if (player.uniqueId != player.uniqueId) return

        // Cancelling first keeps the player from taking or moving any menu item, even when the
        // click is then ignored.
        click.isCancelled = true
        val uuid = player.uniqueId
        val profile = Profile.get(uuid)

        val item = click.item
        val slot = click.slot


        if (item == null)
            return

        if (item.type == Material.AIR)
            return


        val nbt = NBTItem(item)
        // Category buttons, panes and the back button carry no tag, yield null and fall through to
        // slot routing.
        val preferenceId = if (nbt.hasTag("preference_id")) nbt.getString("preference_id") else null

        if (preferenceId != null) {
            when (preferenceId) {
                "toggle_tellSound" -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    profile.preferences().alterTellNotificationSound()
                    // The new menu rereads the flag just flipped, rebuilding the item's color and
                    // status text, and opens itself.
                    NotificationPreferences(profile)
                }

                "toggle_chatVip" -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    profile.preferences().alterChatVip()
                    NotificationPreferences(profile)
                }

                "toggle_staffChat" -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    profile.preferences().alterStaffChat()
                    NotificationPreferences(profile)
                }
            }
        } else {
            // Slot 6 is this menu's own category, so it only plays the sound; unlisted slots such
            // as the panes do nothing.
            when (slot) {
                2 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    LobbyPreferences(profile)
                }
                3 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    PersonalPreferences(profile)
                }
                5 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                    GamePreferences(profile)
                }
                6 -> AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                49 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                    // The back button plays the chest-close sound and opens the profile menu.
                    MenuProfile(profile)
                }
            }
        }
    }

    override fun onClose(player: Player) {}

}
