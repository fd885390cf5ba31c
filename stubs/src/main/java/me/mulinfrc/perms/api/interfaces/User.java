// Stand-in for the perms plugin's user: its primary group, whose prefix is the user's.
package me.mulinfrc.perms.api.interfaces;

import java.util.UUID;

public final class User {
    private final UUID uniqueId;
    private volatile Group primaryGroup;

    public User(UUID uniqueId, Group primaryGroup) {
        this.uniqueId = uniqueId;
        this.primaryGroup = primaryGroup;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Group getPrimaryGroup() {
        return primaryGroup;
    }

    public void setPrimaryGroup(Group group) {
        this.primaryGroup = group;
    }

    public String getPrefix() {
        return primaryGroup.getPrefix();
    }
}
