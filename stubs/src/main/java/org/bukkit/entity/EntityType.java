// Stand-in for Bukkit's EntityType: the entity types the plugin and the host spawn.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ARMOR_STAND, ITEM_FRAME, ITEM, ENDER_PEARL, SNOWBALL, EGG, FIREWORK_ROCKET
}
