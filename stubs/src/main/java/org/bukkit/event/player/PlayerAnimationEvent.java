// Stand-in for Bukkit's PlayerAnimationEvent: a player swings an arm.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {
    private final PlayerAnimationType animationType;

    public PlayerAnimationEvent(Player player, PlayerAnimationType animationType) {
        super(player);
        this.animationType = animationType;
    }

    public PlayerAnimationType getAnimationType() {
        return animationType;
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
