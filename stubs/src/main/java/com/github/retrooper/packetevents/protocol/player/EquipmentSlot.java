// Stand-in for PacketEvents' equipment slot.
package com.github.retrooper.packetevents.protocol.player;

public enum EquipmentSlot { HELMET }
