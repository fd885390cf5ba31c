// Stand-in for ViaVersion's Via: clients speak the server's protocol (769, 1.21.4) unless the test says a player's client
// is another version.
package com.viaversion.viaversion.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Via {
    private static final Map<UUID, Integer> VERSIONS = new ConcurrentHashMap<>();
    private static final ViaAPI API = player -> VERSIONS.getOrDefault(player, 769);

    private Via() {
    }

    public static ViaAPI getAPI() { return API; }

    /** Stand-in only: the player's client speaks that protocol version. */
    public static void setPlayerVersion(UUID player, int version) { VERSIONS.put(player, version); }
}
