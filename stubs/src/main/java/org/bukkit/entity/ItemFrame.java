// Stand-in for Bukkit's ItemFrame: facing, item and rotation.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Rotation;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {
    /**
     * Facing stays SOUTH: this stub has no setFacingDirection, which Bukkit's frames have.
     */
    private BlockFace facing = BlockFace.SOUTH;
    private ItemStack item;
    private Rotation rotation = Rotation.NONE;

    public ItemFrame(Location location) {
        super(EntityType.ITEM_FRAME, UUID.randomUUID(), location);
    }

    public BlockFace getFacing() { return facing; }
    public ItemStack getItem() { return item == null ? null : item.clone(); }
    public void setItem(ItemStack item) { this.item = item == null ? null : item.clone(); }
    public Rotation getRotation() { return rotation; }
    public void setRotation(Rotation rotation) { this.rotation = rotation; }
}
