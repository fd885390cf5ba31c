/*
 * Holds one level reward: its level, a name and a command.
 */
package org.telreria.core.level

data class LevelRewards(val level: Int, val name: String, val command: String)
