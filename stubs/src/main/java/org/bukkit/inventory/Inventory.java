// Stand-in for Bukkit's Inventory: numbered slots of item stacks (empty slots hold null), with a type and a title.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final ItemStack[] items;
    private final InventoryType type;
    private final String title;

    /**
     * The holder argument is ignored here, and no getHolder is offered, unlike Bukkit's Inventory.
     */
    public Inventory(InventoryHolder holder, int size, InventoryType type, String title) {
        this.items = new ItemStack[size];
        this.type = type;
        this.title = title;
    }

    public int getSize() { return items.length; }
    public InventoryType getType() { return type; }
    /** Stand-in only: the title the inventory was created with. */
    public String getTitle() { return title; }

    /** The slots addItem fills and firstEmpty looks at. */
    protected int storageSize() {
        return items.length;
    }

    public synchronized ItemStack getItem(int slot) {
        return items[slot];
    }

    public synchronized void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public synchronized ItemStack[] getContents() {
        return items.clone();
    }

    public synchronized void clear() {
        Arrays.fill(items, null);
    }

    public void clear(int slot) {
        setItem(slot, null);
    }

    public synchronized int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    /** Fills similar stacks up to 64, then empty slots; returns what did not fit, by argument index. */
    public synchronized HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        // Every stack is capped at 64 whatever the material, while Bukkit caps at the item's own
        // max stack size, such as 16 for ender pearls or 1 for tools.
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            int rest = add[a].getAmount();
            for (int i = 0; i < storageSize() && rest > 0; i++) {
                if (items[i] != null && items[i].isSimilar(add[a]) && items[i].getAmount() < 64) {
                    int moved = Math.min(rest, 64 - items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int i = 0; i < storageSize() && rest > 0; i++) {
                if (items[i] == null) {
                    items[i] = add[a].clone();
                    items[i].setAmount(Math.min(rest, 64));
                    rest -= items[i].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack l = add[a].clone();
                l.setAmount(rest);
                left.put(a, l);
            }
        }
        return left;
    }

    /** Takes the amounts from similar stacks; returns what was not found, by argument index. */
    public synchronized HashMap<Integer, ItemStack> removeItem(ItemStack... remove) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < remove.length; a++) {
            int rest = remove[a].getAmount();
            for (int i = 0; i < items.length && rest > 0; i++) {
                if (items[i] != null && items[i].isSimilar(remove[a])) {
                    int taken = Math.min(rest, items[i].getAmount());
                    items[i].setAmount(items[i].getAmount() - taken);
                    if (items[i].getAmount() == 0) items[i] = null;
                    rest -= taken;
                }
            }
            if (rest > 0) {
                ItemStack l = remove[a].clone();
                l.setAmount(rest);
                left.put(a, l);
            }
        }
        return left;
    }
}
