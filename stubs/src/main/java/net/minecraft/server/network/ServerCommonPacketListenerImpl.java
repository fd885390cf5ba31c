// Stand-in for Minecraft's ServerCommonPacketListenerImpl: the parent of the game connection, holding the network
// Connection in a protected field, as a current server does.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerCommonPacketListenerImpl {
    protected final Connection connection;

    public ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }
}
