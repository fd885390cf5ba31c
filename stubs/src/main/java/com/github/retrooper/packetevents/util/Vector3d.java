// Stand-in for PacketEvents' vector (entity velocity).
package com.github.retrooper.packetevents.util;

public record Vector3d(double x, double y, double z) {
}
