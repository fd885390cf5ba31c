/*
 * Registers a line with Logger under a random UUID, then forwards updates and the final content
 * under that same id.
 */
package org.telreria.core.commons

import java.util.UUID

class DynamicLine(initialContent: String) {
    private val id = UUID.randomUUID()

    init {
        Logger.registerDynamicLine(id, initialContent)
    }

    fun update(newContent: String) {
        Logger.updateDynamicLine(id, newContent)
    }

    fun end(finalContent: String) {
        Logger.endDynamicLine(id, finalContent)
    }
}
