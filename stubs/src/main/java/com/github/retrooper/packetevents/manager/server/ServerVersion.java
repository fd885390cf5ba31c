// Stand-in for PacketEvents' server version: the versions the plugin compares with, and the stand-in server's.
package com.github.retrooper.packetevents.manager.server;

public enum ServerVersion {
    V_1_9, V_1_10, V_1_13, V_1_14, V_1_20, V_1_20_1, V_1_20_2, V_1_21_4;

    public boolean isNewerThanOrEquals(ServerVersion other) {
        return ordinal() >= other.ordinal();
    }
}
