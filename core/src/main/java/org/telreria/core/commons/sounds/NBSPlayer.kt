/*
 * Plays an NBSSong to a listener of any type, stepping through its ticks on one shared scheduler
 * thread and passing each tick's notes to AbstractSounds. play starts a fixed-rate task, stop
 * cancels it and rewinds to tick zero, and the public methods and the task body all lock the
 * instance.
 */
package org.telreria.core.commons.sounds

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

@Suppress("UNUSED")
class NBSPlayer<T>(
    private val song: NBSSong,
    private val player: T
) {
    private var task: ScheduledFuture<*>? = null
    private var currentTick: Short = 0

    companion object {
        private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

        fun shutdown() {
            scheduler.shutdownNow()
        }
    }

    /**
     * Inicia la reproducción de la canción.
     */
    @Synchronized
    fun play() {
        if (task != null) return

        // Calculamos el intervalo entre ticks en milisegundos
        val tickIntervalMs = (1000f / song.tempo).toLong()

        task = scheduler.scheduleAtFixedRate({ synchronized(this) {
            // Skips a run that was already queued when stop cleared the task.
            if (task == null) return@scheduleAtFixedRate
            // Ticks 0 through length are played, so a length of 10 gives 11 ticks.
            if (currentTick > song.length) {
                stop()
                return@scheduleAtFixedRate
            }

            val notes = song.notes[currentTick]
            notes?.forEach { note ->
                AbstractSounds.getInstance().playSound(
                    player,
                    note.getSound(),
                    note.getMinecraftVolume(),
                    note.getMinecraftPitch()
                )
            }

            currentTick++
        } }, 0, tickIntervalMs, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun stop() {
        task?.cancel(false)
        task = null
        currentTick = 0
    }

    @Synchronized
    fun isPlaying(): Boolean = task != null
}
