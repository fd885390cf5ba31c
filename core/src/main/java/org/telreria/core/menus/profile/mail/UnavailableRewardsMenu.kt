/*
 * Shows a six-row menu of the rewards a player has claimed before but cannot claim again yet, each
 * with the time left until it returns. The constructor draws the category header and divider and
 * fills the reward grid through getUserRewards. It adds a back button only when opened from the
 * profile, then calls open, so every item is in place before the player sees the menu. Clicks
 * switch to the available-rewards menu or go back to the profile menu.
 */
package org.telreria.core.menus.profile.mail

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
import org.telreria.core.mail.RewardsData
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending.player

/**
 * origin is passed on unchanged to AvailableRewardsMenu, so the back-button choice survives
 * switching between the two reward views.
 */
class UnavailableRewardsMenu(profile: Profile, val origin: String) :
    SpigotPlayerMenu(profile.player!!, "Correio - Entregas Futuras", 6) {

    /**
     * Divider slots of row two; 14 is left out because it gets the lime pane directly below slot
     * 5, marking this category as the current one.
     */
    val separator = intArrayOf(9, 10, 11, 12, 13, 15, 16, 17)

    init {
        setItem(3, AbstractUtils.instance.deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTRiMzQ5ZTc0Y2Y5YTU1YWYwMzFlMzkyYWE4MDhjNWMxNjFlMTU3YTRlYmI3ODQxNDQ4MWNhMGNiYmEyZmFlMyJ9fX0= : nome>§7Entregas Disponíveis : desc>§eClique para ver."))
        setItem(5, AbstractUtils.instance.deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjhlYmI3NGY2NjUzZGZmMTI1NDgxNTkzZjc5ZjU3MzJmMjU2NzI5Y2MxNjQyNmE3MzAwNGNmMzc2OTdhMGRmZCJ9fX0= : nome>§aEntregas Futuras"))

        setItem(14, AbstractUtils.instance.deserializeItemStack("LIME_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Entregas ↓"))
        for (i in separator) {
            setItem(i, AbstractUtils.instance.deserializeItemStack("BLACK_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Entregas ↓"))
        }

        getUserRewards()

        // Only the "profile" origin gets a back button; any other value leaves slot 49 empty.
        if (origin == "profile") {
            setItem(49, AbstractUtils.instance.deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))
        }
        open()
    }

    private fun getUserRewards() {
        val rewards = Rewards.getAllRewards()
        // Three rows of seven slots; reward index i goes to rewardSlots[i], so the eighth reward
        // (index 7) lands in slot 28.
        val rewardSlots = intArrayOf(
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
        )

        // Filtrar apenas recompensas que NÃO podem ser resgatadas agora, mas já foram resgatadas antes
        val unavailableRewards = rewards.filter { reward ->
            !RewardManager.canClaim(player, reward.id) &&
                    RewardManager.hasBeenClaimedOnce(player, reward.id)
        }

        // With nothing to show, a single placeholder goes in slot 31, the middle of the grid, and
        // the placement loop is skipped.
        if (unavailableRewards.isEmpty()) {
            val noRewardsItem: ItemStack = AbstractUtils.instance.deserializeItemStack("COBWEB : 1 : nome>§cNada : desc>§7Você não possui nenhuma entrega futura.")
            inventory.setItem(31, noRewardsItem)
            return
        }

        // take caps the list at 21 entries, so further rewards are simply not shown instead of
        // running past the slot array.
        unavailableRewards.take(rewardSlots.size).forEachIndexed { index: Int, reward: RewardsData ->
            val slot = rewardSlots[index]

            // Used as an expression, this when must cover every RewardType, so adding a type will
            // not compile until it gets a label here.
            val rewardType = when (reward.type) {
                RewardType.DAILY -> "diária"
                RewardType.WEEKLY -> "semanal"
                RewardType.MONTHLY -> "mensal"
            }

            // The remaining time is read once while the menu is built, so the text does not count
            // down while the menu stays open.
            val item: ItemStack = AbstractUtils.instance.deserializeItemStack("""${reward.icon} : nome>${reward.name} : desc>${reward.lore}

§7Sua recompensa ${rewardType} ficará disponível
§7em: §f${RewardManager.getTimeUntilNext(player, reward.id)}
            """.trimIndent())

            inventory.setItem(slot, item)
        }
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId != player.uniqueId) return

        // Cancelling stops the player from taking or moving any menu item.
        click.isCancelled = true

        val profile = Profile.get(player.uniqueId)

        when (click.slot) {
            3 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f)
                // The new menu replaces this one, and origin is forwarded so its back button
                // matches.
                AvailableRewardsMenu(profile, origin)
            }
            49 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2.0f, 2.0f)
                MenuProfile(profile)
            }
        }

    }

}
