// Stand-in for Bukkit's ArmorStand.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.util.EulerAngle;

public class ArmorStand extends LivingEntity {
    private boolean visible = true, marker;
    private EulerAngle headPose = new EulerAngle(0, 0, 0);

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, UUID.randomUUID(), location, 1.7775);
    }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
    public EulerAngle getHeadPose() { return headPose; }
    public void setHeadPose(EulerAngle headPose) { this.headPose = headPose; }
}
