// Stand-in for Bukkit's HumanEntity: inventory, open inventory view (with open/close events), game mode, cooldowns, blocking.
package org.bukkit.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final InventoryView ownView = new InventoryView(this, new Inventory(this, 5, InventoryType.CRAFTING, "Crafting"), inventory);
    private volatile InventoryView view = ownView;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private final Map<Material, Integer> cooldowns = new ConcurrentHashMap<>();
    private volatile boolean handRaised;

    public HumanEntity(String name, UUID uniqueId, Location location) {
        super(EntityType.PLAYER, uniqueId, location, 1.62);
        this.name = name;
    }

    public String getName() { return name; }
    @Override
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return view; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    /**
     * Ticks stored here never count down, unlike Bukkit, where a cooldown runs out over time.
     */
    public void setCooldown(Material material, int ticks) { cooldowns.put(material, ticks); }
    public int getCooldown(Material material) { return cooldowns.getOrDefault(material, 0); }
    /** Stand-in only: the client holds (true) or releases the use key. */
    public void setHandRaised(boolean raised) { handRaised = raised; }

    /** Blocking while the use key is held with a shield in a hand. */
    public boolean isBlocking() {
        return handRaised && (inventory.getItemInOffHand().getType() == Material.SHIELD || inventory.getItemInMainHand().getType() == Material.SHIELD);
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView opened = new InventoryView(this, top, inventory);
        InventoryOpenEvent event = new InventoryOpenEvent(opened);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        view = opened;
        return opened;
    }

    public void closeInventory() {
        InventoryView closing = view;
        if (closing == ownView) return;
        view = ownView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }
}
