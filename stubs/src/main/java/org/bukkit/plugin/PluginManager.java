// Stand-in for Bukkit's PluginManager: registers @EventHandler methods and delivers events by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler handler = m.getAnnotation(EventHandler.class);
            if (handler == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            HandlerList.of(m.getParameterTypes()[0]).getRegistered()
                    .add(new HandlerList.Registered(plugin, listener, m, handler.priority(), handler.ignoreCancelled()));
        }
    }

    /** Hands the event to the handlers of its class and superclasses, LOWEST first; a cancellable event keeps the outcome. */
    public void callEvent(Event event) {
        List<HandlerList.Registered> handlers = new ArrayList<>();
        for (Class<?> c = event.getClass(); Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
            handlers.addAll(HandlerList.of(c).getRegistered());
        }
        handlers.sort(Comparator.comparing(HandlerList.Registered::priority));
        for (HandlerList.Registered h : handlers) {
            if (!h.plugin().isEnabled() || h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
