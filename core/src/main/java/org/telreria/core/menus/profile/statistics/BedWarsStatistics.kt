/*
 * Shows the viewing player a menu of one target player's Bed Wars numbers. The constructor gets
 * the viewer's Player from profile and builds the title from origin and the target's name. It also
 * fetches the target's BedWarsStats once into stats. The init block then places the category
 * heads, a row of panes, one summary item and five per-mode items, and calls open(). onClick
 * reacts to the same slot numbers: slot 5 builds SkyWarsStatistics with the same arguments, and
 * slot 49 builds MenuProfile only when origin is "profile", the only case in which the back item
 * is placed.
 */
package org.telreria.core.menus.profile.statistics

import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.commons.menu.MenuClick
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.StringUtils
import org.telreria.core.commons.utils.stats.BedWarsStats
import org.telreria.core.implementations.menu.SpigotPlayerMenu
import org.telreria.core.menus.MenuProfile
import org.telreria.core.player.ProfileExtending

/**
 * ProfileExtending.getPlayer(profile) must return a Player, because !! throws NullPointerException
 * otherwise. With origin "profile" the title reads "Estatísticas do Bed Wars". With any other
 * origin it ends with the target's name, and if the target has no Player the safe call gives null,
 * which string concatenation writes as the text "null".
 */
class BedWarsStatistics(profile: Profile, val origin: String, val targetProfile: Profile) :
    SpigotPlayerMenu(ProfileExtending.getPlayer(profile)!!, "Estatísticas " +if (origin.equals("profile")) "do Bed Wars" else "de "+ProfileExtending.getPlayer(targetProfile)?.name, 6) {

    /**
     * Slots 9 to 17 without 12, so the loop in init fills that whole row in black while slot 12
     * keeps its lime pane.
     */
    val separator = intArrayOf(9, 10, 11, 13, 14, 15, 16, 17)
    /**
     * Fetched once when the menu is built, so the items show the numbers from that moment. It is
     * declared above the init block because Kotlin runs property initializers and init blocks in
     * source order, and init reads both this and separator.
     */
    val stats = BedWarsStats.fetch(targetProfile)

    /**
     * Every click is cancelled, so items cannot be taken out. A click on any non-empty slot first
     * plays CHEST_CLOSE, and slots 3, 5 and 49 then add their own sound, so one click on slot 5
     * plays two sounds.
     */
    override fun onClick(click : MenuClick<Player, ItemStack>) {
        if (player.uniqueId == player.uniqueId) {
            click.isCancelled = true
            // The viewer's Profile is looked up again by UUID and passed to whichever menu slot 5
            // or 49 builds.
            val profile = Profile.get(player.uniqueId)
            if (click.item != null) {
                AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2.0f, 2.0f);
            }
            when (click.slot) {
                3 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                }
                5 -> {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHICKEN_EGG_POP, 2.0f, 2.0f);
                    // Passes origin and targetProfile unchanged, so the Sky Wars view is about the
                    // same target player. Nothing here calls open(); this line only constructs the
                    // menu.
                    SkyWarsStatistics(profile, origin, targetProfile);
                }
                // Uses the same origin test as the back item placed in init. If only one of the
                // two checks changes, slot 49 either shows an item that does nothing or reacts
                // while it is empty.
                49 -> if (origin.equals("profile")) {
                    AbstractSounds.getInstance().playSound(player, AbstractSounds.SoundsEnum.CHEST_CLOSE, 2.0f, 2.0f);
                    MenuProfile(profile)
                }
            }

        }
    }

    init {

        // Slots 3 and 5 are the two category heads, and their numbers must match the when branches
        // in onClick. Only slot 5 has a "click to see" description.
        setItem(3, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmZiMjkwYTEzZGY4ODI2N2VhNWY1ZmNmNzk2YjYxNTdmZjY0Y2NlZTVjZDM5ZDQ2OTcyNDU5MWJhYmVlZDFmNiJ9fX0= : nome>§aEstatísticas do Bed Wars"))
        setItem(5, AbstractUtils.getInstance().deserializeItemStack("PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMjE5ZTM2YTg3YmFmMGFjNzYzMTQzNTJmNTlhN2Y2M2JkYjNmNGM4NmJkOWJiYTY5Mjc3NzJjMDFkNGQxIn19fQ== : nome>§7Estatísticas do Sky Wars : desc>§eClique para ver."))

        // Slot 12 is directly under slot 3, both in column 3 of a nine-wide row, so the lime pane
        // marks Bed Wars as the active category. This is why separator leaves 12 out.
        setItem(12, AbstractUtils.getInstance().deserializeItemStack("LIME_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&a↑ Categorias ↑ : desc>&a↓ Estatísticas ↓"))
        for (i in separator) {
            setItem(i, AbstractUtils.getInstance().deserializeItemStack("BLACK_STAINED_GLASS_PANE : 1 : esconder>tudo : nome>&8↑ Categorias ↑ : desc>&8↓ Estatísticas ↓"))
        }

        //STATS GERAIS -->
        setItem(22, AbstractUtils.getInstance().deserializeItemStack("""PLAYER_HEAD : 1 : skin>eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmZiMjkwYTEzZGY4ODI2N2VhNWY1ZmNmNzk2YjYxNTdmZjY0Y2NlZTVjZDM5ZDQ2OTcyNDU5MWJhYmVlZDFmNiJ9fX0= : nome>§aEstatísticas Gerais : desc>
&fPartidas: &a${StringUtils.formatNumber(stats.games)}
&fVitórias: &a${StringUtils.formatNumber(stats.wins)}
&fDerrotas: &a${StringUtils.formatNumber(stats.losses)}
&fAbates: &a${StringUtils.formatNumber(stats.kills)}
&fAbates finais: &a${StringUtils.formatNumber(stats.finalkills)}
&fMortes: &a${StringUtils.formatNumber(stats.deaths)}
&fCamas destruídas: &a${StringUtils.formatNumber(stats.bedsDestroyed)}
&fCamas perdidas: &a${StringUtils.formatNumber(stats.bedsLost)}
&fAssistências: &a${StringUtils.formatNumber(stats.assists)}

&fKDR: &a${stats.kdr}
&fFKDR: &a${stats.fKdr}
&fWLR: &a${stats.wlr}
        """.trimIndent()))
        //STATS SOLO -->
        setItem(28, AbstractUtils.getInstance().deserializeItemStack("""PAPER : 1 : nome>&aModo Solo : desc>
&fPartidas: &a${StringUtils.formatNumber(stats.soloGames)}
&fVitórias: &a${StringUtils.formatNumber(stats.soloWins)}
&fDerrotas: &a${StringUtils.formatNumber(stats.soloLosses)}
&fAbates: &a${StringUtils.formatNumber(stats.soloKills)}
&fAbates finais: &a${StringUtils.formatNumber(stats.soloFinalkills)}
&fMortes: &a${StringUtils.formatNumber(stats.soloDeaths)}
&fCamas destruídas: &a${StringUtils.formatNumber(stats.soloBedsDestroyed)}
&fCamas perdidas: &a${StringUtils.formatNumber(stats.soloBedsLost)}
&fAssistências: &a${StringUtils.formatNumber(stats.soloAssists)}

&fKDR: &a${stats.soloKdr}
&fFKDR: &a${stats.soloFkdr}
&fWLR: &a${stats.soloWlr}
        """.trimIndent()))
        //STATS DUPLAS -->
        setItem(38, AbstractUtils.getInstance().deserializeItemStack("""PAPER : 1 : nome>&aModo Dupla : desc>
&fPartidas: &a${StringUtils.formatNumber(stats.duoGames)}
&fVitórias: &a${StringUtils.formatNumber(stats.duoWins)}
&fDerrotas: &a${StringUtils.formatNumber(stats.duoLosses)}
&fAbates: &a${StringUtils.formatNumber(stats.duoKills)}
&fAbates finais: &a${StringUtils.formatNumber(stats.duoFinalkills)}
&fMortes: &a${StringUtils.formatNumber(stats.duoDeaths)}
&fCamas destruídas: &a${StringUtils.formatNumber(stats.duoBedsDestroyed)}
&fCamas perdidas: &a${StringUtils.formatNumber(stats.duoBedsLost)}
&fAssistências: &a${StringUtils.formatNumber(stats.duoAssists)}

&fKDR: &a${stats.duoKdr}
&fFKDR: &a${stats.duoFkdr}
&fWLR: &a${stats.duoWlr}
        """.trimIndent()))
        //STATS JOGO 1v1 -->
        setItem(40, AbstractUtils.getInstance().deserializeItemStack("""PAPER : 1 : nome>&aModo Duelo (1v1) : desc>
&fPartidas: &a${StringUtils.formatNumber(stats.duel1v1Games)}
&fVitórias: &a${StringUtils.formatNumber(stats.duel1v1Wins)}
&fDerrotas: &a${StringUtils.formatNumber(stats.duel1v1Losses)}
&fAbates: &a${StringUtils.formatNumber(stats.duel1v1Kills)}
&fAbates finais: &a${StringUtils.formatNumber(stats.duel1v1Finalkills)}
&fMortes: &a${StringUtils.formatNumber(stats.duel1v1Deaths)}
&fCamas destruídas: &a${StringUtils.formatNumber(stats.duel1v1BedsDestroyed)}
&fCamas perdidas: &a${StringUtils.formatNumber(stats.duel1v1BedsLost)}
&fAssistências: &a${StringUtils.formatNumber(stats.duel1v1Assists)}

&fKDR: &a${stats.duel1v1Kdr}
&fFKDR: &a${stats.duel1v1Fkdr}
&fWLR: &a${stats.duel1v1Wlr}
        """.trimIndent()))
        //STATS TRIO -->
        setItem(34, AbstractUtils.getInstance().deserializeItemStack("""PAPER : 1 : nome>&aModo Trio : desc>
&fPartidas: &a${StringUtils.formatNumber(stats.trioGames)}
&fVitórias: &a${StringUtils.formatNumber(stats.trioWins)}
&fDerrotas: &a${StringUtils.formatNumber(stats.trioLosses)}
&fAbates: &a${StringUtils.formatNumber(stats.trioKills)}
&fAbates finais: &a${StringUtils.formatNumber(stats.trioFinalkills)}
&fMortes: &a${StringUtils.formatNumber(stats.trioDeaths)}
&fCamas destruídas: &a${StringUtils.formatNumber(stats.trioBedsDestroyed)}
&fCamas perdidas: &a${StringUtils.formatNumber(stats.trioBedsLost)}
&fAssistências: &a${StringUtils.formatNumber(stats.trioAssists)}

&fKDR: &a${stats.trioKdr}
&fFKDR: &a${stats.trioFkdr}
&fWLR: &a${stats.trioWlr}
        """.trimIndent()))
        //STATS QUARTETO -->
        setItem(42, AbstractUtils.getInstance().deserializeItemStack("""PAPER : 1 : nome>&aModo Quarteto : desc>
&fPartidas: &a${StringUtils.formatNumber(stats.squadGames)}
&fVitórias: &a${StringUtils.formatNumber(stats.squadWins)}
&fDerrotas: &a${StringUtils.formatNumber(stats.squadLosses)}
&fAbates: &a${StringUtils.formatNumber(stats.squadKills)}
&fAbates finais: &a${StringUtils.formatNumber(stats.squadFinalkills)}
&fMortes: &a${StringUtils.formatNumber(stats.squadDeaths)}
&fCamas destruídas: &a${StringUtils.formatNumber(stats.squadBedsDestroyed)}
&fCamas perdidas: &a${StringUtils.formatNumber(stats.squadBedsLost)}
&fAssistências: &a${StringUtils.formatNumber(stats.squadAssists)}

&fKDR: &a${stats.squadKdr}
&fFKDR: &a${stats.squadFkdr}
&fWLR: &a${stats.squadWlr}
        """.trimIndent()))
        //BACK
        if (origin.equals("profile")) {
            // Placed only for origin "profile", the same case in which onClick makes slot 49 build
            // MenuProfile.
            setItem(49, AbstractUtils.getInstance().deserializeItemStack("RED_DYE : 1 : nome>§cVoltar"))
        }

        // Called last so the menu opens only after every slot has been filled. In each description
        // above, the content lines start at column zero, so trimIndent removes no indent and only
        // drops the final whitespace-only line before the closing quotes.
        open()
    }
}
