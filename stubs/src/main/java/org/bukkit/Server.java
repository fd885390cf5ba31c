// Stand-in for Bukkit's Server (CraftServer): worlds, online players, scheduler, events, commands, plugin channels,
// maps and recipes, and the main thread that ticks 20 times a second and runs the host's actions between ticks.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<CraftPlayer> players = new CopyOnWriteArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Messenger messenger = new Messenger();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<Integer, MapView> maps = new ConcurrentHashMap<>();
    private final AtomicInteger mapIds = new AtomicInteger();
    private final Map<NamespacedKey, Recipe> recipes = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> actions = new LinkedBlockingQueue<>();
    private final Queue<Runnable> nextTick = new ConcurrentLinkedQueue<>();
    private volatile Thread mainThread;
    private volatile boolean running;
    private long tick;

    public Logger getLogger() { return logger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public PluginManager getPluginManager() { return pluginManager; }
    public Messenger getMessenger() { return messenger; }
    public SimpleCommandMap getCommandMap() { return commandMap; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * This returns a snapshot, whereas CraftServer returns a live, unmodifiable view of its player
     * list.
     */
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players); }
    public World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }
    public Player getPlayer(UUID id) { return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null); }

    /** The player of that name, else the online player whose name it starts with most closely. */
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        for (Player p : players) {
            String n = p.getName().toLowerCase(Locale.ROOT);
            if (n.equals(lower)) return p;
            if (n.startsWith(lower) && (found == null || n.length() < found.getName().length())) found = p;
        }
        return found;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return null; }
        };
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        return new Inventory(owner, size, InventoryType.CHEST, title);
    }

    public PlayerProfile createPlayerProfile(UUID id, String name) {
        return new PlayerProfile(id, name);
    }

    public MapView createMap(World world) {
        MapView map = new MapView(mapIds.getAndIncrement(), world);
        maps.put(map.getId(), map);
        return map;
    }

    public MapView getMap(int id) {
        return maps.get(id);
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public boolean addRecipe(Recipe recipe) {
        // Only shaped recipes are stored here; any other kind returns true and is dropped. A taken
        // key gives false here, where CraftBukkit throws IllegalStateException.
        return !(recipe instanceof ShapedRecipe shaped) || recipes.putIfAbsent(shaped.getKey(), recipe) == null;
    }

    /** Runs the command line (without '/'); an unknown command or an error in one is told to the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Any thread may call this here, but Spigot throws when a command is dispatched off the
        // main thread.
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", e);
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
        }
        return false;
    }

    /** Stand-in only: adds a world with its spawn at 0, 64, 0. */
    public World addWorld(String name) {
        return worlds.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new World(name));
    }

    /** Stand-in only: puts a joining player online, in the world of its location. */
    public void addPlayer(CraftPlayer player) {
        players.add(player);
        player.getWorld().addEntity(player);
        player.setOnline(true);
    }

    /** Stand-in only: takes a quitting player offline. */
    public void removePlayer(CraftPlayer player) {
        player.setOnline(false);
        players.remove(player);
        player.getWorld().removeEntity(player);
    }

    /** Stand-in only: prints a line of what players and the console receive, without colour codes. */
    public void print(String line) {
        System.out.println(net.md_5.bungee.api.ChatColor.stripColor(line));
    }

    /** Stand-in only: starts the main thread. */
    public void start() {
        running = true;
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
    }

    /** Stand-in only: stops the main thread and the scheduler's pool. */
    public void stop() throws InterruptedException {
        running = false;
        mainThread.join();
        scheduler.shutdown();
    }

    /** Stand-in only: runs the action on the main thread (between ticks) and returns its result. */
    public <T> T callSync(Callable<T> action) {
        FutureTask<T> task = new FutureTask<>(action);
        if (Thread.currentThread() == mainThread) task.run();
        else actions.add(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in only: runs the action on the main thread (between ticks) and waits for it. */
    public void runSync(Runnable action) {
        callSync(() -> {
            action.run();
            return null;
        });
    }

    /** Stand-in only: runs the action at the start of the next tick. */
    public void nextTick(Runnable action) {
        nextTick.add(action);
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            long wait;
            while ((wait = next - System.nanoTime()) > 0) {
                try {
                    Runnable action = actions.poll(wait, TimeUnit.NANOSECONDS);
                    if (action != null) action.run();
                } catch (InterruptedException e) {
                    return;
                }
            }
            next += 50_000_000L;
            if (System.nanoTime() - next > 2_000_000_000L) next = System.nanoTime();
            try {
                tick();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Exception in the server tick", e);
            }
        }
    }

    private void tick() {
        tick++;
        List<Runnable> due = new java.util.ArrayList<>();
        for (Runnable r; (r = nextTick.poll()) != null; ) due.add(r);
        due.forEach(Runnable::run);
        scheduler.heartbeat(tick);
        for (World world : worlds.values()) world.getEntities().forEach(Entity::tick);
        for (CraftPlayer player : players) player.runPendingTasks();
    }
}
