// Stand-in for Bukkit's LivingEntity: attributes, potion effects, damage cooldown, equipment.
package org.bukkit.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<Attribute, AttributeInstance> attributes = new ConcurrentHashMap<>();
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private final double eyeHeight;
    private int noDamageTicks;
    /**
     * Fixed at 20; Bukkit's can be changed with setMaximumNoDamageTicks.
     */
    private final int maximumNoDamageTicks = 20;

    public LivingEntity(EntityType type, UUID uniqueId, Location location, double eyeHeight) {
        super(type, uniqueId, location);
        this.eyeHeight = eyeHeight;
    }

    /**
     * Never null here: a missing attribute is made on first request, whereas Bukkit returns null
     * for one the entity type lacks.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a, this));
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return List.copyOf(effects.values());
    }

    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight, 0);
    }

    public EntityEquipment getEquipment() { return equipment; }
    public int getNoDamageTicks() { return noDamageTicks; }
    public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }
    public int getMaximumNoDamageTicks() { return maximumNoDamageTicks; }

    @Override
    public void tick() {
        if (noDamageTicks > 0) noDamageTicks--;
        effects.replaceAll((type, e) -> new PotionEffect(type, e.getDuration() - 1, e.getAmplifier()));
        effects.values().removeIf(e -> e.getDuration() <= 0);
    }
}
