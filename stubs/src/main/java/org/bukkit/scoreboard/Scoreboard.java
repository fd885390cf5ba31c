// Stand-in for Bukkit's Scoreboard: its teams.
package org.bukkit.scoreboard;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Scoreboard {
    private final Set<Team> teams = ConcurrentHashMap.newKeySet();

    public Set<Team> getTeams() {
        return Set.copyOf(teams);
    }

    public Team registerNewTeam(String name) {
        if (teams.stream().anyMatch(t -> t.getName().equals(name))) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(name);
        teams.add(team);
        return team;
    }
}
