// Stand-in for ViaVersion's API: the protocol version of a player's client.
package com.viaversion.viaversion.api;

import java.util.UUID;

public interface ViaAPI {
    int getPlayerVersion(UUID player);
}
