// Stand-in for Bukkit's MapCanvas: the 128x128 pixels of a map.
package org.bukkit.map;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class MapCanvas {
    private final BufferedImage pixels = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

    public void drawImage(int x, int y, Image image) {
        pixels.getGraphics().drawImage(image, x, y, null);
    }

    public Color getPixelColor(int x, int y) {
        return new Color(pixels.getRGB(x, y), true);
    }
}
