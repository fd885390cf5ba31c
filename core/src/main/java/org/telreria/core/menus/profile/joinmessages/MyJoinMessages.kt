/*
 * Builds a six-row paged menu that lists every join-message cosmetic and styles each entry by
 * whether the profile owns it and whether it is equipped. The constructor draws the current page
 * and the back button, then opens the menu. getJoinMessages redraws only the 21 message slots and
 * the page buttons at 45 and 53 from the mutable page counter, so page clicks change page and call
 * it again without building a new menu. Each message item carries its id in an NBT string tag, and
 * onClick reads that tag back to choose between a purchase attempt, equipping and switching back
 * to the default message, rebuilding the menu after an equip change.
 */
package org.telreria.core.menus.profile.joinmessages

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.JoinMessageCosmetic
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending

class MyJoinMessages(profile: Profile) : SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Mensagens de Entrada", 6) {
    /**
     * This must stay declared above the init block: Kotlin runs property initializers and init
     * blocks in source order, and init already reads page through getJoinMessages.
     */
    private var page = 0

    init {
        getJoinMessages()

        setItem(49, AbstractUtils.instance.deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))
        open()
    }

    fun getJoinMessages() {
        val uuid = player.uniqueId
        val profile = Profile.get(uuid)

        val allMessages = JoinMessageCosmetic.getAllJoinMessages()
        val userMessages = JoinMessageCosmetic.getJoinMessages(profile)

        // These are the inner seven columns of rows two to four, giving 21 entries per page; a
        // message's position within the page indexes this array.
        val slots = intArrayOf(
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
        )

        val pageSize = slots.size
        // Integer division gives the last page index, e.g. 21 messages give 20 / 21 = 0 (one page)
        // and 22 give 21 / 21 = 1.
        val maxPage = if (allMessages.isEmpty()) 0 else (allMessages.size - 1) / pageSize

        // Garante que a página esteja dentro dos limites válidos
        if (page > maxPage) page = maxPage
        // The clamp also absorbs page clicks made when the button is absent, e.g. page 0
        // decremented to -1 is reset to 0, so start and end below stay inside the list.
        if (page < 0) page = 0

        val start = page * pageSize
        val end = minOf(start + pageSize, allMessages.size)
        // Example: 30 messages on page 1 give start 21 and end min(42, 30) = 30, so nine entries
        // are shown.
        val pageMessages = allMessages.subList(start, end)

        // Limpa os slots de mensagens
        slots.forEach { inventory.setItem(it, null) }

        pageMessages.forEachIndexed { index, message ->
            val slot = slots[index]
            // Ownership means the key is present; only a true value means equipped, so a false
            // value is owned but not equipped.
            val hasMessage = userMessages.containsKey(message.uuid)
            val selected = userMessages[message.uuid] == true

            val item: ItemStack = when {
                !hasMessage -> {
                    val status = when {
                        // Not enough gems is reported before a missing permission, and a profile
                        // with no gems value counts as 0.
                        message.price!! > (profile.gems ?: 0L) -> "§cVocê não possui Gems suficientes."
                        !player.hasPermission("hight.joinmessage") -> "§cVocê não tem permissão para usar isso."
                        else -> "§aClique para comprar."
                    }

                    AbstractUtils.instance.deserializeItemStack(
                        "PAPER : 1 : nome>§c${message.name} : desc>${message.cosmeticDescription.replace("{player}", profile.prefixedPlayerName)}\n\n${status}"
                    )
                }
                selected -> {
                    // A mensagem padrão não exibe status
                    val status = when {
                        message.uuid == "05c8fecf-12e9-426e-ba76-29fabb2301d3" -> ""
                        !player.hasPermission("hight.joinmessage") -> "§cVocê não tem permissão para usar isso."
                        else -> "§cClique para desequipar."
                    }
                    // Only players with the permission get the enchantment glint on the equipped
                    // entry.
                    val enchanted = if (player.hasPermission("hight.joinmessage")) "encantar>DAMAGE_ALL:1" else ""

                    AbstractUtils.instance.deserializeItemStack(
                        "PAPER : 1 : $enchanted : esconder>tudo : nome>§a${message.name} : desc>${message.cosmeticDescription.replace("{player}", profile.prefixedPlayerName)}${
                            if (status.isNotEmpty()) "\n\n${status}" else ""
                        }"
                    )
                }
                else -> {
                    val status = if (!player.hasPermission("hight.joinmessage")) "§cVocê não tem permissão para usar isso." else "§eClique para equipar."
                    AbstractUtils.instance.deserializeItemStack(
                        "PAPER : 1 : nome>§e${message.name} : desc>${message.cosmeticDescription.replace("{player}", profile.prefixedPlayerName)}\n\n${status}"
                    )
                }
            }

            // The tag is how onClick recovers which message was clicked; the tagged item from
            // nbt.item is the one placed in the slot.
            val nbt = NBTItem(item)
            nbt.setString("message_uuid", message.uuid)
            inventory.setItem(slot, nbt.item)
        }

        // Botão da página anterior
        if (page > 0) {
            val previousPage: ItemStack = AbstractUtils.instance.deserializeItemStack(
                "PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmQ2OWUwNmU1ZGFkZmQ4NGU1ZjNkMWMyMTA2M2YyNTUzYjJmYTk0NWVlMWQ0ZDcxNTJmZGM1NDI1YmMxMmE5In19fQ== : nome>§aPágina anterior"
            )
            // Each redraw either places or clears the button, so no button from an earlier page is
            // left behind.
            inventory.setItem(45, previousPage)
        } else {
            inventory.setItem(45, null)
        }

        // Botão da próxima página
        if (page < maxPage) {
            val nextPage: ItemStack = AbstractUtils.instance.deserializeItemStack(
                "PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTliZjMyOTJlMTI2YTEwNWI1NGViYTcxM2FhMWIxNTJkNTQxYTFkODkzODgyOWM1NjM2NGQxNzhlZDIyYmYifX19 : nome>§aPróxima página"
            )
            inventory.setItem(53, nextPage)
        } else {
            inventory.setItem(53, null)
        }
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId != player.uniqueId) return
        // Cancelling stops the player from taking or moving the menu's items.
        click.isCancelled = true

        val profile = Profile.get(player.uniqueId)
        val clicked = click.item
        val slot = click.slot

        // Verifica se é um item de mensagem
        if (player.hasPermission("hight.joinmessage")) {
            // Only players with the permission reach message handling; everyone else goes straight
            // to slot navigation. For these players a click on an empty slot ends here, so clicks
            // where a page button is absent do nothing.
            if (clicked == null || clicked.type == Material.AIR) return

            val clickedNBT = NBTItem(clicked)
            // Untagged items such as the page and back buttons give null and fall through to the
            // navigation below.
            val messageUUID = if (clickedNBT.hasTag("message_uuid")) clickedNBT.getString("message_uuid") else null

            if (messageUUID != null) {
                // An id with no matching cosmetic ends the click silently.
                val joinMessage = JoinMessageCosmetic.getByUUID(messageUUID) ?: return

                // A profile with no join-message map treats every message as unowned.
                val userMessages = profile.joinMessages ?: linkedMapOf()
                val hasMessage = userMessages.containsKey(messageUUID)
                val gems: Long = profile.gems ?: 0L

                var update = false

                when {
                    !hasMessage -> {
                        if (!player.hasPermission("hight.joinmessage")) return

                        // A missing price counts as free here, whereas the listing compares
                        // message.price directly.
                        val price = joinMessage.price ?: 0L
                        if (gems >= price) {
                            // update stays false on this path, so this menu is not rebuilt after
                            // ConfirmBuy is created.
                            ConfirmBuy(profile, joinMessage)
                        } else {
                            return
                        }
                    }
                    // Clicking the equipped message equips the fixed default id in its place;
                    // clicking the default while it is equipped changes nothing.
                    userMessages[messageUUID] == true -> {
                        val defaultUUID = "05c8fecf-12e9-426e-ba76-29fabb2301d3"
                        if (messageUUID != defaultUUID) {
                            JoinMessageCosmetic.setJoinMessage(profile, defaultUUID)
                            update = true
                        }
                    }
                    else -> {
                        JoinMessageCosmetic.setJoinMessage(profile, messageUUID)
                        update = true
                    }
                }

                if (update) {
                    // The new menu renders from the updated profile and opens on page 0.
                    MyJoinMessages(profile)
                }
                return
            }
        }

        // Navegação de menus
        when (slot) {
            45 -> { // Página anterior
                AbstractSounds.instance.playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                // No bounds check is needed here because getJoinMessages clamps page before
                // drawing.
                page--
                getJoinMessages()
            }
            49 -> { // Voltar ao perfil
                AbstractSounds.instance.playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                MenuProfile(profile)
            }
            53 -> { // Próxima página
                AbstractSounds.instance.playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2f, 2f)
                page++
                getJoinMessages()
            }
        }
    }

    override fun onClose(player: Player) {
        // Sem ação ao fechar
    }
}
