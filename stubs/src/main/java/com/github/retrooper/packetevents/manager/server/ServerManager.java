// Stand-in for PacketEvents' server manager: the stand-in host is a 1.21.4 server, unless a test sets another version
// (setVersion is stand-in only).
package com.github.retrooper.packetevents.manager.server;

public final class ServerManager {
    private volatile ServerVersion version = ServerVersion.V_1_21_4;

    public ServerVersion getVersion() {
        return version;
    }

    public void setVersion(ServerVersion version) {
        this.version = version;
    }
}
