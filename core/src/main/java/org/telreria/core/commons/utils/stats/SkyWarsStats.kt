/*
 * Builds a fixed snapshot of a profile's SkyWars statistics. The companion fetch reads the solo,
 * duo and 1v1 duel counts from the profile and uses zero for any missing mode or value. It then
 * sums those counts into overall totals and computes kill and win ratios, which are stored as
 * two-decimal strings. The class only holds the results and computes nothing after construction.
 */
package org.telreria.core.commons.utils.stats

import org.telreria.core.commons.profile.Profile

/**
 * Counts are kept as Long while every ratio is pre-formatted text, so callers can display ratios
 * directly but cannot do arithmetic on them.
 */
class SkyWarsStats(
    val coins: Long,
    val games: Long,
    val kills: Long,
    val wins: Long,
    val losses: Long,
    val assists: Long,
    val kdr: String,
    val wlr: String,
    val soloGames: Long,
    val soloKills: Long,
    val soloWins: Long,
    val soloLosses: Long,
    val soloAssists: Long,
    val soloKdr: String,
    val soloWlr: String,
    val duoGames: Long,
    val duoKills: Long,
    val duoWins: Long,
    val duoLosses: Long,
    val duoAssists: Long,
    val duoKdr: String,
    val duoWlr: String,
    val duel1v1Games: Long,
    val duel1v1Kills: Long,
    val duel1v1Wins: Long,
    val duel1v1Losses: Long,
    val duel1v1Assists: Long,
    val duel1v1Kdr: String,
    val duel1v1Wlr: String
) {

    companion object {
        fun fetch(profile: Profile): SkyWarsStats {
            // Coins are read directly rather than summed from the modes, and default to zero when
            // absent.
            val coins = profile.skywarsStatistics.coins ?: 0L

            // Without any losses the ratios fall back to the raw kill / win counts
            val soloGames = profile.skywarsStatistics.solo?.games ?: 0L
            val soloKills = profile.skywarsStatistics.solo?.kills ?: 0L
            val soloWins = profile.skywarsStatistics.solo?.wins ?: 0L
            val soloLosses = profile.skywarsStatistics.solo?.losses ?: 0L
            val soloAssists = profile.skywarsStatistics.solo?.assists ?: 0L
            // Kills are converted to Double before dividing so the ratio keeps its fraction: 7
            // kills over 3 losses gives 2.333…, where Long division would give 2.
            val soloKdr =
                if (soloLosses.toInt() == 0) soloKills.toDouble() else soloKills.toDouble() / soloLosses
            val soloWlr = if (soloLosses.toInt() == 0) soloWins.toDouble() else soloWins.toDouble() / soloLosses

            // If the duo section is null, every duo count becomes zero, so duo adds nothing to the
            // totals below.
            val duoGames = profile.skywarsStatistics.duo?.games ?: 0L
            val duoKills = profile.skywarsStatistics.duo?.kills ?: 0L
            val duoWins = profile.skywarsStatistics.duo?.wins ?: 0L
            val duoLosses = profile.skywarsStatistics.duo?.losses ?: 0L
            val duoAssists = profile.skywarsStatistics.duo?.assists ?: 0L
            val duoKdr = if (duoLosses.toInt() == 0) duoKills.toDouble() else duoKills.toDouble() / duoLosses
            val duoWlr = if (duoLosses.toInt() == 0) duoWins.toDouble() else duoWins.toDouble() / duoLosses

            val duel1v1Games = profile.skywarsStatistics.duel1v1?.games ?: 0L
            val duel1v1Kills = profile.skywarsStatistics.duel1v1?.kills ?: 0L
            val duel1v1Wins = profile.skywarsStatistics.duel1v1?.wins ?: 0L
            val duel1v1Losses = profile.skywarsStatistics.duel1v1?.losses ?: 0L
            val duel1v1Assists = profile.skywarsStatistics.duel1v1?.assists ?: 0L
            val duel1v1Kdr =
                if (duel1v1Losses.toInt() == 0) duel1v1Kills.toDouble() else duel1v1Kills.toDouble() / duel1v1Losses
            val duel1v1Wlr =
                if (duel1v1Losses.toInt() == 0) duel1v1Wins.toDouble() else duel1v1Wins.toDouble() / duel1v1Losses

            // Overall totals are only the sum of these three modes.
            val games = soloGames + duoGames + duel1v1Games
            val kills = soloKills + duoKills + duel1v1Kills
            val wins = soloWins + duoWins + duel1v1Wins
            val losses = soloLosses + duoLosses + duel1v1Losses
            val assists = soloAssists + duoAssists + duel1v1Assists

            // The overall ratio comes from the summed counts, not from an average of the mode
            // ratios: solo with 10 kills over 2 losses plus duo with 0 kills over 3 losses gives
            // 10 / 5 = 2.00, not 2.50.
            val kdr = if (losses.toInt() == 0) kills.toDouble() else kills.toDouble() / losses
            val wlr = if (losses.toInt() == 0) wins.toDouble() else wins.toDouble() / losses
            // String.format with "%.2f" rounds to two decimals using the JVM's default locale, so
            // 2.333… becomes "2.33" and some locales print a comma as the separator.
            return SkyWarsStats(
                coins = coins,
                games = games,
                kills = kills,
                wins = wins,
                losses = losses,
                assists = assists,
                kdr = String.format("%.2f", kdr),
                wlr = String.format("%.2f", wlr),
                soloGames = soloGames,
                soloKills = soloKills,
                soloWins = soloWins,
                soloLosses = soloLosses,
                soloAssists = soloAssists,
                soloKdr = String.format("%.2f", soloKdr),
                soloWlr = String.format("%.2f", soloWlr),
                duoGames = duoGames,
                duoKills = duoKills,
                duoWins = duoWins,
                duoLosses = duoLosses,
                duoAssists = duoAssists,
                duoKdr = String.format("%.2f", duoKdr),
                duoWlr = String.format("%.2f", duoWlr),
                duel1v1Games = duel1v1Games,
                duel1v1Kills = duel1v1Kills,
                duel1v1Wins = duel1v1Wins,
                duel1v1Losses = duel1v1Losses,
                duel1v1Assists = duel1v1Assists,
                duel1v1Kdr = String.format("%.2f", duel1v1Kdr),
                duel1v1Wlr = String.format("%.2f", duel1v1Wlr)
            )
        }
    }
}
