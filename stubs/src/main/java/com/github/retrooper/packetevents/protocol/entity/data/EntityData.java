// Stand-in for PacketEvents' entity metadata entry: index, type and value.
package com.github.retrooper.packetevents.protocol.entity.data;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;

public record EntityData<T>(int index, EntityDataType<T> type, T value) {
    @Override
    public String toString() {
        return index + ":" + type + "=" + PacketWrapper.show(value);
    }
}
