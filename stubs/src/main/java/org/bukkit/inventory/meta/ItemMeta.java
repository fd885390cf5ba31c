// Stand-in for Bukkit's ItemMeta: display name, lore, enchantments, flags, custom model data, attribute modifiers.
// Metas are equal when they describe the same (toString).
package org.bukkit.inventory.meta;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;

public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private CustomModelDataComponent customModelData = new CustomModelDataComponent();
    private Multimap<Attribute, AttributeModifier> modifiers = LinkedHashMultimap.create();

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }
    /**
     * This is a live read-only view that shows later addEnchant calls, whereas Bukkit returns a
     * fixed copy.
     */
    public Map<Enchantment, Integer> getEnchants() { return Collections.unmodifiableMap(enchants); }
    public Set<ItemFlag> getItemFlags() { return Collections.unmodifiableSet(flags); }
    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Checks only the maximum; Bukkit also refuses levels below the enchantment's start level
        // unless restrictions are ignored.
        if (!ignoreLevelRestriction && level > enchantment.getMaxLevel()) return false;
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public CustomModelDataComponent getCustomModelDataComponent() { return customModelData.copy(); }
    public void setCustomModelDataComponent(CustomModelDataComponent component) { customModelData = component.copy(); }

    public void setCustomModelData(Integer data) {
        customModelData.setFloats(data == null ? List.of() : List.of(data.floatValue()));
    }

    public boolean hasAttributeModifiers() { return !modifiers.isEmpty(); }
    /**
     * Returns a mutable copy; Bukkit's map is immutable, so changing it there throws.
     */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers() { return hasAttributeModifiers() ? LinkedHashMultimap.create(modifiers) : null; }
    /** As on a server, a modifier whose key the attribute already has is refused. */
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        // Only the modifiers of this attribute are searched, while Bukkit refuses a key already
        // used on any attribute of the meta.
        if (modifiers.get(attribute).stream().anyMatch(m -> m.getKey().equals(modifier.getKey())))
            throw new IllegalArgumentException("Cannot register AttributeModifier. Modifier is already applied! " + modifier);
        return modifiers.put(attribute, modifier);
    }
    public boolean removeAttributeModifier(Attribute attribute) { return !modifiers.removeAll(attribute).isEmpty(); }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta c = (ItemMeta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            c.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            c.customModelData = customModelData.copy();
            c.modifiers = LinkedHashMultimap.create(modifiers);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        if (displayName != null) s.append('"').append(displayName).append("\" ");
        if (lore != null) s.append("lore=").append(lore).append(' ');
        if (!enchants.isEmpty()) s.append("enchants=").append(enchants).append(' ');
        if (!flags.isEmpty()) s.append("flags=").append(flags).append(' ');
        if (!customModelData.getFloats().isEmpty()) s.append("model=").append(customModelData.getFloats()).append(' ');
        if (!modifiers.isEmpty()) s.append("attributes=").append(modifiers).append(' ');
        return s.toString().trim();
    }
}
