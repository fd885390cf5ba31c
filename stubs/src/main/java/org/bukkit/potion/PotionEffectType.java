// Stand-in for Bukkit's PotionEffectType: the effects the plugin names.
package org.bukkit.potion;

public enum PotionEffectType {
    ABSORPTION, REGENERATION, RESISTANCE, FIRE_RESISTANCE;

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return null;
    }
}
