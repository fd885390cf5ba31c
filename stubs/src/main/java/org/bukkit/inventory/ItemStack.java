// Stand-in for Bukkit's ItemStack: material and amount. getNbt() is stand-in only: the NBT-API stand-in keeps its tags there.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private Map<String, Object> nbt = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** Stand-in only: the item's custom NBT tags. */
    public Map<String, Object> getNbt() {
        return nbt;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.nbt = new LinkedHashMap<>(nbt);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
