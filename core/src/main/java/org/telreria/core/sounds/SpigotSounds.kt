/*
 * Plays sounds for the shared sound abstraction on Spigot, either at a world position or at a
 * player's own location. Both paths pass the sound's idModern string to Bukkit.
 */
package org.telreria.core.sounds

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import org.telreria.core.commons.sounds.AbstractSounds

class SpigotSounds: AbstractSounds<Player>() {
    override fun playSoundLocation(location: LocationAll, sound: SoundsEnum, volume: Float, pitch: Float) {
        val world = Bukkit.getWorld(location.world)
        val locationParsed = Location(world, location.x, location.y, location.z)
        // If no loaded world matches the stored name, the Location has a null world, so the safe
        // call makes this a silent no-op.
        locationParsed.world?.playSound(locationParsed, sound.idModern, volume, pitch)
    }

    override fun playSound(player: Player, sound: SoundsEnum, volume: Float, pitch: Float) = player.playSound(player.location, sound.idModern, volume, pitch)
}
