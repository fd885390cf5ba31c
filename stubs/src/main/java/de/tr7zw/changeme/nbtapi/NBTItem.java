// Stand-in for NBT-API's NBTItem: string tags kept on a copy of the item stack.
package de.tr7zw.changeme.nbtapi;

import org.bukkit.inventory.ItemStack;

public final class NBTItem {
    private final ItemStack item;

    public NBTItem(ItemStack item) {
        this.item = item.clone();
    }

    public void setString(String key, String value) {
        item.getNbt().put(key, value);
    }

    public String getString(String key) {
        return (String) item.getNbt().get(key);
    }

    public boolean hasTag(String key) {
        return item.getNbt().containsKey(key);
    }

    public ItemStack getItem() {
        return item.clone();
    }
}
