// Stand-in for Bukkit's MapMeta: the map view a filled map shows.
package org.bukkit.inventory.meta;

import org.bukkit.map.MapView;

public class MapMeta extends ItemMeta {
    private MapView mapView;

    public MapView getMapView() { return mapView; }
    public void setMapView(MapView mapView) { this.mapView = mapView; }

    @Override
    public String toString() {
        return (super.toString() + (mapView == null ? "" : " map=" + mapView.getId())).trim();
    }
}
