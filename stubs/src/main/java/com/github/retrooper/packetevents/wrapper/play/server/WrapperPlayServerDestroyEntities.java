// Stand-in for PacketEvents' destroy-entities packet.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.Arrays;

/**
 * Only holds the ids; the library's wrapper also reads and writes packet bytes.
 */
public record WrapperPlayServerDestroyEntities(int... entityIds) implements PacketWrapper<WrapperPlayServerDestroyEntities> {
    @Override
    public String toString() {
        return "WrapperPlayServerDestroyEntities[entityIds=" + Arrays.toString(entityIds) + "]";
    }
}
