/*
 * Shows a six-row mail menu of the rewards the player can claim right now, under a header of
 * category heads and glass panes. The constructor draws the header, fills up to 21 reward slots
 * from Rewards filtered through RewardManager.canClaim, adds a back button only for the profile
 * origin, then opens. Each reward item carries its id in an NBT tag. onClick reads that tag,
 * checks canClaim again before claiming, and builds a new menu so the claimed reward drops off the
 * list. Slot 5 moves to the future-deliveries menu and slot 49 goes back to the profile menu, with
 * origin carried forward.
 */
package org.telreria.core.menus.profile.mail

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.mail.RewardManager
import org.telreria.core.mail.RewardType
import org.telreria.core.mail.Rewards
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending

class AvailableRewardsMenu(profile: Profile, val origin: String) : SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Correio - Entregas Disponíveis", 6) {
    /**
     * Slot 12 is left out because it gets the lime pane, marking the column under the
     * available-deliveries head at slot 3, while the rest of row two is black.
     */
    val separator = intArrayOf(
        9, 10, 11, 13, 14, 15, 16, 17
    )
    init {
        setItem(3, AbstractUtils.instance.deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTRiMzQ5ZTc0Y2Y5YTU1YWYwMzFlMzkyYWE4MDhjNWMxNjFlMTU3YTRlYmI3ODQxNDQ4MWNhMGNiYmEyZmFlMyJ9fX0= : nome>§aEntregas Disponíveis"))
        setItem(5, AbstractUtils.instance.deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjhlYmI3NGY2NjUzZGZmMTI1NDgxNTkzZjc5ZjU3MzJmMjU2NzI5Y2MxNjQyNmE3MzAwNGNmMzc2OTdhMGRmZCJ9fX0= : nome>§7Entregas Futuras : desc>§eClique para ver."))

        setItem(12, AbstractUtils.instance.deserializeItemStack("LIME_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Entregas ↓"))


        for (slot in separator)
            setItem(slot, AbstractUtils.instance.deserializeItemStack("BLACK_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Entregas ↓"))

        getUserRewards()

        // The back button is drawn only when the menu was opened from the profile.
        if (origin == "profile") {
            setItem(49, AbstractUtils.instance.deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))
        }

        open()
    }


    private fun getUserRewards() {
        val allRewards = Rewards.getAllRewards()
        // Three rows of seven inner slots; take below drops any claimable rewards beyond the 21st.
        val rewardSlots = intArrayOf(19,20,21,22,23,24,25 ,28,29,30,31,32,33,34 ,37,38,39,40,41,42,43)

        val availableRewards = allRewards.filter { RewardManager.canClaim(player, it.id) }

        // With nothing to claim, a cobweb in the centre slot 31 replaces the list and no tagged
        // item is placed.
        if (availableRewards.isEmpty()) {
            inventory.setItem(31, AbstractUtils.instance.deserializeItemStack(
                "COBWEB : 1 : nome>§cNada : desc>§7Você não possui nenhuma entrega no momento."))
            return
        }

        availableRewards.take(rewardSlots.size).forEachIndexed { index, reward ->
            val slot = rewardSlots[index]

            // This when covers all three reward types and turns each into its Portuguese label for
            // the description.
            val typeTranslation = when (reward.type) {
                RewardType.DAILY -> "diária"
                RewardType.WEEKLY -> "semanal"
                RewardType.MONTHLY -> "mensal"
            }

            val item: ItemStack = AbstractUtils.instance.deserializeItemStack(
                "${reward.icon} : nome>${reward.name} : desc>§7Sua recompensa $typeTranslation de ${reward.name} §7chegou!\n\n${reward.lore}\n\n§eClique para resgatar."
                    .trimIndent()
            )

            // The reward id tag is what onClick reads to know which reward to claim.
            val nbt = NBTItem(item)
            nbt.setString("reward_id", reward.id)
            inventory.setItem(slot, nbt.item)
        }
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId != player.uniqueId) return
        click.isCancelled = true

        val profile = Profile.get(player.uniqueId)
        val item = click.item
        val slot = click.slot

        if (item == null || item.type == Material.AIR) return

        // Verifica se clicou em entrega
        val nbt = NBTItem(item)
        // Untagged items, such as the header heads and panes, give null and fall through to the
        // slot checks.
        val rewardId = if (nbt.hasTag("reward_id")) nbt.getString("reward_id") else null
        if (rewardId != null) {
            // The check runs again because the reward may no longer be claimable since the menu
            // was drawn; if it fails, the click just ends.
            if (RewardManager.canClaim(player, rewardId)) {
                RewardManager.claim(player, rewardId)
                // Reabrir o menu para refletir alterações
                AvailableRewardsMenu(profile, origin)
            }
            return
        }

        when (slot) {
            5 -> {
                AbstractSounds.instance.playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f)
                // Passing origin on keeps the profile-origin state when moving to the other
                // delivery menu.
                UnavailableRewardsMenu(profile, origin)
            }
            49 -> {
                AbstractSounds.instance.playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2.0f, 2.0f)
                MenuProfile(profile)
            }
        }
    }
}
