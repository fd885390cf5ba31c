// Stand-in for PacketEvents' spawn-entity packet.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.entity.type.EntityType;
import com.github.retrooper.packetevents.protocol.world.Location;
import com.github.retrooper.packetevents.util.Vector3d;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.UUID;

/**
 * Only holds its fields; the library's wrapper also reads and writes packet bytes.
 */
public record WrapperPlayServerSpawnEntity(int entityId, UUID uuid, EntityType entityType, Location location, float headYaw,
                                           int data, Vector3d velocity) implements PacketWrapper<WrapperPlayServerSpawnEntity> {
}
