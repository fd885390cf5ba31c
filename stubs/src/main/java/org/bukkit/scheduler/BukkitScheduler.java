// Stand-in for Bukkit's BukkitScheduler: synchronous tasks run on the main thread at their tick (the earliest is the
// next tick); asynchronous ones run on a thread pool, at once or from their tick.
package org.bukkit.scheduler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final Queue<Task> tasks = new ConcurrentLinkedQueue<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, false); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0, false); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), false); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0, true); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period), true); }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, period, async);
        if (async && delay <= 0) {
            pool.execute(task);
            if (period == 0) return task;
            delay = period;
        }
        task.nextTick = currentTick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    /** Stand-in only: the main thread's tick; runs (or hands to the pool) what is due. */
    public void heartbeat(long tick) {
        currentTick = tick;
        for (Task task : tasks) {
            if (task.cancelled || !task.plugin.isEnabled()) {
                tasks.remove(task);
            } else if (task.nextTick <= tick) {
                if (task.period > 0) task.nextTick = tick + task.period;
                else tasks.remove(task);
                if (task.async) pool.execute(task);
                else task.run();
            }
        }
    }

    /** Stand-in only: stops the pool. */
    public void shutdown() {
        pool.shutdownNow();
    }

    private static final class Task implements BukkitTask, Runnable {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private volatile long nextTick;
        private volatile boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable, long period, boolean async) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.period = period;
            this.async = async;
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { cancelled = true; }

        @Override
        public void run() {
            if (cancelled) return;
            try {
                runnable.run();
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", e);
            }
        }
    }
}
