// Stand-in for PacketEvents' packet wrapper: what a stand-in client receives; text components print as legacy § text.
package com.github.retrooper.packetevents.wrapper;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public interface PacketWrapper<T extends PacketWrapper<T>> {
    static String show(Object o) {
        if (o instanceof Component c) return '"' + LegacyComponentSerializer.legacySection().serialize(c) + '"';
        if (o instanceof Optional<?> opt) return opt.map(PacketWrapper::show).orElse("empty");
        if (o instanceof Collection<?> c) return c.stream().map(PacketWrapper::show).collect(Collectors.joining(", ", "[", "]"));
        return String.valueOf(o);
    }
}
