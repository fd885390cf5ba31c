// Stand-in for Bukkit's InventoryClickEvent: a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot, hotbarButton;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click, int hotbarButton) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        this.hotbarButton = hotbarButton;
    }

    public HumanEntity getWhoClicked() { return getView().getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return getView().convertSlot(rawSlot); }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
    public ClickType getClick() { return click; }
    public int getHotbarButton() { return hotbarButton; }
    public boolean isLeftClick() { return click == ClickType.LEFT || click == ClickType.SHIFT_LEFT; }
    public boolean isRightClick() { return click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT; }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT; }

    public ItemStack getCurrentItem() {
        Inventory inv = getClickedInventory();
        return inv == null ? null : inv.getItem(getSlot());
    }

    public void setCurrentItem(ItemStack item) {
        Inventory inv = getClickedInventory();
        if (inv != null) inv.setItem(getSlot(), item);
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }
    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
