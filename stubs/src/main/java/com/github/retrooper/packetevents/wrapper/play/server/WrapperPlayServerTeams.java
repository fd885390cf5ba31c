// Stand-in for PacketEvents' scoreboard-team packet (fake teams for name tags).
package com.github.retrooper.packetevents.wrapper.play.server;

import static com.github.retrooper.packetevents.wrapper.PacketWrapper.show;

import com.github.retrooper.packetevents.wrapper.PacketWrapper;
import java.util.Collection;
import java.util.Optional;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public record WrapperPlayServerTeams(String teamName, TeamMode teamMode, Optional<ScoreBoardTeamInfo> teamInfo,
                                     Collection<String> players) implements PacketWrapper<WrapperPlayServerTeams> {
    /**
     * PacketEvents also has an UPDATE mode, which is missing here.
     */
    public enum TeamMode { CREATE, REMOVE, ADD_ENTITIES, REMOVE_ENTITIES }

    /**
     * Only ALWAYS; the library also offers options that hide name tags.
     */
    public enum NameTagVisibility { ALWAYS }

    /**
     * Only NEVER; the library also has ALWAYS and the pushing rules.
     */
    public enum CollisionRule { NEVER }

    public enum OptionData { ALL }

    public record ScoreBoardTeamInfo(Component displayName, Component prefix, Component suffix, NameTagVisibility tagVisibility,
                                     CollisionRule collisionRule, NamedTextColor color, OptionData optionData) {
        @Override
        public String toString() {
            return "ScoreBoardTeamInfo[displayName=" + show(displayName) + ", prefix=" + show(prefix) + ", suffix=" + show(suffix)
                    + ", tagVisibility=" + tagVisibility + ", collisionRule=" + collisionRule + ", color=" + color
                    + ", optionData=" + optionData + "]";
        }
    }
}
