// Stand-in for PacketEvents' player-info-update packet (tab list entries, e.g. of NPCs).
package com.github.retrooper.packetevents.wrapper.play.server;

import com.github.retrooper.packetevents.protocol.player.GameMode;
import com.github.retrooper.packetevents.protocol.player.UserProfile;
import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.EnumSet;
import java.util.List;
import net.kyori.adventure.text.Component;

public record WrapperPlayServerPlayerInfoUpdate(EnumSet<Action> actions, List<PlayerInfo> entries)
        implements PacketWrapper<WrapperPlayServerPlayerInfoUpdate> {
    public WrapperPlayServerPlayerInfoUpdate(EnumSet<Action> actions, PlayerInfo... entries) {
        this(actions, List.of(entries));
    }

    /**
     * Only these two actions; PacketEvents also has ones such as updating game mode, latency and
     * display name.
     */
    public enum Action { ADD_PLAYER, UPDATE_LISTED }

    public record PlayerInfo(UserProfile profile, boolean listed, int latency, GameMode gameMode, Component displayName,
                             Object chatSession) {
        @Override
        public String toString() {
            return "PlayerInfo[profile=" + profile + ", listed=" + listed + ", latency=" + latency + ", gameMode=" + gameMode
                    + ", displayName=" + PacketWrapper.show(displayName) + "]";
        }
    }
}
