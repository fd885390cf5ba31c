/*
 * Checks that AbstractSounds plays menu sounds to a single player, and plays positioned sounds to
 * the players of the named world. Also checks that NBSPlayer plays an NBS song's notes tick by
 * tick. The sounds helper lists what each player heard as "key volume pitch".
 */
package org.telreria.core.sounds

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.PluginServer
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.sounds.AbstractSounds.LocationAll
import org.telreria.core.commons.sounds.AbstractSounds.SoundsEnum
import org.telreria.core.commons.sounds.NBSNote
import org.telreria.core.commons.sounds.NBSPlayer
import org.telreria.core.commons.sounds.NBSSong
import org.telreria.core.tickUntil

class SoundsTest {
    private val host = PluginServer.host

    @Test
    fun `the menus' sounds reach the player, and a sound at a place reaches the players of that world`() {
        val ana = host.join("SomAna")
        val lobby = host.join("SomLobby")
        // Moving this player to Lobby lets the location sounds be told apart by world.
        host.server.runSync { lobby.teleport(host.server.getWorld("Lobby").spawnLocation) }
        val used = listOf(SoundsEnum.CHICKEN_EGG_POP, SoundsEnum.CHEST_CLOSE, SoundsEnum.LEVEL_UP, SoundsEnum.ITEM_BREAK)
        used.forEach { AbstractSounds.instance.playSound(ana, it, 1f, 1f) }
        AbstractSounds.instance.playSoundLocation(LocationAll(0.0, 64.0, 0.0, "Lobby"), SoundsEnum.LEVEL_UP, 0.5f, 2f)
        // No world named "Nenhum" exists. Neither player hears this sound, and nothing fails.
        AbstractSounds.instance.playSoundLocation(LocationAll(0.0, 64.0, 0.0, "Nenhum"), SoundsEnum.LEVEL_UP, 1f, 1f)
        // The menu sounds are sent with their modern keys and with the volume and pitch they were
        // given.
        assertEquals(used.map { "${it.idModern} 1.0 1.0" }, ana.sounds)
        assertEquals(listOf("minecraft:entity.player.levelup 0.5 2.0"), lobby.sounds)
    }

    @Test
    fun `a song plays its notes tick by tick to its listener and stops at its end`() {
        // The song has notes at tick 0 and at tick 3, and tick 3 holds two notes.
        val song = NBSSong("Tema", "Ana", 4, 5f, mapOf(0.toShort() to listOf(NBSNote(0, 45)), 3.toShort() to listOf(NBSNote(1, 57), NBSNote(4, 33, 50))))
        val bia = host.join("SomBia")
        val player = NBSPlayer(song, bia)
        player.play()
        host.tickUntil(5) { bia.sounds.isNotEmpty() }
        // Right after play() only the tick-0 note has been heard, and the player is still playing.
        assertEquals(listOf("minecraft:block.note_block.harp 1.0 1.0"), bia.sounds)
        assertTrue(player.isPlaying())
        // After the pause the last tick's notes have played and the player has stopped.
        Thread.sleep(1300)
        assertFalse(player.isPlaying())
        assertEquals(listOf("harp 1.0 1.0", "bass 1.0 2.0", "hat 0.5 0.5").map { "minecraft:block.note_block.$it" }, bia.sounds)
    }
}
