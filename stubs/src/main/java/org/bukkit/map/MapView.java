// Stand-in for Bukkit's MapView: a numbered map with its world, scale, tracking flags and renderers, drawn for a player.
package org.bukkit.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class MapView {
    private final int id;
    private final World world;
    private final List<MapRenderer> renderers = new CopyOnWriteArrayList<>();
    private Scale scale = Scale.FAR;
    private boolean trackingPosition = true, unlimitedTracking;

    public MapView(int id, World world) {
        this.id = id;
        this.world = world;
    }

    public int getId() { return id; }
    public Scale getScale() { return scale; }
    public void setScale(Scale scale) { this.scale = scale; }
    public boolean isTrackingPosition() { return trackingPosition; }
    public void setTrackingPosition(boolean tracking) { trackingPosition = tracking; }
    public boolean isUnlimitedTracking() { return unlimitedTracking; }
    public void setUnlimitedTracking(boolean unlimited) { unlimitedTracking = unlimited; }
    public List<MapRenderer> getRenderers() { return List.copyOf(renderers); }
    public void addRenderer(MapRenderer renderer) { renderers.add(renderer); }
    public boolean removeRenderer(MapRenderer renderer) { return renderers.remove(renderer); }

    /** Stand-in only: what the player is sent of this map: each renderer draws in turn on a fresh canvas. */
    public MapCanvas render(Player player) {
        MapCanvas canvas = new MapCanvas();
        renderers.forEach(r -> r.render(this, canvas, player));
        return canvas;
    }

    public enum Scale {
        CLOSEST, CLOSE, NORMAL, FAR, FARTHEST
    }
}
