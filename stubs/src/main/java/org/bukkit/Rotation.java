// Stand-in for Bukkit's Rotation (of an item in an item frame).
package org.bukkit;

public enum Rotation {
    NONE
}
