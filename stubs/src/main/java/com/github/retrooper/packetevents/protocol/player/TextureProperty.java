// Stand-in for PacketEvents' profile property (skin textures).
package com.github.retrooper.packetevents.protocol.player;

public record TextureProperty(String name, String value, String signature) {
}
