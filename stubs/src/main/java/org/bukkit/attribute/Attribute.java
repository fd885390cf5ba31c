// Stand-in for Bukkit's Attribute: the attributes the plugin names, with a player's default base value.
package org.bukkit.attribute;

public enum Attribute {
    ATTACK_SPEED(4.0), ENTITY_INTERACTION_RANGE(3.0), ATTACK_DAMAGE(1.0), KNOCKBACK_RESISTANCE(0.0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
