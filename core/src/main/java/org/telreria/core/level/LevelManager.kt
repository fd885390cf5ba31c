/*
 * Maps player levels to a display symbol and color code, using level ranges loaded from a database
 * table. Built-in ranges are used instead when the table is empty or loading throws.
 * loadLevelsWithRanges refills levelRanges, sorted by start, and empties levelCache.
 * getLevelConfig then fills that cache lazily, once per level. Every formatting helper goes
 * through getLevelConfig, so they all share its cache and fallback rules.
 */
package org.telreria.core.level

import org.telreria.core.Main
import org.telreria.core.commons.Logger
import org.telreria.core.commons.database.tables.mysql.levels.LevelsTable

object LevelManager {

    private val plugin = Main.instance
    val levelRanges = mutableListOf<LevelRange>()
    /**
     * Returned by getFallbackConfig when no ranges are loaded, or when a level falls in a gap or
     * below the first range.
     */
    private val defaultRange: LevelRange = LevelRange(1..Int.MAX_VALUE, "\u2748", "§7")
    /**
     * Per-level memo of getLevelConfig results, fallbacks included; only loadLevelsWithRanges
     * clears it.
     */
    val levelCache = mutableMapOf<Int, LevelRange>()

    fun loadLevelsWithRanges() {
        levelRanges.clear()
        // Clearing the cache keeps lookups from returning ranges from the previous load.
        levelCache.clear()

        try {
            val allLevelsData = LevelsTable.findAll()

            if (allLevelsData.isEmpty()) {
                Logger.info("Nenhum dado de nível encontrado no banco de dados!")
                loadDefaultRanges()
                return
            }

            allLevelsData.forEach { levelData ->
                try {
                    val rangeStr = levelData.level.toString()
                    val range = parseRange(rangeStr)
                    val color = levelData.color ?: "§7"
                    val symbol = levelData.symbol ?: "\u2748"

                    levelRanges.add(LevelRange(range, symbol, color))
                } catch (e: Exception) {
                    plugin.logger.warning("Erro ao processar nível ${levelData.id}: ${e.message}")
                }
            }

            if (levelRanges.size > 1) {
                // With ranges sorted by start, getLevelConfig picks the lowest-starting match when
                // ranges overlap.
                levelRanges.sortBy { it.range.first }
            }

            validateRanges()
            Logger.info("Carregados ${levelRanges.size} ranges de nível.")

        } catch (e: Exception) {
            plugin.logger.severe("Falha ao carregar ranges: ${e.message}")
            loadDefaultRanges()
        }
    }

    private fun loadDefaultRanges() {
        levelRanges.addAll(listOf(
            LevelRange(1..5, "\u2748", "§7"),      // 1-5
            LevelRange(6..15, "★", "§a"),      // 6-15
            LevelRange(16..30, "✦", "§9"),     // 16-30
            LevelRange(31..Int.MAX_VALUE, "✪", "§6")  // 31+
        ))
    }

    private fun validateRanges() {
        val sortedRanges = levelRanges.sortedBy { it.range.first }

        for (i in 1 until sortedRanges.size) {
            val prev = sortedRanges[i - 1]
            val current = sortedRanges[i]

            // Overlaps are only logged and both ranges stay loaded; for example, 1..10 and 5..15
            // give one warning.
            if (prev.range.last >= current.range.first) {
                plugin.logger.warning("Sobreposição detectada: ${prev.range} e ${current.range}")
            }
        }
    }

    fun getLevelConfig(level: Int): LevelRange {
        // With 1..5 and 10..20 loaded, level 3 gets 1..5, level 7 gets defaultRange, and level 25
        // gets 10..20 because that range has the highest end.
        return levelCache.getOrPut(level) {
            levelRanges.firstOrNull { level in it.range }
                ?: getFallbackConfig(level)
        }
    }

    private fun getFallbackConfig(level: Int): LevelRange {
        return if (levelRanges.isEmpty()) {
            defaultRange
        } else {
            // Non-null because the list is non-empty here; the range with the highest end also
            // serves every level above it.
            val maxRange = levelRanges.maxByOrNull { it.range.last }!!
            if (level > maxRange.range.last) maxRange else defaultRange
        }
    }

    fun findMissingRanges(): List<Int> {
        val missing = mutableListOf<Int>()
        // Long, so last + 1 cannot overflow for a range ending at Int.MAX_VALUE; 1..5 and 10..20
        // give 6, 7, 8 and 9, and levels above the highest end are not listed.
        var next = 1L
        levelRanges.sortedBy { it.range.first }.forEach {
            if (it.range.first > next) missing += (next.toInt() until it.range.first)
            next = maxOf(next, it.range.last + 1L)
        }
        return missing
    }

    fun getLevelDisplayWithColor(level: Int): String {
        val config = getLevelConfig(level)
        // Converts & color codes to §; for example, color "&a", level 7 and symbol ★ give "§a[7
        // ★]".
        return "${config.color.replace('&', '§')}[$level ${config.symbol}]"
    }

    fun getOnlyLevelWithSymbol(level: Int): String {
        val config = getLevelConfig(level)
        return "$level ${config.symbol}"
    }

    fun getFormattedLevel(level: Int): String {
        val config = getLevelConfig(level)
        val color = config.color.replace('&', '§')
        return "$color$level ${config.symbol}"
    }

    fun getLevelColor(level: Int): String = getLevelConfig(level).color
    fun getLevelSymbol(level: Int): String = getLevelConfig(level).symbol

    private fun parseRange(rangeStr: String): IntRange {
        return when {
            rangeStr.contains("-") -> {
                // "5-10" gives 5..10, "5+" gives 5..Int.MAX_VALUE and "7" gives 7..7; an
                // unparsable part becomes 1 or Int.MAX_VALUE, and "10-5" gives an empty range that
                // matches no level.
                val parts = rangeStr.split("-")
                val start = parts[0].toIntOrNull() ?: 1
                val end = parts[1].toIntOrNull() ?: Int.MAX_VALUE
                IntRange(start, end)
            }
            rangeStr.endsWith("+") -> {
                val start = rangeStr.removeSuffix("+").toIntOrNull() ?: 1
                IntRange(start, Int.MAX_VALUE)
            }
            else -> {
                val level = rangeStr.toIntOrNull() ?: 1
                IntRange(level, level)
            }
        }
    }

    fun getLevelData(level: Int): Pair<String, String> {
        val config = getLevelConfig(level)
        return Pair(config.symbol, config.color)
    }

    fun printLoadedRanges() {
        plugin.logger.info("=== RANGES CARREGADOS ===")
        levelRanges.forEach { levelRange ->
            plugin.logger.info("${levelRange.range}: ${levelRange.color}${levelRange.symbol}")
        }
    }

    fun findGaps(): List<IntRange> {
        val gaps = mutableListOf<IntRange>()
        val sorted = levelRanges.sortedBy { it.range.first }

        var current = 1
        for (range in sorted) {
            // With 1..5 and 10..20 loaded, this yields 6..9 and then 21..Int.MAX_VALUE.
            if (current < range.range.first) {
                gaps.add(current until range.range.first)
            }
            // A range reaching Int.MAX_VALUE covers everything above it
            if (range.range.last == Int.MAX_VALUE) {
                // Returning here also keeps last + 1 from overflowing below.
                return gaps
            }
            current = range.range.last + 1
        }

        if (current < Int.MAX_VALUE) {
            gaps.add(current..Int.MAX_VALUE)
        }

        return gaps
    }
}
