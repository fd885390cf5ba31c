package org.telreria.core.commons.sounds

import org.telreria.core.commons.sounds.AbstractSounds.SoundsEnum
import kotlin.math.pow

@Suppress("UNUSED")
data class NBSNote(
    val instrument: Byte,
    val key: Byte,
    val volume: Byte = 100,
    val pitchOffset: Short = 0
) {

    /**
     * Devuelve el SoundsEnum basado en el ID de instrumento de NBS.
     */
    fun getSound(): SoundsEnum {
        // Unknown IDs play as piano.
        return when (instrument.toInt()) {
            0 -> SoundsEnum.NOTE_PIANO
            1 -> SoundsEnum.NOTE_BASS
            2 -> SoundsEnum.NOTE_BASS_DRUM
            3 -> SoundsEnum.NOTE_SNARE_DRUM
            4 -> SoundsEnum.NOTE_STICKS
            else -> SoundsEnum.NOTE_PIANO
        }
    }

    /**
     * Calcula el pitch de Minecraft (0.5 a 2.0) basado en la tecla NBS.
     * Se asume que la nota 45 es el sonido base (pitch 1.0).
     */
    fun getMinecraftPitch(): Float {

        val baseKey = 45

        // The offset counts hundredths of a semitone, so key 57 with no offset is 12 semitones up,
        // giving pitch 2.0.
        val semitones = (key - baseKey) + (pitchOffset / 100.0)
        val pitch = 2.0.pow(semitones / 12.0).toFloat()
        // Keys below 33 or above 57 are clamped to these ends.
        return pitch.coerceIn(0.5f, 2.0f)
    }

    /**
     * Calcula el volumen de Minecraft.
     */
    fun getMinecraftVolume(): Float {
        // A volume of 100 gives 1.0.
        return volume / 100f
    }
}
