/*
 * Fixed set of NPC kinds, compared by identity and declaration order.
 */
package org.telreria.core.npc

enum class NPCType {
    PLAYER,
    GIANT,
    VILLAGER
}
