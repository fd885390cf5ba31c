// Stand-in for PacketEvents' entity-teleport packet.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.world.Location;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;

/**
 * Only holds its fields; the library's wrapper also reads and writes packet bytes.
 */
public record WrapperPlayServerEntityTeleport(int entityId, Location location, boolean onGround)
        implements PacketWrapper<WrapperPlayServerEntityTeleport> {
}
