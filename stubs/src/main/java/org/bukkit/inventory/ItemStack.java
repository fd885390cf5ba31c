// Stand-in for Bukkit's ItemStack: material, amount and meta (the meta kind follows the material).
// getNbt() is stand-in only: the NBT-API stand-in keeps its tags there.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.FireworkEffectMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;
    private Map<String, Object> nbt = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public short getDurability() { return durability; }
    public void setDurability(short durability) { this.durability = durability; }
    public boolean hasItemMeta() { return meta != null; }

    /** A copy of the meta (a fresh one of the material's kind when none is set); null for air. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        return switch (type) {
            case AIR -> null;
            case PLAYER_HEAD -> new SkullMeta();
            case WRITABLE_BOOK, WRITTEN_BOOK -> new BookMeta();
            case POTION -> new PotionMeta();
            case LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS -> new LeatherArmorMeta();
            case FIREWORK_STAR -> new FireworkEffectMeta();
            case ENCHANTED_BOOK -> new EnchantmentStorageMeta();
            case FILLED_MAP -> new MapMeta();
            default -> new ItemMeta();
        };
    }

    /**
     * Always accepts and returns true, even for a meta of the wrong kind for the material; Bukkit
     * refuses such a meta and returns false.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** Stand-in only: the item's custom NBT tags. */
    public Map<String, Object> getNbt() {
        return nbt;
    }

    /** Same material, meta and tags; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        // Durability is ignored here, whereas Bukkit's isSimilar compares it.
        return other != null && other.type == type && Objects.equals(other.meta, meta) && other.nbt.equals(nbt);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && i.amount == amount && isSimilar(i);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta, nbt);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.meta = meta == null ? null : meta.clone();
            c.nbt = new LinkedHashMap<>(nbt);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta == null ? "" : " " + meta) + (nbt.isEmpty() ? "" : " nbt" + nbt);
    }
}
