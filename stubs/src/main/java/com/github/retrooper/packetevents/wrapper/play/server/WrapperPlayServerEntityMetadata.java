// Stand-in for PacketEvents' entity-metadata packet.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.entity.data.EntityData;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;

/**
 * Only holds its fields; the library's wrapper also reads and writes packet bytes.
 */
public record WrapperPlayServerEntityMetadata(int entityId, List<EntityData<?>> entityMetadata)
        implements PacketWrapper<WrapperPlayServerEntityMetadata> {
}
