// Stand-in for PacketEvents' entity-equipment packet.
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.player.Equipment;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.List;

/**
 * Only holds its fields; the library's wrapper also reads and writes packet bytes.
 */
public record WrapperPlayServerEntityEquipment(int entityId, List<Equipment> equipment)
        implements PacketWrapper<WrapperPlayServerEntityEquipment> {
}
