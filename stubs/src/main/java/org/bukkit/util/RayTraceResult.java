// Stand-in for Bukkit's RayTraceResult: the entity a ray hit.
package org.bukkit.util;

import org.bukkit.entity.Entity;

public final class RayTraceResult {
    private final Entity hitEntity;

    public RayTraceResult(Entity hitEntity) {
        this.hitEntity = hitEntity;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }
}
