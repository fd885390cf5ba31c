// Stand-in for Bukkit's PotionMeta: custom effects.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.potion.PotionEffect;

public class PotionMeta extends ItemMeta {
    private List<PotionEffect> effects = new ArrayList<>();

    public boolean hasCustomEffects() { return !effects.isEmpty(); }
    public List<PotionEffect> getCustomEffects() { return List.copyOf(effects); }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getType() != effect.getType()) continue;
            if (!overwrite) return false;
            // Returns true even for an identical effect; Bukkit returns false when nothing
            // changes.
            effects.set(i, effect);
            return true;
        }
        return effects.add(effect);
    }

    @Override
    public PotionMeta clone() {
        PotionMeta c = (PotionMeta) super.clone();
        c.effects = new ArrayList<>(effects);
        return c;
    }

    @Override
    public String toString() {
        return (super.toString() + (effects.isEmpty() ? "" : " effects=" + effects)).trim();
    }
}
