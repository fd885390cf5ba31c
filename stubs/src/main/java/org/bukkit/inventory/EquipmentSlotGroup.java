// Stand-in for Bukkit's EquipmentSlotGroup: where an attribute modifier applies.
package org.bukkit.inventory;

public enum EquipmentSlotGroup {
    MAINHAND, OFFHAND
}
