// Stand-in for Bukkit's AttributeInstance: an entity's base value of an attribute.
package org.bukkit.attribute;

public class AttributeInstance {
    private volatile double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }

    public double getValue() {
        return baseValue;
    }
}
