/*
 * Builds a six-row chest menu that shows a player's level statistics and a paged path of per-level
 * reward items, and lets the player claim rewards, turn pages and go back. The constructor places
 * the statistics head, fills the reward path through loadLevelRewards, then opens the menu. Page
 * clicks change the shared page field and refill the same inventory, while a claim opens a new
 * instance. Claimable items carry a "reward_id" NBT string holding their level, which onClick
 * reads back to know which reward to claim.
 */
package org.telreria.core.menus.profile

import de.tr7zw.changeme.nbtapi.NBTItem
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.level.LevelCalculator
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.level.LevelManager
import org.telreria.core.level.LevelRewardsManager
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending

/**
 * The non-null assertion throws a NullPointerException when ProfileExtending.getPlayer returns
 * null for the profile, so the menu can only be built for a profile that resolves to a player.
 */
class LevelRewardsMenu(profile: Profile, val origin: String) : SpigotPlayerMenu(
    ProfileExtending.getPlayer(profile)!!, "Seu nível na Hight", 6) {

    /**
     * Zero-based page index; loadLevelRewards clamps it to the valid range on every call.
     */
    private var page = 0

    init {
        // "Você tem" shows only the XP earned past the current level's accumulated total, floored
        // at zero: 1500 total XP with accumulatedXP(level) = 1200 shows 300.
        setItem(4, AbstractUtils.getInstance().deserializeItemStack("""
            PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvOTg5MDFmNzE0MzRkNTM5MjA3NDc2OTRmNjgyZjVlNTNiOGY3NDQ4M2YyNjljMzg0YzY5MzZiN2Q4NjU4MiJ9fX0= : nome>&aEstatísticas de Nível : desc>&7Informações do seu nível:
            
            &fNível atual: ${LevelManager.getFormattedLevel(profile.experience().level)}
            &fPróximo nível: ${LevelManager.getFormattedLevel(profile.experience().nextLevel)}
            
            &fXP necessário: &a${StringUtils.formatNumber(LevelCalculator.nextLevelXP(profile.experience().level))} XP
            &fVocê tem: &a${StringUtils.formatNumber((profile.experience().experience - LevelCalculator.accumulatedXP(profile.experience().level)).coerceAtLeast(0))} XP
            
            &fProgresso: ${LevelCalculator.createProgressBar(LevelCalculator.nextLevelPercentage(profile.experience().experience))}
        """.trimIndent()))

        loadLevelRewards()

        // The back button in slot 49 is placed only when the menu was opened with origin
        // "profile".
        if (origin == "profile") setItem(49, AbstractUtils.getInstance()
            .deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))

        // Opened last, so the player sees the fully filled inventory.
        open()
    }

    /**
     * Recomputes the visible page from the current profile each time, so it doubles as a refresh
     * after page changes.
     */
    fun loadLevelRewards() {
        val profile = Profile.get(player.uniqueId)
        val userLevel = profile.experience().level

        // The list reaches at least one level past the player's own, or further if there are more
        // reward entries: at level 7 with 20 entries it runs to 20, at level 30 to 31.
        val lastLevel = maxOf(userLevel + 1, LevelRewardsManager.getAllRewardsWithEmpty().size)
        // Each configured range is cut at lastLevel, and distinct plus sorted merge overlapping
        // ranges into one ascending list of levels.
        val allLevels = LevelManager.levelRanges
            .flatMap { (it.range.first..minOf(it.range.last, lastLevel)).toList() }
            .distinct()
            .sorted()

        // Slots tracing the reward path across the menu, in level order
        val rewardSlots = intArrayOf(
            0, 1,
            10, 19, 28, 37, 38, 39, 30, 21, 22, 23, 32, 41, 42, 43, 34, 25, 16, 7, 8)
        // Twenty-one slots per page.
        val pageSize = rewardSlots.size
        // Integer division gives the last page index: 45 levels gives 44 / 21 = 2, so pages 0 to
        // 2. An empty list gives 0.
        val maxPage = (allLevels.size - 1).coerceAtLeast(0) / pageSize
        // Clamping keeps page valid even if page arithmetic or a shorter level list leaves it out
        // of range.
        page = page.coerceIn(0, maxPage)

        val start = page * pageSize
        // The last page may be partial: with 45 levels, page 2 runs from index 42 to 45, showing
        // three items.
        val end = (start + pageSize).coerceAtMost(allLevels.size)
        val pageItems = allLevels.subList(start, end)

        // Cleared first so items from a previously shown page do not stay in slots the new page
        // leaves unused.
        for (slot in rewardSlots) {
            inventory.setItem(slot, null)
        }

        pageItems.forEachIndexed { index, level ->
            val slot = rewardSlots[index]
            val reward = LevelRewardsManager.getReward(level)
            // Branch order matters: claimed levels come first, then claimable levels with no
            // reward name, then claimable ones, then locked future levels, and anything else falls
            // to gray wool.
            val item = when {
                LevelRewardsManager.hasClaimed(player, level) -> {
                    val formattedLevel = LevelManager.getFormattedLevel(level)
                    val rewardName = reward?.name ?: "Nenhuma"
                    AbstractUtils.getInstance().deserializeItemStack("""
                        PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWJjMzdjOWIzN2Y0ZGYzNmU0ZTUwNDM1ZmQ0MWVjZDZhN2E3MTFkMTFiOTFhNmU1MDdkMjg1ZThlODViZCJ9fX0= : nome>$formattedLevel : desc>&7Informações do nível:
                        
                        &fRecompensa:
                        &8▪ &7$rewardName
                        
                        &aVocê já coletou essa recompensa.
                    """.trimIndent())
                }

                // Claimable levels whose reward has no name get an item without the NBT tag, so
                // clicking them claims nothing.
                LevelRewardsManager.canClaim(player, level) && reward?.name.isNullOrEmpty() -> {
                    val formattedLevel = LevelManager.getFormattedLevel(level)
                    val rewardName = reward?.name ?: "Nenhuma"
                    AbstractUtils.getInstance().deserializeItemStack("""
                        PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZWJjMzdjOWIzN2Y0ZGYzNmU0ZTUwNDM1ZmQ0MWVjZDZhN2E3MTFkMTFiOTFhNmU1MDdkMjg1ZThlODViZCJ9fX0= : nome>$formattedLevel : desc>&7Informações do nível:
                        
                        &fRecompensa:
                        &8▪ &7$rewardName
                        
                        &aEste nível não tem recompensas.
                    """.trimIndent())
                }

                LevelRewardsManager.canClaim(player, level) -> {
                    val formattedLevel = LevelManager.getFormattedLevel(level)
                    val rewardName = reward?.name ?: "Nenhuma"
                    val itemStack = AbstractUtils.getInstance().deserializeItemStack("""
                        PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYWIyY2RmNDgxNzQ3ZjExOTkzNjQ3OTM3ZTljNDg5ZDhiZWJjYWY1ZjJkODg2ZmQ5OGMyMDMyODQ0ZDEifX19 : nome>$formattedLevel : desc>&7Informações do nível:

                        &fRecompensa:
                        &8▪ &7$rewardName

                        &eClique para coletar.
                    """.trimIndent())
                    // The level is stored as a string tag; onClick parses it back with toInt.
                    val nbtItem = NBTItem(itemStack)
                    nbtItem.setString("reward_id", "$level")
                    nbtItem.item
                }

                // Shows the total accumulated XP the level requires against the player's total
                // experience, not XP within the level.
                userLevel < level -> {
                    val formattedLevel = LevelManager.getFormattedLevel(level)
                    val neededXP = StringUtils.formatNumber(LevelCalculator.accumulatedXP(level))
                    val currentProgress = StringUtils.formatNumber(profile.experience().experience)
                    val rewardName = reward?.name ?: "Nenhuma"
                    AbstractUtils.getInstance().deserializeItemStack("""
                        PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmU1Mjg2YzQ3MGY2NmZmYTFhMTgzMzFjYmZmYjlhM2MyYTQ0MjRhOGM3MjU5YzQ0MzZmZDJlMzU1ODJhNTIyIn19fQ== : nome>$formattedLevel : desc>&7Informações do nível:
                        
                        &fXP necessário: &a$neededXP XP
                        &fVocê tem: &a$currentProgress XP
                        
                        &fRecompensa:
                        &8▪ &7$rewardName
                        
                        &fProgresso: ${LevelCalculator.createProgressBarForLevel(level, profile.experience().experience)}
                    """.trimIndent())
                }

                else -> AbstractUtils.getInstance().deserializeItemStack("LIGHT_GRAY_WOOL : 1 : nome>§7${reward?.name}")
            }
            inventory.setItem(slot, item)
        }

        // Previous-page arrow in slot 45 only past the first page; otherwise the slot is emptied
        // so a stale arrow is not left behind.
        if (page > 0) {
            val previousPageItem = AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYmQ2OWUwNmU1ZGFkZmQ4NGU1ZjNkMWMyMTA2M2YyNTUzYjJmYTk0NWVlMWQ0ZDcxNTJmZGM1NDI1YmMxMmE5In19fQ== : nome>§aPágina anterior")
            inventory.setItem(45, previousPageItem)
        } else {
            inventory.setItem(45, null)
        }
        // Next-page arrow in slot 53 only while later pages exist.
        if (page < maxPage) {
            val nextPageItem = AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTliZjMyOTJlMTI2YTEwNWI1NGViYTcxM2FhMWIxNTJkNTQxYTFkODkzODgyOWM1NjM2NGQxNzhlZDIyYmYifX19 : nome>§aPróxima página")
            inventory.setItem(53, nextPageItem)
        } else {
            inventory.setItem(53, null)
        }
    }


    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId != player.uniqueId) return

        // Cancelled before any other check so no item can be taken out of the menu.
        click.isCancelled = true
        val profile = Profile.get(player.uniqueId)
        val clickedItem = click.item

        // Empty slots end here, so slots 45, 49 and 53 only act while their buttons are present.
        if (clickedItem == null || clickedItem.type == Material.AIR) return

        val nbtItem = NBTItem(clickedItem)
        // Items without the tag yield null and skip claiming.
        val nbtId: String? = if (nbtItem.hasTag("reward_id")) nbtItem.getString("reward_id") else null

        // canClaim is checked again at click time. After a claim, a new menu opens starting on
        // page 0, so every item shows its updated state.
        if (nbtId != null && LevelRewardsManager.canClaim(player, nbtId.toInt())) {
            LevelRewardsManager.claimReward(player, nbtId.toInt())
            LevelRewardsMenu(profile, origin)
        }

        when (click.slot) {
            // Page changes only move the index; loadLevelRewards clamps it and redraws the same
            // inventory.
            45 -> {
                page--
                loadLevelRewards()
            }
            53 -> {
                page++
                loadLevelRewards()
            }
            // Plays the chest-close sound, then opens the profile menu.
            49 -> {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2f, 2f)
                MenuProfile(profile)
            }
        }
    }

    /**
     * Nothing is done on close; the page position is not kept.
     */
    override fun onClose(player: Player) {
    }
}
