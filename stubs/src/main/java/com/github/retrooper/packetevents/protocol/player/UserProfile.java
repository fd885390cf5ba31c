// Stand-in for PacketEvents' user profile: id, name and texture properties.
package com.github.retrooper.packetevents.protocol.player;

import java.util.List;
import java.util.UUID;

public record UserProfile(UUID uuid, String name, List<TextureProperty> textureProperties) {
}
