// Stand-in for Bukkit's EntityEquipment: what an entity wears on its head.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet;

    public ItemStack getHelmet() { return helmet == null ? null : helmet.clone(); }
    public void setHelmet(ItemStack helmet) { this.helmet = helmet == null ? null : helmet.clone(); }
}
