// Stand-in for Bukkit's AttributeInstance: an entity's base value of an attribute, plus the modifiers of the item held in
// the main hand.
package org.bukkit.attribute;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.meta.ItemMeta;

public class AttributeInstance {
    private final Attribute attribute;
    private final LivingEntity owner;
    private volatile double baseValue;

    public AttributeInstance(Attribute attribute, LivingEntity owner) {
        this.attribute = attribute;
        this.owner = owner;
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    /**
     * Adds only main-hand item modifiers of slot group MAINHAND as plain sums, while Bukkit
     * applies every modifier by its operation.
     */
    public double getValue() {
        double value = baseValue;
        ItemMeta meta = owner instanceof HumanEntity h ? h.getInventory().getItemInMainHand().getItemMeta() : null;
        if (meta != null && meta.hasAttributeModifiers()) {
            for (AttributeModifier m : meta.getAttributeModifiers().get(attribute)) {
                if (m.getSlotGroup() == EquipmentSlotGroup.MAINHAND) value += m.getAmount();
            }
        }
        return value;
    }
}
