// Stand-in for PacketEvents' player-info-remove packet (drops entries from the tab list).
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;
import java.util.UUID;

public record WrapperPlayServerPlayerInfoRemove(List<UUID> profileIds) implements PacketWrapper<WrapperPlayServerPlayerInfoRemove> {
    public WrapperPlayServerPlayerInfoRemove(UUID... profileIds) {
        this(List.of(profileIds));
    }
}
