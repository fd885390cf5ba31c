// Stand-in for PacketEvents' server manager: the stand-in host is a 1.21.4 server.
package com.github.retrooper.packetevents.manager.server;

public final class ServerManager {
    public ServerVersion getVersion() {
        return ServerVersion.V_1_21_4;
    }
}
