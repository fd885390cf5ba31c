// Stand-in for Bukkit's SkullMeta: the head's owner profile (set by profile, by player or by name).
package org.bukkit.inventory.meta;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile profile;

    public PlayerProfile getOwnerProfile() { return profile; }
    public void setOwnerProfile(PlayerProfile profile) { this.profile = profile; }
    public boolean hasOwner() { return profile != null; }
    public String getOwner() { return profile == null ? null : profile.getName(); }

    public OfflinePlayer getOwningPlayer() {
        return profile == null || profile.getUniqueId() == null ? null : Bukkit.getOfflinePlayer(profile.getUniqueId());
    }

    public boolean setOwningPlayer(OfflinePlayer player) {
        profile = player == null ? null : new PlayerProfile(player.getUniqueId(), player.getName());
        return true;
    }

    public boolean setOwner(String name) {
        // Accepts any name; Bukkit returns false for a name longer than 16 characters.
        profile = name == null ? null : new PlayerProfile(null, name);
        return true;
    }

    @Override
    public String toString() {
        return (super.toString() + (profile == null ? "" : " owner=" + profile)).trim();
    }
}
