// Stand-in for PacketEvents: the API is always loaded on the stand-in server.
package com.github.retrooper.packetevents;

public final class PacketEvents {
    private static final PacketEventsAPI API = new PacketEventsAPI();

    private PacketEvents() {
    }

    public static PacketEventsAPI getAPI() {
        return API;
    }
}
