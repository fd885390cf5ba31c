// Stand-in for Bukkit's EnchantmentStorageMeta: an enchanted book's stored enchantments.
package org.bukkit.inventory.meta;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.enchantments.Enchantment;

public class EnchantmentStorageMeta extends ItemMeta {
    private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

    public Map<Enchantment, Integer> getStoredEnchants() { return Collections.unmodifiableMap(stored); }

    public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Checks only the maximum; Bukkit also refuses levels below the enchantment's start level.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) return false;
        return !Integer.valueOf(level).equals(stored.put(enchantment, level));
    }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta c = (EnchantmentStorageMeta) super.clone();
        c.stored = new LinkedHashMap<>(stored);
        return c;
    }

    @Override
    public String toString() {
        return (super.toString() + (stored.isEmpty() ? "" : " stored=" + stored)).trim();
    }
}
