// Stand-in for Bukkit's CustomModelDataComponent: the custom model data floats.
package org.bukkit.inventory.meta.components;

import java.util.List;

public class CustomModelDataComponent {
    private List<Float> floats = List.of();

    public List<Float> getFloats() { return floats; }
    public void setFloats(List<Float> floats) { this.floats = List.copyOf(floats); }

    /** Stand-in only: a copy, as the meta hands out. */
    public CustomModelDataComponent copy() {
        CustomModelDataComponent c = new CustomModelDataComponent();
        c.floats = floats;
        return c;
    }
}
