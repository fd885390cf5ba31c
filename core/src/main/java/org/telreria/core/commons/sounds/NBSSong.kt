/*
 * Holds a song's metadata, tick count, tempo and notes grouped by tick.
 */
package org.telreria.core.commons.sounds

@Suppress("UNUSED")
class NBSSong(
    val name: String,
    val author: String,
    val length: Short,
    val tempo: Float, // Ticks por segundo
    val notes: Map<Short, List<NBSNote>>
)
