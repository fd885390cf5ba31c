/*
 * Builds a flat, read-only snapshot of a profile's BedWars statistics for the solo, duo, trio,
 * squad and duel1v1 modes, plus overall totals. The companion fetch reads each mode's counters
 * from profile.bedWarsGameStatistics and turns any missing mode or counter into 0. It then derives
 * kill, final-kill and win ratios for each mode. The totals are sums of the five per-mode counts,
 * and their ratios are worked out again from those sums. Every ratio is stored as a string rounded
 * to two decimals, so callers get text ready for display rather than numbers to compute with.
 */
package org.telreria.core.commons.utils.stats

import org.telreria.core.commons.profile.Profile

/**
 * Each mode repeats the same twelve fields in the same order: nine Long counters, then the kdr,
 * fkdr and wlr strings. The unprefixed group holds the totals across all five modes, plus coins.
 * All fields are vals, so an instance only reflects the profile as it was when fetch ran.
 */
class BedWarsStats(
    val coins: Long,
    val games: Long,
    val kills: Long,
    val finalkills: Long,
    val wins: Long,
    val deaths: Long,
    val losses: Long,
    val bedsDestroyed: Long,
    val bedsLost: Long,
    val assists: Long,
    val kdr: String,
    val fKdr: String,
    val wlr: String,

    val soloGames: Long,
    val soloKills: Long,
    val soloFinalkills: Long,
    val soloWins: Long,
    val soloDeaths: Long,
    val soloLosses: Long,
    val soloBedsDestroyed: Long,
    val soloBedsLost: Long,
    val soloAssists: Long,
    val soloKdr: String,
    val soloFkdr: String,
    val soloWlr: String,

    val duoGames: Long,
    val duoKills: Long,
    val duoFinalkills: Long,
    val duoWins: Long,
    val duoDeaths: Long,
    val duoLosses: Long,
    val duoBedsDestroyed: Long,
    val duoBedsLost: Long,
    val duoAssists: Long,
    val duoKdr: String,
    val duoFkdr: String,
    val duoWlr: String,

    val trioGames: Long,
    val trioKills: Long,
    val trioFinalkills: Long,
    val trioWins: Long,
    val trioDeaths: Long,
    val trioLosses: Long,
    val trioBedsDestroyed: Long,
    val trioBedsLost: Long,
    val trioAssists: Long,
    val trioKdr: String,
    val trioFkdr: String,
    val trioWlr: String,

    val squadGames: Long,
    val squadKills: Long,
    val squadFinalkills: Long,
    val squadWins: Long,
    val squadDeaths: Long,
    val squadLosses: Long,
    val squadBedsDestroyed: Long,
    val squadBedsLost: Long,
    val squadAssists: Long,
    val squadKdr: String,
    val squadFkdr: String,
    val squadWlr: String,

    val duel1v1Games: Long,
    val duel1v1Kills: Long,
    val duel1v1Finalkills: Long,
    val duel1v1Wins: Long,
    val duel1v1Deaths: Long,
    val duel1v1Losses: Long,
    val duel1v1BedsDestroyed: Long,
    val duel1v1BedsLost: Long,
    val duel1v1Assists: Long,
    val duel1v1Kdr: String,
    val duel1v1Fkdr: String,
    val duel1v1Wlr: String,
) {
    companion object {
        /**
         * Only reads from the profile, so calling it again gives a fresh snapshot. The work runs
         * in three stages: per-mode counters and ratios, then totals, then formatting inside the
         * constructor call.
         */
        fun fetch(profile: Profile): BedWarsStats {
            // Coins are one profile-wide value, not split by mode, so they take no part in the
            // totals below; a null value becomes 0.
            val coins = profile.bedWarsGameStatistics.coins ?: 0

            // The safe call gives null when the solo section is absent, and the elvis then gives
            // 0. A player who never played solo therefore gets all-zero counters and, further
            // down, ratios of 0.00.
            val soloGames = profile.bedWarsGameStatistics.solo?.games ?: 0
            val soloKills = profile.bedWarsGameStatistics.solo?.kills ?: 0
            val soloFinalkills = profile.bedWarsGameStatistics.solo?.finalKills ?: 0
            val soloWins = profile.bedWarsGameStatistics.solo?.wins ?: 0
            val soloDeaths = profile.bedWarsGameStatistics.solo?.deaths ?: 0
            val soloLosses = profile.bedWarsGameStatistics.solo?.losses ?: 0
            val soloBedsDestroyed = profile.bedWarsGameStatistics.solo?.bedsDestroyed ?: 0
            val soloBedsLost = profile.bedWarsGameStatistics.solo?.bedsLost ?: 0
            val soloAssists = profile.bedWarsGameStatistics.solo?.assists ?: 0
            // With no deaths the ratio is the raw kill count, not a division, so 7 kills and 0
            // deaths give 7.0 rather than Infinity, and 0 kills with 0 deaths give 0.0 rather than
            // NaN. Otherwise 10 kills over 4 deaths give 2.5. Converting to Double first keeps the
            // fraction, where Long division would truncate 10/4 to 2.
            val soloKdr = if (soloDeaths.toInt() == 0) soloKills.toDouble() else (soloKills.toDouble() / soloDeaths)
            // Final kills are divided by the same death count used for kdr and follow its
            // zero-death rule, so 3 final kills with 0 deaths give 3.0.
            val soloFkdr = if (soloDeaths.toInt() == 0) soloFinalkills.toDouble() else soloFinalkills.toDouble() / soloDeaths
            // Losses are the divisor here: 5 wins and 0 losses report 5.0, and 0 wins with 0
            // losses report 0.0.
            val soloWlr = if (soloLosses.toInt() == 0) soloWins.toDouble() else (soloWins.toDouble() / soloLosses)

            // The duo, trio, squad and duel1v1 blocks repeat the solo pattern field for field. A
            // change to one mode's rule must be copied to the other four to keep the modes
            // consistent.
            val duoGames = profile.bedWarsGameStatistics.duo?.games ?: 0
            val duoKills = profile.bedWarsGameStatistics.duo?.kills ?: 0
            val duoFinalkills = profile.bedWarsGameStatistics.duo?.finalKills ?: 0
            val duoWins = profile.bedWarsGameStatistics.duo?.wins ?: 0
            val duoDeaths = profile.bedWarsGameStatistics.duo?.deaths ?: 0
            val duoLosses = profile.bedWarsGameStatistics.duo?.losses ?: 0
            val duoBedsDestroyed = profile.bedWarsGameStatistics.duo?.bedsDestroyed ?: 0
            val duoBedsLost = profile.bedWarsGameStatistics.duo?.bedsLost ?: 0
            val duoAssists = profile.bedWarsGameStatistics.duo?.assists ?: 0
            val duoKdr = if (duoDeaths.toInt() == 0) duoKills.toDouble() else (duoKills.toDouble() / duoDeaths)
            val duoFkdr = if (duoDeaths.toInt() == 0) duoFinalkills.toDouble() else (duoFinalkills.toDouble() / duoDeaths)
            val duoWlr = if (duoLosses.toInt() == 0) duoWins.toDouble() else (duoWins.toDouble() / duoLosses)

            val trioGames = profile.bedWarsGameStatistics.trio?.games ?: 0
            val trioKills = profile.bedWarsGameStatistics.trio?.kills ?: 0
            val trioFinalkills = profile.bedWarsGameStatistics.trio?.finalKills ?: 0
            val trioWins = profile.bedWarsGameStatistics.trio?.wins ?: 0
            val trioDeaths = profile.bedWarsGameStatistics.trio?.deaths ?: 0
            val trioLosses = profile.bedWarsGameStatistics.trio?.losses ?: 0
            val trioBedsDestroyed = profile.bedWarsGameStatistics.trio?.bedsDestroyed ?: 0
            val trioBedsLost = profile.bedWarsGameStatistics.trio?.bedsLost ?: 0
            val trioAssists = profile.bedWarsGameStatistics.trio?.assists ?: 0
            val trioKdr = if (trioDeaths.toInt() == 0) trioKills.toDouble() else (trioKills.toDouble() / trioDeaths)
            val trioFkdr = if (trioDeaths.toInt() == 0) trioFinalkills.toDouble() else (trioFinalkills.toDouble() / trioDeaths)
            val trioWlr = if (trioLosses.toInt() == 0) trioWins.toDouble() else (trioWins.toDouble() / trioLosses)

            val squadGames = profile.bedWarsGameStatistics.squad?.games ?: 0
            val squadKills = profile.bedWarsGameStatistics.squad?.kills ?: 0
            val squadFinalkills = profile.bedWarsGameStatistics.squad?.finalKills ?: 0
            val squadWins = profile.bedWarsGameStatistics.squad?.wins ?: 0
            val squadDeaths = profile.bedWarsGameStatistics.squad?.deaths ?: 0
            val squadLosses = profile.bedWarsGameStatistics.squad?.losses ?: 0
            val squadBedsDestroyed = profile.bedWarsGameStatistics.squad?.bedsDestroyed ?: 0
            val squadBedsLost = profile.bedWarsGameStatistics.squad?.bedsLost ?: 0
            val squadAssists = profile.bedWarsGameStatistics.squad?.assists ?: 0
            val squadKdr = if (squadDeaths.toInt() == 0) squadKills.toDouble() else (squadKills.toDouble() / squadDeaths)
            val squadFkdr = if (squadDeaths.toInt() == 0) squadFinalkills.toDouble() else (squadFinalkills.toDouble() / squadDeaths)
            val squadWlr = if (squadLosses.toInt() == 0) squadWins.toDouble() else (squadWins.toDouble() / squadLosses)

            // This local is spelled duel1v1games with a lower-case g, unlike the constructor's
            // duel1v1Games. It is passed by position, so the spelling has no effect.
            val duel1v1games = profile.bedWarsGameStatistics.duel1v1?.games ?: 0
            val duel1v1Kills = profile.bedWarsGameStatistics.duel1v1?.kills ?: 0
            val duel1v1Finalkills = profile.bedWarsGameStatistics.duel1v1?.finalKills ?: 0
            val duel1v1Wins = profile.bedWarsGameStatistics.duel1v1?.wins ?: 0
            val duel1v1Deaths = profile.bedWarsGameStatistics.duel1v1?.deaths ?: 0
            val duel1v1Losses = profile.bedWarsGameStatistics.duel1v1?.losses ?: 0
            val duel1v1BedsDestroyed = profile.bedWarsGameStatistics.duel1v1?.bedsDestroyed ?: 0
            val duel1v1BedsLost = profile.bedWarsGameStatistics.duel1v1?.bedsLost ?: 0
            val duel1v1Assists = profile.bedWarsGameStatistics.duel1v1?.assists ?: 0
            val duel1v1Kdr = if (duel1v1Deaths.toInt() == 0) duel1v1Kills.toDouble() else (duel1v1Kills.toDouble() / duel1v1Deaths)
            val duel1v1Fkdr = if (duel1v1Deaths.toInt() == 0) duel1v1Finalkills.toDouble() else (duel1v1Finalkills.toDouble() / duel1v1Deaths)
            val duel1v1Wlr = if (duel1v1Losses.toInt() == 0) duel1v1Wins.toDouble() else (duel1v1Wins.toDouble() / duel1v1Losses)

            // Totals are plain sums of the five per-mode counters, so they cover only these modes,
            // and Long addition wraps silently on overflow. Games is summed on its own and need
            // not equal wins plus losses.
            val games = soloGames + duoGames + trioGames + squadGames + duel1v1games
            val kills = soloKills + duoKills + trioKills + squadKills + duel1v1Kills
            val finalkills = soloFinalkills + duoFinalkills + trioFinalkills + squadFinalkills + duel1v1Finalkills
            val wins = soloWins + duoWins + trioWins + squadWins + duel1v1Wins
            val deaths = soloDeaths + duoDeaths + trioDeaths + squadDeaths + duel1v1Deaths
            val losses = soloLosses + duoLosses + trioLosses + squadLosses + duel1v1Losses
            val bedsDestroyed = soloBedsDestroyed + duoBedsDestroyed + trioBedsDestroyed + squadBedsDestroyed + duel1v1BedsDestroyed
            val bedsLost = soloBedsLost + duoBedsLost + trioBedsLost + squadBedsLost + duel1v1BedsLost
            val assists = soloAssists + duoAssists + trioAssists + squadAssists + duel1v1Assists
            // Overall ratios are worked out again from the summed counts, not averaged from the
            // per-mode ratios. Solo 9 kills over 3 deaths (3.0) and duo 1 kill over 1 death (1.0)
            // give 10/4 = 2.5 overall, not 2.0.
            val kdr = if (deaths.toInt() == 0) kills.toDouble() else (kills.toDouble() / deaths)
            val fkdr = if (deaths.toInt() == 0) finalkills.toDouble() else (finalkills.toDouble() / deaths)
            // Uses the same zero-loss rule as the per-mode win ratios, applied to the summed wins
            // and losses.
            val wlr = if (losses.toInt() == 0) wins.toDouble() else (wins.toDouble() / losses)

            // Arguments are passed by position and must follow the constructor's declaration order
            // exactly; many neighbours share the Long or String type, so a swapped pair would
            // still compile. "%.2f" rounds to two places (2.5 becomes "2.50", 2.3333 becomes
            // "2.33") and uses the JVM default locale, so the decimal separator can be a comma on
            // some systems.
            return BedWarsStats(
                coins,
                games,
                kills,
                finalkills,
                wins,
                deaths,
                losses,
                bedsDestroyed,
                bedsLost,
                assists,
                "%.2f".format(kdr),
                "%.2f".format(fkdr),
                "%.2f".format(wlr),
                soloGames,
                soloKills,
                soloFinalkills,
                soloWins,
                soloDeaths,
                soloLosses,
                soloBedsDestroyed,
                soloBedsLost,
                soloAssists,
                "%.2f".format(soloKdr),
                "%.2f".format(soloFkdr),
                "%.2f".format(soloWlr),
                duoGames,
                duoKills,
                duoFinalkills,
                duoWins,
                duoDeaths,
                duoLosses,
                duoBedsDestroyed,
                duoBedsLost,
                duoAssists,
                "%.2f".format(duoKdr),
                "%.2f".format(duoFkdr),
                "%.2f".format(duoWlr),
                trioGames,
                trioKills,
                trioFinalkills,
                trioWins,
                trioDeaths,
                trioLosses,
                trioBedsDestroyed,
                trioBedsLost,
                trioAssists,
                "%.2f".format(trioKdr),
                "%.2f".format(trioFkdr),
                "%.2f".format(trioWlr),
                squadGames,
                squadKills,
                squadFinalkills,
                squadWins,
                squadDeaths,
                squadLosses,
                squadBedsDestroyed,
                squadBedsLost,
                squadAssists,
                "%.2f".format(squadKdr),
                "%.2f".format(squadFkdr),
                "%.2f".format(squadWlr),
                duel1v1games,
                duel1v1Kills,
                duel1v1Finalkills,
                duel1v1Wins,
                duel1v1Deaths,
                duel1v1Losses,
                duel1v1BedsDestroyed,
                duel1v1BedsLost,
                duel1v1Assists,
                "%.2f".format(duel1v1Kdr),
                "%.2f".format(duel1v1Fkdr),
                "%.2f".format(duel1v1Wlr),
            )
        }
    }
}
