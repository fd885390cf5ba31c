// Stand-in for Minecraft's Connection: the player's Netty channel.
package net.minecraft.network;

import io.netty.channel.Channel;

public class Connection {
    public final Channel channel;

    public Connection(Channel channel) {
        this.channel = channel;
    }
}
