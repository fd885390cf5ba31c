/*
 * Draws one fixed BufferedImage at the canvas's top-left corner; the non-contextual renderer shows
 * every player the same picture.
 */
package org.telreria.core.managers

import java.awt.image.BufferedImage

import org.bukkit.entity.Player
import org.bukkit.map.MapCanvas
import org.bukkit.map.MapRenderer
import org.bukkit.map.MapView

class SingleImageRenderer(private val image: BufferedImage) : MapRenderer(false) {
    override fun render(map: MapView, canvas: MapCanvas, player: Player) {
        canvas.drawImage(0, 0, image)
    }
}
