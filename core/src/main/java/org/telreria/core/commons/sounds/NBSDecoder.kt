/*
 * Decodes song bytes into an NBSSong. A little-endian header supplies title, author, tempo and
 * length, and its other fields are skipped in order. The note section is then grouped into a map
 * from tick to the notes on that tick.
 */
package org.telreria.core.commons.sounds

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

object NBSDecoder {

    fun parse(bytes: ByteArray): NBSSong {
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

        // --- Header ---
        var songLength = buf.short
        var nbsVersion: Byte = 0

        // A zero first short means the length is absent and a version byte follows. Otherwise
        // nbsVersion stays 0, and both version-gated blocks below are skipped.
        if (songLength == 0.toShort()) {
            nbsVersion = buf.get()       // version
            buf.get()                    // vanilla instrument count
            if (nbsVersion >= 3) songLength = buf.short
        }

        buf.short                        // layer count
        val title = parseReadString(buf)
        val author = parseReadString(buf)
        parseReadString(buf)             // original author
        parseReadString(buf)             // description

        // Stored in hundredths: a raw 1000 gives 10.0f.
        val tempo = buf.short / 100f
        buf.get()                        // auto save
        buf.get()
        buf.get()                        // time signature
        buf.int
        buf.int
        buf.int
        buf.int
        buf.int
        parseReadString(buf)

        if (nbsVersion >= 4) {
            buf.get()
            buf.get()
            buf.short                    // loop start tick
        }

        // --- Notes ---
        val notesByTick = mutableMapOf<Short, MutableList<NBSNote>>()
        // Ticks and layers are stored as gaps from the previous one, starting at -1, so a first
        // gap of 1 gives tick 0. A zero gap ends the list.
        var tick: Short = -1

        while (buf.hasRemaining()) {
            val jt = buf.short
            if (jt == 0.toShort()) break
            tick = (tick + jt).toShort()
            var layer: Short = -1

            while (buf.hasRemaining()) {
                val jl = buf.short
                if (jl == 0.toShort()) break
                layer = (layer + jl).toShort()

                val instrument = buf.get()
                val key = buf.get()
                var velocity: Byte = 100
                var pitch: Short = 0

                if (nbsVersion >= 4) {
                    velocity = buf.get()
                    buf.get()             // panning
                    pitch = buf.short
                }

                notesByTick.getOrPut(tick) { mutableListOf() }
                    .add(NBSNote(instrument, key, velocity, pitch))
            }
        }

        // If no length was read, the last note tick reached is used instead.
        return NBSSong(title, author, if (songLength == 0.toShort()) tick else songLength, tempo, notesByTick)
    }

    fun parse(file: File): NBSSong = parse(file.readBytes())

    /**
     * Reads a 4-byte length, then that many bytes, decoded with the platform default charset.
     */
    private fun parseReadString(buf: ByteBuffer): String {
        val len = buf.int
        val bytes = ByteArray(len)
        buf.get(bytes)
        return String(bytes)
    }
}
