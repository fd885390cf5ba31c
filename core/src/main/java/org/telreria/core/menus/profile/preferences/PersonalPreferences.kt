/*
 * Builds a six-row inventory menu that shows one player's seven personal preference toggles and
 * lets them flip each one or move to other preference categories. On construction, each toggle
 * item is built from the profile's current flag through PreferenceUtils and tagged with a
 * preference_id string through NBTItem. The items are laid out in slots 28 to 34 under a row of
 * separator panes, and the menu then opens itself. A click on a tagged item flips that flag and
 * builds a fresh instance to redraw, while an untagged click is routed by slot number to another
 * menu.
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

/**
 * Resolves the owning player with !!, so constructing this for a profile with no online player
 * throws NullPointerException before any item is built. Six rows give 54 slots, 0 to 53, which
 * includes slot 49.
 */
class PersonalPreferences(profile: Profile) : SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Preferências Pessoais", 6) {

    /**
     * Filled by init in a fixed order: tell, level, chat, party, clan, friend, stats. That order
     * is what pairs each item with a slot in preferenceSlots.
     */
    val userPreferences: MutableList<ItemStack> = mutableListOf()
    /**
     * Row two (slots 9 to 17) except 12, which gets the lime pane instead.
     */
    val separator = intArrayOf(9, 10, 11, 13, 14, 15, 16, 17)
    /**
     * One slot per toggle. It must stay at least as long as userPreferences, or the trailing items
     * are left out of the menu.
     */
    final val preferenceSlots = intArrayOf(28, 29, 30, 31, 32, 33, 34)

    /**
     * Each toggle item is built while the object is constructed, reading the flag at that moment.
     * With isTellActive true, the name gets the &a prefix, the status lines show Ligado
     * highlighted and the last line asks to click to disable. Later flag changes are not shown
     * until a new instance is built.
     */
    var tellPreference: ItemStack = AbstractUtils.getInstance().deserializeItemStack("""MAP : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isTellActive)}Mensagens Privadas : desc>&7Ativa ou desativa o recebimento
&7de mensagens privadas.

${PreferenceUtils().getStatus(profile.preferences().isTellActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isTellActive)}
    """.trimIndent())

    var levelPreference: ItemStack = AbstractUtils.getInstance().deserializeItemStack("""NETHER_STAR : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isLevelActive)}Mostrar Nível : desc>&7Ativa ou desativa a exibição
&7do seu nível no chat.

${PreferenceUtils().getStatus(profile.preferences().isLevelActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isLevelActive)}
    """.trimIndent())

    var chatPreference: ItemStack = AbstractUtils.getInstance().deserializeItemStack("""PAPER : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isChatActive)}Chat : desc>&7Ativa ou desativa o chat principal.

${PreferenceUtils().getStatus(profile.preferences().isChatActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isChatActive)}
    """.trimIndent())

    var partyPreference: ItemStack = AbstractUtils.getInstance().deserializeItemStack("""EMERALD : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isPartyActive)}Pedidos de Party : desc>&7Ativa ou desativa os pedidos
&7para entrar em uma party.

${PreferenceUtils().getStatus(profile.preferences().isPartyActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isPartyActive)}
    """.trimIndent())

    var clanPreference: ItemStack = AbstractUtils.getInstance().deserializeItemStack("""MAGMA_CREAM : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isClanInviteActive)}Convites de Clan : desc>&7Ativa ou desativa os pedidos
&7para entrar em um clan.

${PreferenceUtils().getStatus(profile.preferences().isClanInviteActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isClanInviteActive)}
    """.trimIndent())

    var friendPreference: ItemStack = AbstractUtils.getInstance().deserializeItemStack("""NAME_TAG : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isFriendRequestActive)}Pedidos de Amizade : desc>&7Ativa ou desativa os pedidos
&7de amizade.

${PreferenceUtils().getStatus(profile.preferences().isFriendRequestActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isFriendRequestActive)}
    """.trimIndent())

    var statsPreference: ItemStack = AbstractUtils.getInstance().deserializeItemStack("""PAPER : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isPublicStatsActive)}Estatísticas Públicas : desc>&7Ativa ou desativa a exibição pública
&7de suas estatísticas.

${PreferenceUtils().getStatus(profile.preferences().isPublicStatsActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isPublicStatsActive)}
    """.trimIndent())

    /**
     * Runs after all item fields above, since Kotlin initializes properties and init blocks in
     * declaration order.
     */
    init {
        var nbtItem: NBTItem

        // Each stack is wrapped and given its preference_id, and the stack read back from the
        // wrapper replaces the field. The item that is listed and placed is therefore the one
        // carrying the tag onClick looks for.
        nbtItem = NBTItem(tellPreference)
        nbtItem.setString("preference_id", "toggle_tell")
        tellPreference = nbtItem.item
        userPreferences.add(tellPreference)

        nbtItem = NBTItem(levelPreference)
        nbtItem.setString("preference_id", "toggle_level")
        levelPreference = nbtItem.item
        userPreferences.add(levelPreference)

        nbtItem = NBTItem(chatPreference)
        nbtItem.setString("preference_id", "toggle_chat")
        chatPreference = nbtItem.item
        userPreferences.add(chatPreference)

        nbtItem = NBTItem(partyPreference)
        nbtItem.setString("preference_id", "toggle_party")
        partyPreference = nbtItem.item
        userPreferences.add(partyPreference)

        nbtItem = NBTItem(clanPreference)
        nbtItem.setString("preference_id", "toggle_clan")
        clanPreference = nbtItem.item
        userPreferences.add(clanPreference)

        nbtItem = NBTItem(friendPreference)
        nbtItem.setString("preference_id", "toggle_friend")
        friendPreference = nbtItem.item
        userPreferences.add(friendPreference)

        nbtItem = NBTItem(statsPreference)
        nbtItem.setString("preference_id", "toggle_stats")
        statsPreference = nbtItem.item
        userPreferences.add(statsPreference)

        // Category icons occupy slots 2, 3, 5 and 6, and onClick maps these same numbers to their
        // menus.
        setItem(2, AbstractUtils.getInstance().deserializeItemStack(
            "BOOKSHELF : 1 : nome>§7Preferências do Lobby : desc>§eClique para configurar."
        ))

        setItem(3, AbstractUtils.getInstance().putProfileOnSkull(player, AbstractUtils.getInstance().deserializeItemStack(
            "PLAYER_HEAD : 1 : nome>§aPreferências Pessoais"
        )
        ))

        setItem(5, AbstractUtils.getInstance().deserializeItemStack(
            "COMPASS : 1 : nome>§7Preferências de Jogo : desc>§eClique para configurar."
        ))

        setItem(6, AbstractUtils.getInstance().deserializeItemStack(
            "PLAYER_HEAD : 1 : nome>§7Preferências de Notificação : desc>§eClique para configurar. : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDI3YTUyMDMzZWU0YWY5ZjYzMjMyZDE5ODBiMGRmMzdmYzhhNzlkZjc1NGIzMzZkMzI3MDAwM2JjNDM4ZDU3ZiJ9fX0="
        ))

        setItem(12, AbstractUtils.getInstance().deserializeItemStack(
            "LIME_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Preferências ↓"
        ))

        // Overwrites the rest of row two with dark panes. These have no tag and no slot case, so
        // clicking them only cancels the click.
        for (sep in separator) {
            setItem(sep, AbstractUtils.getInstance().deserializeItemStack(
                "BLACK_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Preferências ↓"
            ))
        }

        // Pairs items and slots by index. With seven of each, limit is 7, so tell goes to 28 and
        // stats to 34; any extra on either side is ignored.
        val limit = minOf(userPreferences.size, preferenceSlots.size)
        for (i in 0 until limit) {
            val item = userPreferences[i]
            val slot = preferenceSlots[i]
            inventory.setItem(slot, item)
        }

        setItem(49, AbstractUtils.getInstance().deserializeItemStack(
            "RED_DYE : 1 : nome>§cVoltar"
        ))

        // Opening from the constructor means creating an instance is enough to show it, which
        // onClick relies on both to redraw and to switch menus.
        open()
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId == player.uniqueId) {
            // Cancelled before any other check so no item can be taken out of the menu, including
            // on empty-slot clicks that return right after.
            click.isCancelled = true

            val playerId = player.uniqueId
            val profile = Profile.get(playerId)
            val clickedItem = click.item
            val slot = click.slot

            if (clickedItem == null || clickedItem.type == Material.AIR) return

            val nbtItem = NBTItem(clickedItem)
            // Only the seven toggle items carry this tag. Category icons, panes and the back
            // button yield null and go to slot routing.
            val targetId = if (nbtItem.hasTag("preference_id")) nbtItem.getString("preference_id") else null

            if (targetId != null) { // toggle preference
                when (targetId) {
                    "toggle_tell" -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        // The flag is flipped first so that the new menu built next reads the
                        // updated value when its item fields are initialized.
                        profile.preferences().alterTell()
                        PersonalPreferences(profile)
                    }
                    "toggle_level" -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        profile.preferences().alterLevel()
                        PersonalPreferences(profile)
                    }
                    "toggle_chat" -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        profile.preferences().alterChat()
                        PersonalPreferences(profile)
                    }
                    "toggle_party" -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        profile.preferences().alterParty()
                        PersonalPreferences(profile)
                    }
                    "toggle_clan" -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        profile.preferences().alterClanInvite()
                        PersonalPreferences(profile)
                    }
                    "toggle_friend" -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        profile.preferences().alterFriendRequest()
                        PersonalPreferences(profile)
                    }
                    "toggle_stats" -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        profile.preferences().alterPublicStats()
                        PersonalPreferences(profile)
                    }
                }
            } else { // otherwise, category navigation
                // Slot numbers must match the setItem calls in init. Slot 3 is this menu's own
                // icon, so it only plays the sound and keeps the menu open; unlisted slots do
                // nothing.
                when (slot) {
                    2 -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        LobbyPreferences(profile)
                    }
                    3 -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                    }
                    5 -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        GamePreferences(profile)
                    }
                    6 -> {
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                        NotificationPreferences(profile)
                    }
                    49 -> {
                        // The back button uses a different sound and returns to the profile menu.
                        AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2.0f, 2.0f);
                        MenuProfile(profile)
                    }
                }
            }
        }
    }

    override fun onClose(player: Player) {
    }
}
