// Stand-in for Bukkit's PlayerInventory: 36 storage slots (0-8 the hotbar), armour 36-39, off hand 40, and the held slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private volatile int heldItemSlot;

    public PlayerInventory(HumanEntity holder) {
        super(holder, 41, InventoryType.PLAYER, "Inventory");
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() { return orAir(getItem(heldItemSlot)); }
    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
    public ItemStack getItemInOffHand() { return orAir(getItem(40)); }
    public void setItemInOffHand(ItemStack item) { setItem(40, item); }

    public void setArmorContents(ItemStack[] armor) {
        // An array shorter than four throws here, while Bukkit empties the armour slots it does
        // not cover.
        for (int i = 0; i < 4; i++) setItem(36 + i, armor == null ? null : armor[i]);
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
