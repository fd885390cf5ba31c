// Stand-in for Bukkit's AttributeModifier: key, amount, operation and slot group; its name is the key's key.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

public final class AttributeModifier {
    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlotGroup slot;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slot) {
        this.key = key;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    public NamespacedKey getKey() { return key; }
    public String getName() { return key.getKey(); }
    public double getAmount() { return amount; }
    public EquipmentSlotGroup getSlotGroup() { return slot; }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier m && m.key.equals(key) && m.amount == amount && m.operation == operation && m.slot == slot;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return key + "=" + amount + "/" + operation + "/" + slot;
    }

    /**
     * Only ADD_NUMBER exists here, while Bukkit also has ADD_SCALAR and MULTIPLY_SCALAR_1.
     */
    public enum Operation {
        ADD_NUMBER
    }
}
