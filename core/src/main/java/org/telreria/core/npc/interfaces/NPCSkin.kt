/*
 * Holds a value string with its signature, equal by content.
 */
package org.telreria.core.npc.interfaces

data class NPCSkin(val value: String, val signature: String)
