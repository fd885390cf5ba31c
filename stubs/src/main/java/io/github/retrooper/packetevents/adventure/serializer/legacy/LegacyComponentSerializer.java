// Stand-in for PacketEvents' relocated legacy serializer: hands on to adventure's own legacy serializer.
package io.github.retrooper.packetevents.adventure.serializer.legacy;

import net.kyori.adventure.text.TextComponent;

/**
 * Only the § instance and deserialize exist; PacketEvents' relocated serializer also serializes.
 */
public final class LegacyComponentSerializer {
    private static final LegacyComponentSerializer SECTION =
            new LegacyComponentSerializer(net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer.legacySection());
    private final net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer serializer;

    private LegacyComponentSerializer(net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer serializer) {
        this.serializer = serializer;
    }

    public static LegacyComponentSerializer legacySection() {
        return SECTION;
    }

    public TextComponent deserialize(String text) {
        return serializer.deserialize(text);
    }
}
