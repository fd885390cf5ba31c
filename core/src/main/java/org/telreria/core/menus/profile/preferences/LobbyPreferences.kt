/*
 * Builds a six-row chest menu that shows the player's lobby preferences as toggle items and
 * handles clicks on it. The constructor draws each toggle from the current profile preferences
 * (flight comes from the player's own flag instead), tags it with a preference_id NBT string,
 * places category buttons and separators, and opens the menu. onClick reads that tag back to pick
 * the preference to flip, then builds a fresh LobbyPreferences so the items show the new state.
 * Clicks on untagged items are routed by slot to the other category menus or back to MenuProfile.
 * The tag strings written in init and matched in onClick must stay identical.
 */
package org.telreria.core.menus.profile.preferences

import de.tr7zw.changeme.nbtapi.NBTItem
import java.util.UUID
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending

/**
 * The !! throws if ProfileExtending returns no player for the profile, so this menu can only be
 * built while that profile's player can be resolved.
 */
class LobbyPreferences(profile: Profile) : SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Preferências do Lobby", 6) {

    /**
     * Tagged toggle items in display order; an item's index here picks its entry in
     * preferenceSlots.
     */
    val userPreferences: MutableList<ItemStack> = mutableListOf()

    /**
     * Slot 11 is left out because it gets the lime pane instead of a black one.
     */
    val separator = intArrayOf(9, 10, 12, 13, 14, 15, 16, 17)
    /**
     * Seven slots for at most four toggles; slots past the last item stay empty.
     */
    val preferenceSlots = intArrayOf(28, 29, 30, 31, 32, 33, 34)

    var lobbyProtectionPreference: ItemStack
    var joinMessagePreference: ItemStack
    var playerVisibilityPreference: ItemStack
    var flyPreference: ItemStack

    init {

        // The colon-separated spec is parsed by deserializeItemStack; the same boolean drives the
        // name color, the status line and the change prompt, so all three always agree.
        this.lobbyProtectionPreference = AbstractUtils.getInstance().deserializeItemStack("""COMMAND_BLOCK : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isLobbyProtectionActive)}Proteção do /lobby : desc>&7Ativa ou desativa a confirmação
&7para retornar ao lobby.

${PreferenceUtils().getStatus(profile.preferences().isLobbyProtectionActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isLobbyProtectionActive)}
    """.trimIndent())

        this.joinMessagePreference = AbstractUtils.getInstance().deserializeItemStack("""BEACON : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isJoinMessageActive)}Mensagem de Entrada : desc>&7Ativa ou desativa a notificação
&7da sua entrada no lobby.

${PreferenceUtils().getStatus(profile.preferences().isJoinMessageActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isJoinMessageActive)}
    """.trimIndent())

        this.playerVisibilityPreference = AbstractUtils.getInstance().putProfileOnSkull(getPlayer(), AbstractUtils.getInstance().deserializeItemStack("""PLAYER_HEAD : 1 : nome>${PreferenceUtils().getColor(profile.preferences().isPlayersActive)}Mostrar Jogadores : desc>&7Ativa ou desativa a exibição
&7dos jogadores no lobby.

${PreferenceUtils().getStatus(profile.preferences().isPlayersActive)}

${PreferenceUtils().getModifyPreferenceMessage(profile.preferences().isPlayersActive)}
    """.trimIndent()))

        // Flight is read from the Player's allowFlight rather than from the profile, so it
        // reflects the server-side flag at the moment the menu is built.
        this.flyPreference = AbstractUtils.getInstance().deserializeItemStack("""FEATHER : 1 : nome>${PreferenceUtils().getColor(getPlayer().allowFlight)}Vôo : desc>&7Ativa ou desativa o vôo
&7no lobby.

${PreferenceUtils().getStatus(getPlayer().allowFlight)}

${PreferenceUtils().getModifyPreferenceMessage(getPlayer().allowFlight)}
    """.trimIndent())

        // The same steps run for each toggle: wrap the item in NBTItem, write the preference_id
        // that onClick matches, then store nbt.item so the kept and displayed stack is the one
        // carrying the tag.
        var nbt: NBTItem
        nbt = NBTItem(this.lobbyProtectionPreference)
        nbt.setString("preference_id", "toggle_lobbyprotection")
        this.lobbyProtectionPreference = nbt.item
        userPreferences.add(this.lobbyProtectionPreference)

        nbt = NBTItem(this.joinMessagePreference)
        nbt.setString("preference_id", "toggle_joinmessage")
        this.joinMessagePreference = nbt.item
        userPreferences.add(this.joinMessagePreference)



        nbt = NBTItem(this.playerVisibilityPreference)
        nbt.setString("preference_id", "toggle_playervisibility")
        this.playerVisibilityPreference = nbt.item
        userPreferences.add(this.playerVisibilityPreference)

        // Only players with this permission get the flight toggle; without it userPreferences
        // holds three items and the flight item is never shown.
        if (getPlayer().hasPermission("hight.cmd.fly")) {
            nbt = NBTItem(this.flyPreference)
            nbt.setString("preference_id", "toggle_fly")
            this.flyPreference = nbt.item
            userPreferences.add(this.flyPreference)
        }

        // Decoração
        setItem(2, AbstractUtils.getInstance().deserializeItemStack("BOOKSHELF : 1 : nome>§aPreferências do Lobby"))
        // The category and back items carry no preference_id, so clicks on them fall through to
        // the slot switch in onClick.
        setItem(3, AbstractUtils.getInstance().putProfileOnSkull(getPlayer(), AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : nome>§7Preferências Pessoais : desc>§eClique para configurar.")))
        setItem(5, AbstractUtils.getInstance().deserializeItemStack("COMPASS : 1 : nome>§7Preferências de Jogo : desc>§eClique para configurar."))
        setItem(6, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : nome>§7Preferências de Notificação : desc>§eClique para configurar. : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZDI3YTUyMDMzZWU0YWY5ZjYzMjMyZDE5ODBiMGRmMzdmYzhhNzlkZjc1NGIzMzZkMzI3MDAwM2JjNDM4ZDU3ZiJ9fX0="))
        setItem(11, AbstractUtils.getInstance().deserializeItemStack("LIME_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Preferências ↓"))
        for (i in separator) {
            setItem(i, AbstractUtils.getInstance().deserializeItemStack("BLACK_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Preferências ↓"))
        }

        // With the permission four items go to slots 28, 29, 30 and 31; without it three go to 28,
        // 29 and 30. The minimum keeps the loop inside both arrays.
        val limit = minOf(userPreferences.size, preferenceSlots.size)
        for (i in 0 until limit) {
            val item = userPreferences[i]
            val slot = preferenceSlots[i]
            inventory.setItem(slot, item)
        }

        // Botão de voltar
        setItem(49, AbstractUtils.getInstance().deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))

        // Opening at the end of construction means that simply creating a LobbyPreferences shows
        // it, which onClick relies on to refresh the menu.
        open()
    }


    override fun onClose(player: Player) {
    }


    override fun onClick(click: MenuClick<Player, ItemStack>) {

        if (getPlayer().getUniqueId() == getPlayer().uniqueId) {

            // Cancelling comes before any other check, so even clicks on empty slots or decoration
            // cannot move items out of the menu.
            click.isCancelled = true
            val uuid: UUID = getPlayer().uniqueId
            // The profile is looked up again by UUID and passed to whichever menu is opened next.
            val profile = Profile.get(uuid)
            val item: ItemStack? = click.item
            val slot = click.slot

            if (item == null || item.type == Material.AIR) return

            val nbt = NBTItem(item)
            // An item without the tag gives null, which sends the click to slot-based navigation
            // below.
            val preferenceId = if (nbt.hasTag("preference_id")) nbt.getString("preference_id") else null

            if (preferenceId != null) {
                when (preferenceId) {
                    "toggle_lobbyprotection" -> {
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        profile.preferences().alterLobbyProtection()
                        // Rebuilding re-reads the changed preference, so the name color, status
                        // and prompt of the clicked item flip together.
                        LobbyPreferences(profile)
                        return
                    }

                    "toggle_joinmessage" -> {
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        profile.preferences().alterJoinMessage()
                        LobbyPreferences(profile)
                        return
                    }

                    "toggle_playervisibility" -> {
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        profile.preferences().alterPlayers()
                        LobbyPreferences(profile)
                        return
                    }

                    "toggle_fly" -> {
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        // Flight is toggled on the player directly and announced in chat; the
                        // profile's preferences are not touched.
                        val flyStatus = getPlayer().allowFlight
                        getPlayer().allowFlight = !flyStatus
                        val message = if (getPlayer().allowFlight) "&aVôo ativado!" else "&cVôo desativado!"
                        MessageBuilder.create(message).send(getPlayer())
                        LobbyPreferences(profile)
                        return
                    }
                }
            } else {
                // Slot 11, the separator slots and empty preference slots match no branch, so such
                // clicks only end up cancelled.
                when (slot) {
                    // This is the current category, so only the sound plays and the menu stays as
                    // it is.
                    2 -> { //Preferências do Lobby
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        return
                    }
                    3 -> { // Preferências pessoais
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        PersonalPreferences(profile)
                        return
                    }
                    5 -> { // Preferências de Jogo
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        GamePreferences(profile)
                        return
                    }
                    6 -> { // Preferências de Notificação
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                        NotificationPreferences(profile)
                        return
                    }
                    // Back uses the chest-close sound instead of the pop and returns to the
                    // profile menu.
                    49 -> { // Voltar
                        AbstractSounds.getInstance().playSound(getPlayer(), AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                        MenuProfile(profile)
                        return
                    }
                }
            }
        }
    }
}
