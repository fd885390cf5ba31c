package org.telreria.core.commons.profile

import org.telreria.core.commons.level.LevelCalculator

/**
 * Wraps a profile and keeps no state of its own. Every write goes to the profile and is persisted
 * with saveAsync, so two wrappers over the same profile always agree.
 */
data class Experience(
    val profile: Profile
) {

    /**
     * Adiciona uma quantidade de experiência à conta do jogador.
     *
     * @param amount quantidade de experiência a ser adicionada
     * @throws IllegalArgumentException se amount < 0
     */
    fun addExperience(amount: Long) {
        require(amount >= 0) { "Amount cannot be negative: $amount" }

        val previousExperience = experience
        val target = (previousExperience + amount).coerceAtMost(Long.MAX_VALUE)
        profile.experience = target
        profile.saveAsync()
    }

    /**
     * Define a quantidade de experiência do jogador.
     *
     * Valores negativos são gravados como 0.
     *
     * @param amount quantidade total de experiência
     */
    fun setExperience(amount: Long) {
        val finalExperience = amount.coerceAtLeast(0)
        profile.experience = finalExperience
        profile.saveAsync()
    }

    /**
     * Obtém a quantidade atual de experiência do jogador.
     *
     * @return experiência total (Long)
     */
    val experience: Long get() {
        // A null stored experience turns into the text "null", which does not parse, so it reads
        // as 0.
        return profile.experience.toString().toLongOrNull() ?: 0L
    }

    /**
     * Obtém o nível atual do jogador com base na experiência atual.
     *
     * @return nível atual (Int)
     */
    val level: Int get() {
        return LevelCalculator.level(experience)
    }

    /**
     * Obtém o nível correspondente a uma determinada quantidade de experiência.
     *
     * @param experience valor de experiência a ser usado no cálculo
     * @return nível correspondente (Int)
     */
    fun getLevel(experience: Long): Int {
        return LevelCalculator.level(experience)
    }

    /**
     * Obtém o próximo nível do jogador.
     *
     * @return próximo nível (atual + 1)
     */
    val nextLevel: Int get() {
        // Derived from the current experience with no upper bound, e.g. level 4 gives 5.
        return level + 1
    }
}
