// Stand-in for Minecraft's ServerPlayer: the handle of a CraftPlayer, holding its connection and game profile.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {
    public final ServerGamePacketListenerImpl connection;
    private final GameProfile gameProfile;

    public ServerPlayer(ServerGamePacketListenerImpl connection, GameProfile gameProfile) {
        this.connection = connection;
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() { return gameProfile; }
}
