// Stand-in for Bukkit's Cancellable: an event whose outcome handlers can cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
