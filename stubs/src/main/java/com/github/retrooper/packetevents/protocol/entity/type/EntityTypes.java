// Stand-in for PacketEvents' entity types used by holograms and NPCs.
package com.github.retrooper.packetevents.protocol.entity.type;

/**
 * Only five types, each just a name; PacketEvents defines every entity type.
 */
public final class EntityTypes {
    public static final EntityType ARMOR_STAND = new EntityType("armor_stand");
    public static final EntityType TEXT_DISPLAY = new EntityType("text_display");
    public static final EntityType PLAYER = new EntityType("player");
    public static final EntityType GIANT = new EntityType("giant");
    public static final EntityType VILLAGER = new EntityType("villager");

    private EntityTypes() {
    }
}
