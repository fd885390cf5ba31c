/*
 * Builds Note Block Studio song bytes in memory and checks that NBSDecoder reads them. song()
 * writes a little-endian header and note blocks for a chosen format version, adding or leaving out
 * the fields that version has. The tests parse both a file and a raw byte array. Notes come back
 * grouped by tick, and each note converts to a game sound, pitch and volume.
 */
package org.telreria.core.commons.sounds

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Path
import kotlin.math.pow
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class NBSDecoderTest {

    /** A song of 10 ticks at 10 ticks/s: a piano note (key 45) on tick 0 and a bass note (key 57) on tick 3. */
    private fun song(version: Int): ByteArray {
        val buf = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN)
        fun text(s: String) = buf.putInt(s.length).put(s.toByteArray())
        // Version 0 has no version marker. For later versions a zero short stands where the old
        // format put its length, followed by the version byte and one more byte.
        if (version > 0) buf.putShort(0).put(version.toByte()).put(16)
        // Song length is written for version 0 and for 3 and above.
        if (version !in 1..2) buf.putShort(10)
        buf.putShort(1)
        listOf("Tema", "Ana", "", "").forEach { text(it) }
        buf.putShort(1000).put(0).put(10).put(4)
        repeat(5) { buf.putInt(0) }
        text("")
        if (version >= 4) buf.put(0).put(0).putShort(0)
        // Tick jumps are relative to a start of −1: a jump of 1 puts the first note on tick 0, and
        // a jump of 3 puts the second on tick 3. Each note has a layer jump, and a zero short ends
        // its tick.
        for ((jump, instrument, key) in listOf(Triple(1, 0, 45), Triple(3, 1, 57))) {
            buf.putShort(jump.toShort()).putShort(1).put(instrument.toByte()).put(key.toByte())
            // Version 4 adds velocity 50, panning 100 and fine pitch −100 to each note.
            if (version >= 4) buf.put(50).put(100).putShort(-100)
            buf.putShort(0)
        }
        // The final zero short ends the note section, and the array is cut to the bytes actually
        // written.
        return buf.putShort(0).array().copyOf(buf.position())
    }

    @Test
    fun `a song file is read into its header, ticks and notes`(@TempDir dir: Path) {
        val file = dir.resolve("tema.nbs").toFile().apply { writeBytes(song(0)) }
        val song = NBSDecoder.parse(file)
        assertEquals(listOf("Tema", "Ana", 10.toShort(), 10f), listOf(song.name, song.author, song.length, song.tempo))
        assertEquals(mapOf(0.toShort() to listOf(NBSNote(0, 45)), 3.toShort() to listOf(NBSNote(1, 57))), song.notes)
        val bass = song.notes[3]!!.single()
        // Key 57 is 12 keys above 45, one octave, so the pitch is 2^(12/12) = 2.
        assertEquals(listOf(AbstractSounds.SoundsEnum.NOTE_BASS, 2f, 1f), listOf(bass.getSound(), bass.getMinecraftPitch(), bass.getMinecraftVolume()))
        // versions 1 and 2 have no song length in the header: the song lasts up to its last note
        val old = NBSDecoder.parse(song(2))
        assertEquals(listOf(3.toShort(), song.notes), listOf(old.length, old.notes))
    }

    @Test
    fun `a version 4 song carries each note's velocity and fine pitch`() {
        val song = NBSDecoder.parse(song(4))
        assertEquals(10.toShort(), song.length)
        val bass = song.notes[3]!!.single()
        assertEquals(NBSNote(1, 57, 50, -100), bass)
        // Velocity 50 of 100 halves the volume, and a fine pitch of −100 lowers the note a
        // semitone, from 2^(12/12) to 2^(11/12).
        assertEquals(listOf(0.5f, 2.0.pow(11 / 12.0).toFloat()), listOf(bass.getMinecraftVolume(), bass.getMinecraftPitch()))
    }
}
