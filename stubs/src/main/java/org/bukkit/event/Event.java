// Stand-in for Bukkit's Event.
package org.bukkit.event;

public abstract class Event {
    /**
     * Bukkit declares this abstract. This stub supplies a default lookup.
     */
    public HandlerList getHandlers() {
        return HandlerList.of(getClass());
    }
}
