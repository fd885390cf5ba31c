// Stand-in for Bukkit's HandlerList: the handlers registered for one event class. An event class's list is the one its
// static getHandlerList() returns, else one kept here per class.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.plugin.Plugin;

public class HandlerList {
    private static final Map<Class<?>, HandlerList> OWN = new ConcurrentHashMap<>();
    private final List<Registered> handlers = new CopyOnWriteArrayList<>();

    public static HandlerList of(Class<?> eventClass) {
        try {
            Method m = eventClass.getDeclaredMethod("getHandlerList");
            if (Modifier.isStatic(m.getModifiers())) {
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return OWN.computeIfAbsent(eventClass, c -> new HandlerList());
    }

    /** Stand-in only: the registered handlers. */
    public List<Registered> getRegistered() {
        return handlers;
    }

    /** Stand-in only: a handler method of a listener. */
    public record Registered(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }
}
