// Stand-in for Bukkit's LeatherArmorMeta: the dye colour (leather's own brown until dyed).
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    private Color color = Color.fromRGB(160, 101, 64);

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color == null ? Color.fromRGB(160, 101, 64) : color; }

    @Override
    public String toString() {
        return (super.toString() + " color=" + color).trim();
    }
}
