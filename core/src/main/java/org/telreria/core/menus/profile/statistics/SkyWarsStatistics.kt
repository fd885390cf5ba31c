/*
 * Shows the Sky Wars statistics of targetProfile in a menu opened for the player behind profile.
 * The statistics are fetched once when the object is built, and init places every item and then
 * calls open(), so building the object is what shows the menu. The origin value "profile" picks
 * the fixed title and adds a back item at slot 49 that leads to MenuProfile; any other origin puts
 * the target's name in the title and leaves that slot empty. Clicks on slot 3 switch to
 * BedWarsStatistics with the same origin and target, and clicks on slot 5 only play a sound
 * because that slot stands for this view.
 */
package org.telreria.core.menus.profile.statistics

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.sounds.AbstractSounds.SoundsEnum
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.commons.utils.stats.SkyWarsStats
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending

/**
 * The "!!" on the viewer's player throws NullPointerException when getPlayer returns null, so the
 * menu can only be built for a profile whose player it resolves.
 */
class SkyWarsStatistics(
    profile: Profile,
    val origin: String,
    val targetProfile: Profile
) : SpigotPlayerMenu(
    ProfileExtending.getPlayer(profile)!!,
    "Estatísticas ${
        if (origin == "profile") "do Sky Wars" else "de ${ProfileExtending.getPlayer(targetProfile)?.name}"
    }",
    6
) {
    /**
     * These are slots 9 to 17 without 14, so the black panes and the lime pane at 14 together fill
     * one divider row under the category heads.
     */
    val separator = intArrayOf(9, 10, 11, 12, 13, 15, 16, 17)
    /**
     * Kotlin runs property initializers in declaration order before the init block below, so stats
     * is already loaded when the lore strings read it, and every number shown stays as it was when
     * the menu was built.
     */
    val stats: SkyWarsStats = SkyWarsStats.fetch(targetProfile)

    init {
        // The item is described as a " : "-separated spec that deserializeItemStack turns into an
        // ItemStack, and onClick makes this slot open the Bed Wars view.
        setItem(3, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : " +
                "skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3" +
                "JhZnQubmV0L3RleHR1cmUvNmZiMjkwYTEzZGY4ODI2N2VhNWY1ZmNmNzk2YjYxNTdmZjY0Y2Nl" +
                "ZTVjZDM5ZDQ2OTcyNDU5MWJhYmVlZDFmNiJ9fX0= : " +
                "nome>§7Estatísticas do Bed Wars : " +
                "desc>§eClique para ver."))

        // This head marks the category now shown, so unlike slot 3 it has no "click to see"
        // description line.
        setItem(5, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : " +
                "skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly9" +
                "0ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjE5ZTM2YTg" +
                "3YmFmMGFjNzYzMTQzNTJmNTlhN2Y2M2JkYjNmNGM4NmJkOWJiYTY" +
                "5Mjc3NzJjMDFkNGQxIn19fQ== : " +
                "nome>§aEstatísticas do Sky Wars"))

        // Slot 14 is 14 - 9 = 5, the column of the slot 5 head, so the lime pane marks the active
        // category from the row below.
        setItem(14, AbstractUtils.getInstance().deserializeItemStack("LIME_STAINED_GLASS_PANE : 1 : " +
                "esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Estatísticas ↓"))

        for (i in separator) {
            setItem(i, AbstractUtils.getInstance().deserializeItemStack("BLACK_STAINED_GLASS_PANE : 1 : " +
                    "esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Estatísticas ↓"))
        }

        // trimIndent removes the shared leading indent so that each line after desc> starts
        // cleanly, and the empty line splits the counts from the ratios; kdr and wlr are put in as
        // they are, while only the counts go through formatNumber.
        setItem(
            22, AbstractUtils.getInstance().deserializeItemStack(
                """
            PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjE5ZTM2YTg3YmFmMGFjNzYzMTQzNTJmNTlhN2Y2M2JkYjNmNGM4NmJkOWJiYTY5Mjc3NzJjMDFkNGQxIn19fQ== : nome>§aEstatísticas Gerais : desc>
            &fPartidas: &a${StringUtils.formatNumber(stats.games)}
            &fVitórias: &a${StringUtils.formatNumber(stats.wins)}
            &fDerrotas: &a${StringUtils.formatNumber(stats.losses)}
            &fAbates: &a${StringUtils.formatNumber(stats.kills)}
            &fAssistências: &a${StringUtils.formatNumber(stats.assists)}
            
            &fKDR: &a${stats.kdr}
            &fWLR: &a${stats.wlr}
            """.trimIndent()
            )
        )

        // The solo, duo and 1v1 items at slots 29, 33 and 40 use the same layout as the general
        // item, each reading its own mode-prefixed fields of stats.
        setItem(
            29, AbstractUtils.getInstance().deserializeItemStack(
                """
            PAPER : 1 : nome>&aModo Solo : desc>
            &fPartidas: &a${StringUtils.formatNumber(stats.soloGames)}
            &fVitórias: &a${StringUtils.formatNumber(stats.soloWins)}
            &fDerrotas: &a${StringUtils.formatNumber(stats.soloLosses)}
            &fAbates: &a${StringUtils.formatNumber(stats.soloKills)}
            &fAssistências: &a${StringUtils.formatNumber(stats.soloAssists)}
            
            &fKDR: &a${stats.soloKdr}
            &fWLR: &a${stats.soloWlr}
            """.trimIndent()
            )
        )

        setItem(
            33, AbstractUtils.getInstance().deserializeItemStack(
                """
            PAPER : 1 : nome>&aModo Dupla : desc>
            &fPartidas: &a${StringUtils.formatNumber(stats.duoGames)}
            &fVitórias: &a${StringUtils.formatNumber(stats.duoWins)}
            &fDerrotas: &a${StringUtils.formatNumber(stats.duoLosses)}
            &fAbates: &a${StringUtils.formatNumber(stats.duoKills)}
            &fAssistências: &a${StringUtils.formatNumber(stats.duoAssists)}
            
            &fKDR: &a${stats.duoKdr}
            &fWLR: &a${stats.duoWlr}
            """.trimIndent()
            )
        )

        setItem(
            40, AbstractUtils.getInstance().deserializeItemStack(
                """
            PAPER : 1 : nome>&aModo Duelo (1v1) : desc>
            &fPartidas: &a${StringUtils.formatNumber(stats.duel1v1Games)}
            &fVitórias: &a${StringUtils.formatNumber(stats.duel1v1Wins)}
            &fDerrotas: &a${StringUtils.formatNumber(stats.duel1v1Losses)}
            &fAbates: &a${StringUtils.formatNumber(stats.duel1v1Kills)}
            &fAssistências: &a${StringUtils.formatNumber(stats.duel1v1Assists)}
            
            &fKDR: &a${stats.duel1v1Kdr}
            &fWLR: &a${stats.duel1v1Wlr}
            """.trimIndent()
            )
        )

        // onClick checks the same origin condition at slot 49, so when this item is absent a click
        // on that slot does nothing.
        if (origin == "profile") {
            setItem(49, AbstractUtils.getInstance().deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))
        }

        // Called last so that every slot is set before the inventory is shown.
        open()
    }

    override fun onClick(click: MenuClick<Player, ItemStack>) {
        if (player.uniqueId == player.uniqueId) {
            // Cancelling stops the viewer from taking or moving the display items.
            click.isCancelled = true
            val uuid = player.uniqueId
            // The viewer's profile is looked up again from the UUID and passed to whichever menu
            // is opened next.
            val profile = Profile.get(uuid)
            // Any click on an item plays this sound before the slot's own handling, so slots 3 and
            // 5 play two sounds.
            click.item?.let {
                AbstractSounds.getInstance().playSound(player, SoundsEnum.CHEST_CLOSE, 2f, 2f)
            }
            when (click.slot) {
                3 -> {
                    AbstractSounds.getInstance().playSound(
                        player,
                        SoundsEnum.CHICKEN_EGG_POP,
                        2f, 2f
                    )
                    // origin and targetProfile are passed on unchanged, so the same player's Bed
                    // Wars statistics are shown from the same origin.
                    BedWarsStatistics(profile, origin, targetProfile)
                }
                5 -> {
                    AbstractSounds.getInstance().playSound(
                        player,
                        SoundsEnum.CHICKEN_EGG_POP,
                        2f, 2f
                    )
                }
                // The origin check matches the one that placed the back item.
                49 -> if (origin == "profile") {
                    AbstractSounds.getInstance().playSound(player, SoundsEnum.CHEST_CLOSE, 2f, 2f)
                    MenuProfile(profile)
                }
            }
        }
    }
}
