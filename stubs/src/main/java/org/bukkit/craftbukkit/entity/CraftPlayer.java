// Stand-in for CraftBukkit's CraftPlayer: the host's player. getHandle().connection leads (ServerGamePacketListenerImpl,
// Connection) to a Netty channel whose pipeline ends in "packet_handler": what the client sends runs through it.
// Stand-in only: receivePacket/getReceivedPackets (the PacketEvents stand-in hands every packet sent to the player to
// receivePacket), getChannel, getMessages, getServerMoves, sendToServer, setOnline, runPendingTasks.
package org.bukkit.craftbukkit.entity;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundInteractPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class CraftPlayer extends Player {
    private final List<Object> receivedPackets = new CopyOnWriteArrayList<>();
    private final EmbeddedChannel channel = new EmbeddedChannel();
    private final ServerPlayer handle;
    private volatile boolean online;
    private InventoryView unprinted;

    public CraftPlayer(String name, UUID uniqueId, Location location, InetSocketAddress address) {
        super(name, uniqueId, location, address);
        channel.pipeline().addLast("packet_handler", new PacketHandler());
        handle = new ServerPlayer(new ServerGamePacketListenerImpl(new Connection(channel)), new com.mojang.authlib.GameProfile(uniqueId, name));
    }

    public ServerPlayer getHandle() { return handle; }
    /** Stand-in only: the player's Netty channel. */
    public EmbeddedChannel getChannel() { return channel; }
    /**
     * False until setOnline(true) in this stub. In CraftBukkit it follows whether the player is
     * connected.
     */
    @Override
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public List<String> getMessages() { return Collections.unmodifiableList(messages); }
    public List<String> getServerMoves() { return Collections.unmodifiableList(serverMoves); }

    /** Stand-in only: the client of this player receives a packet. */
    public void receivePacket(Object packet) {
        receivedPackets.add(packet);
        Bukkit.getServer().print("[" + getName() + "] packet " + packet);
    }

    /** Stand-in only: every packet this player received, in order. */
    public List<Object> getReceivedPackets() {
        return Collections.unmodifiableList(receivedPackets);
    }

    /** Stand-in only: the client sends a packet; it runs through the channel's pipeline now. */
    public void sendToServer(Object packet) {
        synchronized (channel) {
            channel.runPendingTasks();
            channel.writeInbound(packet);
        }
    }

    /** Stand-in only: runs the tasks handed to the channel's event loop. */
    public void runPendingTasks() {
        synchronized (channel) {
            channel.runPendingTasks();
        }
    }

    /** Opens the inventory; the player's view of it is printed at the next tick, or when it closes before. */
    @Override
    public InventoryView openInventory(Inventory top) {
        InventoryView view = super.openInventory(top);
        if (view != null) {
            unprinted = view;
            Bukkit.getServer().nextTick(() -> printOpened(view));
        }
        return view;
    }

    /** Opens a written book: printed with its title and pages. */
    @Override
    public void openBook(org.bukkit.inventory.ItemStack book) {
        super.openBook(book);
        Bukkit.getServer().print("[" + getName() + "] reads " + book.getItemMeta());
    }

    @Override
    public void closeInventory() {
        printOpened(getOpenInventory());
        super.closeInventory();
    }

    private synchronized void printOpened(InventoryView view) {
        if (unprinted != view) return;
        unprinted = null;
        Bukkit.getServer().print("[" + getName() + "] opens " + view);
    }

    /** The server's own handling of what the client sends: an attack on an entity of the player's world. */
    private final class PacketHandler extends ChannelInboundHandlerAdapter {
        /**
         * Only attack packets are acted on here, unlike the server's real handler. Every packet,
         * attack or not, is released and goes no further down the pipeline.
         */
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof ServerboundInteractPacket p && p.isAttack()) {
                Bukkit.getServer().callSync(() -> {
                    for (Entity e : getWorld().getEntities()) {
                        if (e.getEntityId() == p.getEntityId() && e != CraftPlayer.this) attack(e);
                    }
                    return null;
                });
            }
            ReferenceCountUtil.release(msg);
        }
    }
}
