// Stand-in for PacketEvents' entity type: its name.
package com.github.retrooper.packetevents.protocol.entity.type;

public record EntityType(String name) {
    @Override
    public String toString() {
        return name;
    }
}
