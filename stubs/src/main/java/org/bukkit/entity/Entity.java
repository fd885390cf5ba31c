// Stand-in for Bukkit's Entity: id, type, world and position, velocity; the world keeps its entities.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int entityId = nextEntityId();
    private final EntityType type;
    private final UUID uniqueId;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean dead, gravity = true, invulnerable;

    public Entity(EntityType type, UUID uniqueId, Location location) {
        this.type = type;
        this.uniqueId = uniqueId;
        this.location = location.clone();
    }

    /** Stand-in only: a fresh entity id, shared by the world's entities and the packet-only ones. */
    public static int nextEntityId() {
        return IDS.incrementAndGet();
    }

    public int getEntityId() { return entityId; }
    public UUID getUniqueId() { return uniqueId; }
    public EntityType getType() { return type; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isDead() { return dead; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    /**
     * Always false in this stub, unlike Bukkit, which reports metadata stored through setMetadata.
     */
    public boolean hasMetadata(String key) {
        return false;
    }

    /**
     * Always true here; Bukkit returns false for a removed entity or one carrying passengers.
     */
    public boolean teleport(Location to) {
        World from = getWorld();
        if (from != to.getWorld()) {
            from.removeEntity(this);
            to.getWorld().addEntity(this);
        }
        location = to.clone();
        return true;
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    /** Stand-in only: one server tick of this entity. */
    public void tick() {
    }

    @Override
    public String toString() {
        return type + "#" + entityId;
    }
}
