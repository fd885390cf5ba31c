// Stand-in for Bukkit's Team: its name and options.
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.Map;

public class Team {
    private final String name;
    private final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);

    public Team(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public OptionStatus getOption(Option option) {
        return options.getOrDefault(option, OptionStatus.ALWAYS);
    }

    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    public enum Option {
        COLLISION_RULE
    }

    public enum OptionStatus {
        ALWAYS, NEVER
    }
}
