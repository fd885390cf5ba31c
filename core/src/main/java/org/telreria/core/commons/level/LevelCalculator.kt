package org.telreria.core.commons.level

object LevelCalculator {

    private const val BASE_XP = 1000L
    private const val INCREMENT = 10L

    /**
     * Retorna o total de XP acumulado até o início daquele level.
     */
    fun accumulatedXP(level: Int): Long {
        // Level 1 starts at 0 XP; zero or negative levels are treated the same.
        if (level <= 1) return 0L
        val n = level - 1
        // Sum of per-level costs 1000, 1010, 1020 and so on. Level 3 gives 2*(2000+10)/2 = 2010.
        // BASE_XP being Long keeps the product in Long.
        return (n * (2 * BASE_XP + (n - 1) * INCREMENT)) / 2
    }

    /**
     * Calcula o level do jogador com base no XP total.
     */
    fun level(totalXP: Long): Int {
        var level = 1
        // Linear scan from level 1, so cost grows with the level. Negative XP returns 1.
        while (true) {
            val requiredXp = accumulatedXP(level + 1)
            if (totalXP < requiredXp) return level
            level++
        }
    }

    /**
     * Quantidade de XP necessária para passar do level atual para o próximo.
     */
    fun nextLevelXP(currentLevel: Int): Long {
        // Equals accumulatedXP(level + 1) minus accumulatedXP(level); level 3 needs 1020.
        return BASE_XP + (currentLevel - 1) * INCREMENT
    }

    /**
     * Assumes currentLevel matches level(totalXp); a level above it is clamped to 0 missing.
     */
    fun missingNextLevelXP(totalXp: Long, currentLevel: Int): Long {
        // XP total acumulado até o nível atual
        val currentLevelXP = totalXp - accumulatedXP(currentLevel)
        // XP necessário para ir do nível atual para o próximo
        val nextLevelXP = nextLevelXP(currentLevel)
        // Calcula os XP que faltam, garantindo que não seja negativo
        return (nextLevelXP - currentLevelXP).coerceAtLeast(0)
    }

    /**
     * Calcula a porcentagem de progresso até o próximo level com base no XP total.
     * Reseta para 0% ao subir de level.
     */
    fun nextLevelPercentage(totalXP: Long): Double {
        val currentLevel = level(totalXP)
        val startXP = accumulatedXP(currentLevel)
        val nextLevelXP = nextLevelXP(currentLevel)
        val levelXP = (totalXP - startXP).coerceAtLeast(0)
        // Example: 2515 XP is level 3, which is 505 into 1020, so 49.5%.
        return ((levelXP.toDouble() / nextLevelXP) * 100).coerceIn(0.0, 100.0)
    }

    fun createProgressBarForLevel(level: Int, totalXP: Long): String {
        val currentLevelRequiredXP = accumulatedXP(level)
        val nextLevelRequiredXP = nextLevelXP(level)
        val currentLevelXP = (totalXP - currentLevelRequiredXP).coerceAtLeast(0)
        val percentage = ((currentLevelXP.toDouble() / nextLevelRequiredXP) * 100.0).coerceIn(0.0, 100.0)
        return createProgressBar(percentage)
    }

    fun requiredXPForLevel(totalXP: Long, level: Int): Long {
        val requiredXP = accumulatedXP(level)
        return minOf(totalXP, requiredXP)
    }

    /**
     * Cria a barra de progresso visual baseada na **percentagem do level atual**.
     */
    fun createProgressBar(percent: Double, size: Int = 10): String {
        val percentage = percent.coerceIn(0.0, 100.0)
        // Truncates, so 99% still fills only 9 of 10 blocks.
        val full = ((percentage / 100) * size).toInt().coerceIn(0, size)
        val empty = (size - full).coerceAtLeast(0)
        return buildString {
            append("§f[§b")
            append("█".repeat(full))
            append("§7")
            append("█".repeat(empty))
            // Formats with the default locale, so the decimal separator may be a comma.
            append("§f] §7(${"%.1f".format(percentage)}%)")
        }
    }
}
