// Stand-in for the perms plugin's group: name, weight and prefix.
package me.mulinfrc.perms.api.interfaces;

public final class Group {
    private final String name;
    private long weight;
    private String prefix;

    public Group(String name, long weight, String prefix) {
        this.name = name;
        this.weight = weight;
        this.prefix = prefix;
    }

    public String getName() {
        return name;
    }

    public long getWeight() {
        return weight;
    }

    public String getPrefix() {
        return prefix;
    }

    void set(long weight, String prefix) {
        this.weight = weight;
        this.prefix = prefix;
    }
}
