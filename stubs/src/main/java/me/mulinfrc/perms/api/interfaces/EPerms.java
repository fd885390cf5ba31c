// Stand-in for the perms plugin's API: users and groups kept in memory. It starts with the network's groups "default"
// (weight 0), "vip", "mvp" and "mvpp" (weights rising, no prefix); every user starts in "default" until the host
// console or a test sets another group.
package me.mulinfrc.perms.api.interfaces;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class EPerms {
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    public EPerms() {
        long weight = 0;
        for (String name : List.of("default", "vip", "mvp", "mvpp")) groups.put(name, new Group(name, weight++ * 10, ""));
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

    /** Stand-in only: creates a group, or sets the weight and prefix of the existing one. */
    public Group setGroup(String name, long weight, String prefix) {
        Group group = groups.computeIfAbsent(name.toLowerCase(), n -> new Group(n, weight, prefix));
        group.set(weight, prefix);
        return group;
    }

    /** Stand-in only: puts the user in the named group, creating it with weight 0 and no prefix when missing. */
    public void setUserGroup(UUID uuid, String groupName) {
        Group group = getGroup(groupName);
        getUser(uuid).setPrimaryGroup(group != null ? group : setGroup(groupName, 0, ""));
    }
}
