// Stand-in for Bukkit's PlayerAnimationType.
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING
}
