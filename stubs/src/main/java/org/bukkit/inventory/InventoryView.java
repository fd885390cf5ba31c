// Stand-in for Bukkit's InventoryView: the open top inventory over the player's own; raw slots count the top first.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top, bottom;

    public InventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return top.getTitle(); }

    /** The inventory a raw slot belongs to, or null outside both. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : rawSlot < top.getSize() + 36 ? bottom : null;
    }

    /** The slot number inside its own inventory: below the top come storage rows 9-35, then the hotbar 0-8. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize()) return rawSlot;
        int s = rawSlot - top.getSize();
        return s < 27 ? s + 9 : s - 27;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("inventory \"" + getTitle() + "\" (" + top.getSize() + " slots)");
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null) s.append("\n  ").append(i).append(": ").append(item);
        }
        return s.toString();
    }
}
