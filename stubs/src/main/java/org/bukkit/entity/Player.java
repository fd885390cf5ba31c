// Stand-in for Bukkit's Player: a player on the stand-in server (the host creates CraftPlayer).
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public abstract class Player {
    private final String name;
    private final UUID uniqueId;
    protected Location location;

    protected Player(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
}
