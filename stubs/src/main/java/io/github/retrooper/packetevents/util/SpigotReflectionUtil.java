// Stand-in for PacketEvents' Spigot reflection helper: entity ids come from the host's shared entity counter.
package io.github.retrooper.packetevents.util;

import org.bukkit.entity.Entity;

public final class SpigotReflectionUtil {
    private SpigotReflectionUtil() {
    }

    public static int generateEntityId() {
        return Entity.nextEntityId();
    }
}
