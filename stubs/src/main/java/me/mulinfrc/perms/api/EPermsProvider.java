// Stand-in for the perms plugin's API (the plugin can't be had): one in-memory EPerms for the whole server.
package me.mulinfrc.perms.api;

import me.mulinfrc.perms.api.interfaces.EPerms;

public final class EPermsProvider {
    private static final EPerms PROVIDER = new EPerms();

    private EPermsProvider() {
    }

    public static EPerms getProvider() {
        return PROVIDER;
    }
}
