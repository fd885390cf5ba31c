// Stand-in for the perms plugin's API: users and groups kept in memory. Every user starts in group "default"
// (weight 0, no prefix) until the host console or a test sets another group.
package me.mulinfrc.perms.api.interfaces;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EPerms {
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    public EPerms() {
        groups.put("default", new Group("default", 0, ""));
    }

    public Group getGroup(String name) {
        return groups.get(name.toLowerCase());
    }

    public User getUser(UUID uuid) {
        return users.computeIfAbsent(uuid, id -> new User(groups.get("default")));
    }

    public User getUserAndLoad(UUID uuid) {
        return getUser(uuid);
    }

    /** Stand-in only: creates or replaces a group. */
    public Group setGroup(String name, long weight, String prefix) {
        Group group = new Group(name.toLowerCase(), weight, prefix);
        groups.put(group.getName(), group);
        return group;
    }

    /** Stand-in only: puts the user in the named group, creating it with weight 0 and no prefix when missing. */
    public void setUserGroup(UUID uuid, String groupName) {
        Group group = getGroup(groupName);
        getUser(uuid).setPrimaryGroup(group != null ? group : setGroup(groupName, 0, ""));
    }
}
