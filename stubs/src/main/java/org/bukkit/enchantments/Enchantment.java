// Stand-in for Bukkit's Enchantment: the enchantments the plugin names.
package org.bukkit.enchantments;

/**
 * Unlike Bukkit's, an enum holding only UNBREAKING.
 */
public enum Enchantment {
    UNBREAKING(3);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public static Enchantment getByName(String name) {
        for (Enchantment e : values()) {
            if (e.name().equals(name)) return e;
        }
        return null;
    }
}
