// Stand-in for Bukkit's World: a named world with its entities (players too), spawn point, and entity ray traces.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class World {
    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    /**
     * This is fixed here, where Bukkit returns the world's stored spawn point.
     */
    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    public List<Entity> getEntities() { return List.copyOf(entities); }
    public List<Player> getPlayers() { return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList(); }

    /** Stand-in only: an entity comes into this world. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /** Stand-in only: an entity leaves this world. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        Entity entity = switch (type) {
            case ARMOR_STAND -> new ArmorStand(at);
            case ITEM_FRAME -> new ItemFrame(at);
            case ENDER_PEARL -> new EnderPearl(at);
            case SNOWBALL, EGG -> new Projectile(type, at);
            case FIREWORK_ROCKET -> new org.bukkit.entity.Firework(at);
            // Any other type throws here, where Bukkit spawns most entity types.
            default -> throw new IllegalArgumentException("Cannot spawn an entity for " + type);
        };
        entities.add(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        Location at = location.clone();
        at.setWorld(this);
        Item dropped = new Item(at, item);
        entities.add(dropped);
        return dropped;
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        // Reaches every player in this world at any distance, while Bukkit reaches only players
        // within hearing range.
        getPlayers().forEach(p -> p.playSound(location, sound, volume, pitch));
    }

    /** The nearest entity passing the filter whose box (grown by raySize) the ray meets within maxDistance. */
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, double raySize, Predicate<Entity> filter) {
        Vector d = direction.clone().normalize();
        double[] o = {start.getX(), start.getY(), start.getZ()}, dir = {d.getX(), d.getY(), d.getZ()};
        Entity nearest = null;
        double nearestT = maxDistance;
        for (Entity e : entities) {
            if (filter != null && !filter.test(e)) continue;
            // Box sizes are fixed by kind of entity, not each entity's own bounding box as in
            // Bukkit.
            double w = (e instanceof LivingEntity ? 0.3 : 0.375) + raySize, h = e instanceof LivingEntity ? 1.8 : 0.75;
            Location l = e.getLocation();
            double[] min = {l.getX() - w, l.getY() - raySize, l.getZ() - w}, max = {l.getX() + w, l.getY() + h + raySize, l.getZ() + w};
            double tMin = 0, tMax = nearestT;
            for (int i = 0; i < 3 && tMin <= tMax; i++) {
                if (Math.abs(dir[i]) < 1e-9) {
                    if (o[i] < min[i] || o[i] > max[i]) tMin = Double.POSITIVE_INFINITY;
                } else {
                    double t1 = (min[i] - o[i]) / dir[i], t2 = (max[i] - o[i]) / dir[i];
                    tMin = Math.max(tMin, Math.min(t1, t2));
                    tMax = Math.min(tMax, Math.max(t1, t2));
                }
            }
            if (tMin <= tMax) {
                nearest = e;
                nearestT = tMin;
            }
        }
        return nearest == null ? null : new RayTraceResult(nearest);
    }
}
