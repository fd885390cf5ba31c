// Stand-in for PacketEvents' API: its player and server managers.
package com.github.retrooper.packetevents;

import com.github.retrooper.packetevents.manager.player.PlayerManager;
import com.github.retrooper.packetevents.manager.server.ServerManager;

/**
 * Here it makes its own managers; in PacketEvents the class is abstract and the platform supplies
 * them.
 */
public final class PacketEventsAPI {
    private final PlayerManager playerManager = new PlayerManager();
    private final ServerManager serverManager = new ServerManager();

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public ServerManager getServerManager() {
        return serverManager;
    }
}
