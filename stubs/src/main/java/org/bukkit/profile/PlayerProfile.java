// Stand-in for Bukkit's PlayerProfile: id, name and textures.
package org.bukkit.profile;

import java.util.UUID;

public class PlayerProfile {
    private final UUID uniqueId;
    private final String name;
    private final PlayerTextures textures = new PlayerTextures();

    public PlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Either name or uniqueId must not be null");
        this.uniqueId = uniqueId;
        this.name = name;
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }

    /** The profile's own textures: changing them changes the profile. */
    public PlayerTextures getTextures() { return textures; }

    public void setTextures(PlayerTextures textures) {
        this.textures.setSkin(textures == null ? null : textures.getSkin());
    }

    @Override
    public String toString() {
        return (name == null ? "" : name) + (uniqueId == null ? "" : "/" + uniqueId) + (textures.getSkin() == null ? "" : " skin=" + textures.getSkin());
    }
}
