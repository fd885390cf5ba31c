// Stand-in for PacketEvents' protocol item stack: item type and amount.
package com.github.retrooper.packetevents.protocol.item;

public record ItemStack(String type, int amount) {
    @Override
    public String toString() {
        return amount + "x " + type;
    }
}
