// Stand-in for PacketEvents' player manager: a packet sent to a player reaches that player's stand-in client.
package com.github.retrooper.packetevents.manager.player;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import org.bukkit.craftbukkit.entity.CraftPlayer;

public final class PlayerManager {
    public void sendPacket(Object player, PacketWrapper<?> wrapper) {
        ((CraftPlayer) player).receivePacket(wrapper);
    }
}
