// Stand-in for CraftBukkit's CraftPlayer: the host's player. receivePacket/getReceivedPackets are stand-in only:
// the PacketEvents stand-in hands every packet sent to the player to receivePacket.
package org.bukkit.craftbukkit.entity;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class CraftPlayer extends Player {
    private final List<Object> receivedPackets = new CopyOnWriteArrayList<>();

    public CraftPlayer(String name, UUID uniqueId, Location location) {
        super(name, uniqueId, location);
    }

    /** Stand-in only: the client of this player receives a packet. */
    public void receivePacket(Object packet) {
        receivedPackets.add(packet);
    }

    /** Stand-in only: every packet this player received, in order. */
    public List<Object> getReceivedPackets() {
        return Collections.unmodifiableList(receivedPackets);
    }
}
