// Stand-in for the perms plugin's user: its primary group, whose prefix is the user's.
package me.mulinfrc.perms.api.interfaces;

public final class User {
    private volatile Group primaryGroup;

    public User(Group primaryGroup) {
        this.primaryGroup = primaryGroup;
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
