// Stand-in for PacketEvents' entity data type: a named type of metadata value.
package com.github.retrooper.packetevents.protocol.entity.data;

public record EntityDataType<T>(String name) {
    @Override
    public String toString() {
        return name;
    }
}
