// Stand-in for PacketEvents' Spigot conversions: a Bukkit item stack as a protocol item stack.
package io.github.retrooper.packetevents.util;

import com.github.retrooper.packetevents.protocol.item.ItemStack;

public final class SpigotConversionUtil {
    private SpigotConversionUtil() {
    }

    public static ItemStack fromBukkitItemStack(org.bukkit.inventory.ItemStack item) {
        // Keeps only the type and amount, unlike PacketEvents, which also carries the item's other
        // data.
        return new ItemStack(item.getType().name().toLowerCase(), item.getAmount());
    }
}
