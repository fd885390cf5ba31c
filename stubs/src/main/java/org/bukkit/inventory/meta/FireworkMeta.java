// Stand-in for Bukkit's FireworkMeta: a rocket's effects and power.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.FireworkEffect;

public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect effect) { effects.add(effect); }
    public List<FireworkEffect> getEffects() { return List.copyOf(effects); }
    public int getPower() { return power; }
    /**
     * Any value is kept; Bukkit throws for power below 0 or above 127.
     */
    public void setPower(int power) { this.power = power; }

    @Override
    public FireworkMeta clone() {
        FireworkMeta c = (FireworkMeta) super.clone();
        c.effects = new ArrayList<>(effects);
        return c;
    }

    @Override
    public String toString() { return (super.toString() + " firework=" + effects + " power=" + power).trim(); }
}
