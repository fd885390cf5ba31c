/*
 * Keeps a process-wide registry of live NPCs in insertion order and finds them by entity id
 * through a linear scan.
 */
package org.telreria.core.npc.interfaces

import org.telreria.core.npc.NPC
import java.util.LinkedHashSet

object NPCManager {

    val activeNPCs: MutableSet<NPC> = LinkedHashSet()

    fun register(npc: NPC) {
        activeNPCs.add(npc)
    }

    fun unregister(npc: NPC) {
        activeNPCs.remove(npc)
    }

    fun getByEntityId(entityId: Int): NPC? {
        // Returns the earliest-registered match, or null when no registered NPC has this id.
        return activeNPCs.firstOrNull { it.entityId == entityId }
    }
}
