// Stand-in for Bukkit's Player: permissions (granted and operators), messages, plugin messages, world changes, attacks, sounds heard.
// The host's players are CraftPlayer; what a player receives is kept here and printed by the host.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scoreboard.Scoreboard;

public abstract class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    protected final List<String> messages = new CopyOnWriteArrayList<>();
    protected final List<String> serverMoves = new CopyOnWriteArrayList<>();
    private final List<net.md_5.bungee.api.chat.BaseComponent> components = new CopyOnWriteArrayList<>();
    private final List<String> sounds = new CopyOnWriteArrayList<>();
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final InetSocketAddress address;
    private final Scoreboard scoreboard = new Scoreboard();
    private volatile boolean op, allowFlight, sprinting;
    private volatile int foodLevel = 20;
    private volatile ItemStack openedBook;

    protected Player(String name, UUID uniqueId, Location location, InetSocketAddress address) {
        super(name, uniqueId, location);
        this.address = address;
    }

    public abstract boolean isOnline();

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public InetSocketAddress getAddress() { return address; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    /**
     * Only keeps a copy; Bukkit opens the book on the client.
     */
    public void openBook(ItemStack book) { openedBook = book.clone(); }
    /** Stand-in only: the last book opened for this player. */
    public ItemStack getOpenedBook() { return openedBook; }

    /** Stand-in only: an operator grants this player a permission. */
    public void grant(String permission) {
        permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Operators hold every permission here; Bukkit withholds from them permissions whose
        // default is false or not-op.
        return op || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    /** Stand-in only: every chat component this player received through spigot(), with its hover and click. */
    public List<net.md_5.bungee.api.chat.BaseComponent> getComponents() { return components; }

    @Override
    public Spigot spigot() {
        return new Spigot(this) {
            @Override
            public void sendMessage(net.md_5.bungee.api.chat.BaseComponent... received) {
                components.addAll(List.of(received));
                super.sendMessage(received);
            }
        };
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print("[" + getName() + "] " + message);
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Attempted to send plugin message through unregistered channel `" + channel + "'.");
        }
        // Unlike Bukkit, nothing is sent: only a BungeeCord Connect target is recorded, and other
        // messages are dropped.
        if (!channel.equals("BungeeCord")) return;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
            if (in.readUTF().equals("Connect")) {
                String server = in.readUTF();
                serverMoves.add(server);
                Bukkit.getServer().print("[" + getName() + "] moves to server " + server);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Malformed BungeeCord message", e);
        }
    }

    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        sounds.add(sound + " " + volume + " " + pitch);
        Bukkit.getServer().print("[" + getName() + "] sound " + sound);
    }

    /** Stand-in only: the sounds this player heard ("id volume pitch"), in order. */
    public List<String> getSounds() { return List.copyOf(sounds); }

    /** The stand-in client reads the inventory itself, so there is nothing to resend. */
    public void updateInventory() {
    }

    public PlayerProfile getPlayerProfile() {
        return new PlayerProfile(getUniqueId(), getName());
    }

    /**
     * No damage is dealt here, unlike Bukkit: unless the event is cancelled, only the target's
     * no-damage ticks are reset.
     */
    public void attack(Entity target) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                getAttribute(Attribute.ATTACK_DAMAGE).getValue());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (target instanceof LivingEntity living) living.setNoDamageTicks(living.getMaximumNoDamageTicks());
        sprinting = false; // a hit ends the sprint, as a sprint hit does in vanilla
    }

    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
        super.teleport(to);
        if (from != to.getWorld()) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }
}
