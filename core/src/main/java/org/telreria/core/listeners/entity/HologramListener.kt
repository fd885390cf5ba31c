/*
 * Detects player clicks on hologram entities by inserting a Netty handler into each player's
 * connection pipeline, then runs the hologram's click action on the server thread. The packet
 * class to match is resolved once, in the constructor. On join, an async task finds the player's
 * channel through reflection and installs the handler; on quit, another async task removes it on
 * the channel's event loop. Inside the handler, the entity id is read reflectively from each
 * matching packet and looked up with Hologram.getByEntityId. Every packet, matched or not, is
 * passed on unchanged, so the server still handles the interaction itself.
 */
package org.telreria.core.listeners.entity

import io.netty.channel.Channel
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.telreria.core.Main
import org.telreria.core.holograms.Hologram
import java.lang.reflect.Field

class HologramListener : Listener {
    /**
     * Null when neither interaction packet class exists on the running server; the handler then
     * matches nothing and only forwards packets.
     */
    private val packetClass: Class<*>?

    init {
        var clazz: Class<*>? = null
        try {
            clazz = Class.forName("net.minecraft.network.protocol.game.PacketPlayInUseEntity")
        } catch (ignored: ClassNotFoundException) {
            // The second name is tried only when the first is missing, so whichever class the
            // server provides is used.
            try {
                clazz = Class.forName("net.minecraft.network.protocol.game.ServerboundInteractPacket")
            } catch (e: ClassNotFoundException) {
                Bukkit.getLogger().warning("[HologramListener] Não foi possível encontrar a classe do pacote de interação!")
            }
        }
        packetClass = clazz
    }

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val player = event.player

        // The isOnline check skips injection when the player left before the task ran.
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {
            if (player.isOnline) {
                injectPlayer(player)
            }
        })
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        val player = event.player
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {
            removePlayer(player)
        })
    }

    /**
     * Follows a chain of lookups: the player handle, then the connection found among its public
     * fields by type simple name, then the network manager field searched through the connection's
     * class and superclasses, then the first declared field typed as a Netty Channel. Any missing
     * link returns null, and any reflection exception prints a stack trace and returns null.
     */
    private fun getChannel(player: Player): Channel? {
        try {
            val craftPlayer: Any = player
            val getHandleMethod = craftPlayer.javaClass.getMethod("getHandle")
            val serverPlayer = getHandleMethod.invoke(craftPlayer)

            val connectionField: Field? = serverPlayer.javaClass.fields
                .firstOrNull { f -> f.type.getSimpleName() == "PlayerConnection" || f.type.getSimpleName() == "ServerGamePacketListenerImpl" }

            if (connectionField == null) return null
            val connection = connectionField.get(serverPlayer)

            val networkManagerField: Field? = generateSequence<Class<*>>(connection.javaClass) { it.superclass }
                .flatMap { it.declaredFields.asSequence() }
                .firstOrNull { f -> f.type.getSimpleName() == "NetworkManager" || f.type.getSimpleName() == "Connection" }

            if (networkManagerField == null) return null
            networkManagerField.setAccessible(true)
            val networkManager = networkManagerField.get(connection)

            // Procura o campo cujo tipo é um Channel do Netty
            val channelField = networkManager.javaClass.declaredFields
                .firstOrNull { f -> Channel::class.java.isAssignableFrom(f.type) }

            if (channelField == null) return null
            channelField.setAccessible(true)
            return channelField.get(networkManager) as Channel
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Lê o Entity ID do pacote via reflection, tentando nomes de campo conhecidos e depois o primeiro campo int.
     */
    private fun getEntityId(packet: Any): Int? {
        val clazz = packet.javaClass
        try {
            val field = clazz.getDeclaredField("a")
            field.isAccessible = true
            return field.getInt(packet)
        } catch (ignored: NoSuchFieldException) {
        }

        try {
            val field = clazz.getDeclaredField("entityId")
            field.isAccessible = true
            return field.getInt(packet)
        } catch (ignored: NoSuchFieldException) {
        }

        // The fallback takes the first declared int field in declaration order, whatever it holds.
        // Only NoSuchFieldException is caught above, so other reflection errors reach the try in
        // channelRead.
        for (field in clazz.declaredFields) {
            if (field.type.getName() == "int") {
                field.isAccessible = true
                return field.getInt(packet)
            }
        }

        return null
    }

    private fun injectPlayer(player: Player) {
        val channel = getChannel(player) ?: return
        val pipeline = channel.pipeline()

        // Removing a handler with the same name first lets a repeated injection succeed, since
        // Netty rejects a duplicate name in addBefore.
        if (pipeline.get("hologram_injector") != null) {
            pipeline.remove("hologram_injector")
        }

        val handler: ChannelDuplexHandler = object : ChannelDuplexHandler() {
            // Runs on the Netty event loop, not the server thread, so the action is scheduled with
            // runTask instead of being called here.
            public override fun channelRead(ctx: ChannelHandlerContext, packet: Any) {
                if (packetClass != null && packetClass.isInstance(packet)) {
                    try {
                        val entityId: Int? = getEntityId(packet)
                        if (entityId != null) {
                            val hologram: Hologram? = Hologram.getByEntityId(entityId)
                            if (hologram != null) {
                                val action = hologram.clickAction

                                if (action != null) {
                                    // The action is read again inside the task, so it uses
                                    // whatever clickAction holds at that moment and does nothing
                                    // if it was cleared. For example, a packet for entity id 42
                                    // whose hologram has an action schedules one task that calls
                                    // it with this player.
                                    Bukkit.getScheduler().runTask(Main.instance, Runnable {
                                        hologram.clickAction?.accept(player)
                                    })
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Reached in every case, including after a caught exception, so the packet always
                // continues down the pipeline.
                super.channelRead(ctx, packet)
            }
        }

        // Placing the handler before "packet_handler" lets it see inbound packets before the
        // server's own handler does.
        pipeline.addBefore("packet_handler", "hologram_injector", handler)
    }

    private fun removePlayer(player: Player) {
        try {
            // Pipeline removal is submitted to the channel's own event loop, so it runs on the
            // thread that processes this channel. Any exception while finding the channel is
            // swallowed.
            val channel = getChannel(player) ?: return
            // Remoção feita no event loop do canal
            channel.eventLoop().submit(Runnable {
                if (channel.pipeline().get("hologram_injector") != null) {
                    channel.pipeline().remove("hologram_injector")
                }
            })
        } catch (ignored: Exception) {
        }
    }
}
