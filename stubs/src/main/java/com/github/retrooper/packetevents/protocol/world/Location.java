// Stand-in for PacketEvents' protocol location (position and rotation).
package com.github.retrooper.packetevents.protocol.world;

public record Location(double x, double y, double z, float yaw, float pitch) {
}
