// Stand-in for PacketEvents' entity data types used by the plugin.
package com.github.retrooper.packetevents.protocol.entity.data;

import java.util.Optional;
import net.kyori.adventure.text.Component;

/**
 * Only five types, each just a name; PacketEvents' types also carry protocol ids and serializers.
 */
public final class EntityDataTypes {
    public static final EntityDataType<Byte> BYTE = new EntityDataType<>("byte");
    public static final EntityDataType<Boolean> BOOLEAN = new EntityDataType<>("boolean");
    public static final EntityDataType<String> STRING = new EntityDataType<>("string");
    public static final EntityDataType<Component> ADV_COMPONENT = new EntityDataType<>("component");
    public static final EntityDataType<Optional<Component>> OPTIONAL_ADV_COMPONENT = new EntityDataType<>("optional_component");

    private EntityDataTypes() {
    }
}
