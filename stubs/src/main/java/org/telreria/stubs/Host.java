// Stand-in server host: starts a Server with the plugin and does what players, the console and operators do, each on
// the main thread. The console (Console) and the tests both drive the server through this API.
package org.telreria.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import me.mulinfrc.perms.api.EPermsProvider;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public final class Host {
    private static final AtomicInteger PORTS = new AtomicInteger(50000);
    private final Server server;
    private final List<JavaPlugin> plugins;

    private Host(Server server, List<JavaPlugin> plugins) {
        this.server = server;
        this.plugins = plugins;
    }

    /** Starts a server with the worlds "world" (the default), "Lobby", "BedWars" and "SkyWars", loads the plugin (a jar,
     *  or a classes folder holding plugin.yml) with its data folder in workDir/plugins/<name>/, and enables it. */
    public static Host start(File pluginLocation, File workDir) {
        return start(List.of(pluginLocation), workDir);
    }

    /** The same with several plugins, the first being the host's plugin: all are loaded in this order (each seeing the
     *  classes of those before it), then enabled in this order. */
    public static Host start(List<File> pluginLocations, File workDir) {
        Server server = new Server();
        server.addWorld("world");
        server.addWorld("Lobby");
        server.addWorld("BedWars");
        server.addWorld("SkyWars");
        Bukkit.setServer(server);
        server.start();
        List<JavaPlugin> plugins = server.callSync(() -> {
            List<JavaPlugin> loaded = new ArrayList<>();
            ClassLoader parent = Host.class.getClassLoader();
            for (File location : pluginLocations) {
                JavaPlugin p = JavaPluginLoader.load(location, server, new File(workDir, "plugins"), parent);
                loaded.add(p);
                parent = p.getClass().getClassLoader();
            }
            loaded.forEach(JavaPluginLoader::enable);
            return loaded;
        });
        return new Host(server, plugins);
    }

    public Server getServer() { return server; }
    public JavaPlugin getPlugin() { return plugins.get(0); }
    public List<JavaPlugin> getPlugins() { return plugins; }

    /** The online player of that name. */
    public CraftPlayer player(String name) {
        return (CraftPlayer) server.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException(name + " is not online"));
    }

    /** The id an offline-mode server gives the player of that name. */
    public static UUID playerId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The player joins at the spawn of "world"; the join message (unless a handler removed it) goes to everyone. */
    public CraftPlayer join(String name) {
        return server.callSync(() -> {
            if (server.getOnlinePlayers().stream().anyMatch(p -> p.getName().equalsIgnoreCase(name))) throw new IllegalArgumentException(name + " is already online");
            CraftPlayer player = new CraftPlayer(name, playerId(name), server.getWorld("world").getSpawnLocation(),
                    new java.net.InetSocketAddress("127.0.0.1", PORTS.incrementAndGet()));
            server.addPlayer(player);
            PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00a7e" + name + " joined the game");
            server.getPluginManager().callEvent(event);
            broadcast(event.getJoinMessage());
            return player;
        });
    }

    public void quit(String name) {
        server.runSync(() -> {
            CraftPlayer player = player(name);
            PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00a7e" + name + " left the game");
            server.getPluginManager().callEvent(event);
            player.closeInventory();
            server.removePlayer(player);
            broadcast(event.getQuitMessage());
        });
    }

    /** The player types a line: a command when it starts with '/', else chat to everyone. */
    public void chat(String name, String line) {
        server.runSync(() -> {
            CraftPlayer player = player(name);
            if (line.startsWith("/")) server.dispatchCommand(player, line.substring(1));
            else broadcast("<" + player.getName() + "> " + line);
        });
    }

    /** The console types a command (with or without '/'). */
    public void console(String commandLine) {
        server.callSync(() -> server.dispatchCommand(server.getConsoleSender(), commandLine.startsWith("/") ? commandLine.substring(1) : commandLine));
    }

    /** Completion of a command line the player is typing (with or without '/'). */
    public List<String> tabComplete(String name, String line) {
        return server.callSync(() -> server.getCommandMap().tabComplete(player(name), line.startsWith("/") ? line.substring(1) : line));
    }

    /** The player clicks a raw slot of the open view (the top inventory first, then the player's own); an uncancelled
     *  shift click moves the item to the other inventory. */
    public void click(String name, int rawSlot, ClickType click) {
        server.runSync(() -> {
            InventoryView view = player(name).getOpenInventory();
            InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click, -1);
            server.getPluginManager().callEvent(event);
            ItemStack item = event.getCurrentItem();
            if (!event.isCancelled() && event.isShiftClick() && item != null) {
                Inventory other = event.getClickedInventory() == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                event.setCurrentItem(other.addItem(item).get(0));
            }
        });
    }

    public void close(String name) {
        server.runSync(() -> player(name).closeInventory());
    }

    /** The player picks a hotbar slot (0-8). */
    public void hold(String name, int slot) {
        server.runSync(() -> player(name).getInventory().setHeldItemSlot(slot));
    }

    /** The player right-clicks the air with the held item; unless a handler cancels it, an ender pearl is thrown
     *  (with vanilla's one-second cooldown) and an apple eaten. Any other item has no use, so the client goes on to
     *  the off hand, as vanilla's does: a second event comes for it. */
    public void rightClick(String name) {
        server.runSync(() -> {
            CraftPlayer player = player(name);
            ItemStack item = player.getInventory().getItemInMainHand();
            PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item.getType() == Material.AIR ? null : item);
            server.getPluginManager().callEvent(event);
            if (!List.of(Material.ENDER_PEARL, Material.APPLE, Material.GOLDEN_APPLE, Material.ENCHANTED_GOLDEN_APPLE).contains(item.getType())) {
                ItemStack off = player.getInventory().getItemInOffHand();
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, off.getType() == Material.AIR ? null : off, EquipmentSlot.OFF_HAND));
            }
            if (event.isCancelled()) return;
            if (item.getType() == Material.ENDER_PEARL) {
                EnderPearl pearl = (EnderPearl) player.getWorld().spawnEntity(player.getEyeLocation(), EntityType.ENDER_PEARL);
                pearl.setShooter(player);
                pearl.setVelocity(player.getEyeLocation().getDirection().multiply(1.5));
                ProjectileLaunchEvent launch = new ProjectileLaunchEvent(pearl);
                server.getPluginManager().callEvent(launch);
                if (launch.isCancelled()) pearl.remove();
                else {
                    takeOne(player, item);
                    player.setCooldown(Material.ENDER_PEARL, 20);
                }
            } else if (item.getType() == Material.APPLE || item.getType() == Material.GOLDEN_APPLE || item.getType() == Material.ENCHANTED_GOLDEN_APPLE) {
                PlayerItemConsumeEvent consume = new PlayerItemConsumeEvent(player, item);
                server.getPluginManager().callEvent(consume);
                if (consume.isCancelled()) return;
                takeOne(player, item);
                player.setFoodLevel(Math.min(20, player.getFoodLevel() + 4));
            }
        });
    }

    /** The player's client clicks an entity by id: the interact packet goes through the player's channel. */
    public void clickEntity(String name, int entityId, boolean attack) {
        server.runSync(() -> player(name).sendToServer(new ServerboundInteractPacket(entityId, attack)));
    }

    public void grant(String name, String permission) {
        server.runSync(() -> player(name).grant(permission));
    }

    public void setOp(String name, boolean op) {
        server.runSync(() -> player(name).setOp(op));
    }

    /** Puts the player (online or not) in a perms group; with a weight, the group is (re)made with that weight and prefix. */
    public void setGroup(String name, String group, Long weight, String prefix) {
        if (weight != null) EPermsProvider.getProvider().setGroup(group, weight, prefix == null ? "" : prefix);
        EPermsProvider.getProvider().setUserGroup(playerId(name), group);
    }

    /** Waits until the main thread has run that many ticks. */
    public void waitTicks(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            server.nextTick(latch::countDown);
            latch.await();
        }
    }

    /** Disables the plugins (the last one first) and stops the server. */
    public void stop() throws InterruptedException {
        server.runSync(() -> {
            for (int i = plugins.size() - 1; i >= 0; i--) JavaPluginLoader.disable(plugins.get(i));
        });
        server.stop();
        Bukkit.setServer(null);
    }

    private void broadcast(String message) {
        if (message == null) return;
        for (Player p : server.getOnlinePlayers()) p.sendMessage(message);
    }

    private static void takeOne(Player player, ItemStack item) {
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() <= 0) player.getInventory().setItemInMainHand(null);
    }
}
