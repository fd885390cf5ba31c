/*
 * Handles NPC visibility and clicks per player. On join and on world change, it spawns every
 * global NPC in the player's current world and hides it from the tab list after a delay; on quit,
 * it drops the player from each NPC's viewer cache. Clicks are caught by a Netty handler injected
 * into the player's connection, which recognises interaction packets by class simple name, reads
 * the entity id reflectively and matches it against each active NPC's clickable ids. A per-player
 * 250 ms cooldown, kept in a concurrent map shared between Netty threads and the quit task, limits
 * click handling, and matching actions run on the server thread.
 */
package org.telreria.core.listeners.entity

import io.netty.channel.Channel
import io.netty.channel.ChannelDuplexHandler
import io.netty.channel.ChannelHandlerContext
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.telreria.core.Main
import org.telreria.core.npc.interfaces.NPCManager
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Listener responsável por interceptar cliques, gerenciar injeção Netty e sumir com HUD na TAB.
 */
class NPCListener : Listener {

    // Último clique de cada jogador, usado como cooldown
    private val clickCooldown = ConcurrentHashMap<UUID, Long>()

    /**
     * Spawning waits 20 ticks after the join, and tab hiding waits another 40 ticks after each
     * spawn, so tab removal happens about 60 ticks after joining.
     */
    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val player: Player = event.player

        // 1. Injeção Netty feita de forma assíncrona
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {
            if (player.isOnline) {
                injectPlayer(player)
            }
        })

        // 2. Spawna os NPCs na Main Thread com atraso de 1 segundo (20L)
        Bukkit.getScheduler().runTaskLater(Main.instance, Runnable {
            // Skips spawning entirely if the player left during the delay; each nested hide task
            // checks again on its own.
            if (!player.isOnline) return@Runnable

            // Non-global NPCs and NPCs in other worlds are skipped here.
            NPCManager.activeNPCs.stream()
                .filter { it.isGlobal && it.getLocation().world == player.world }
                .forEach { npc ->
                    npc.spawn(player)

                    // Esconde o NPC da TAB após 2 segundos (40L)
                    Bukkit.getScheduler().runTaskLater(Main.instance, Runnable {
                        if (player.isOnline) {
                            npc.hideFromTab(player)
                        }
                    }, 40L)
                }
        }, 20L)
    }

    @EventHandler
    fun onChangedWorld(event: PlayerChangedWorldEvent) {
        val player = event.player

        NPCManager.activeNPCs.stream()
            .filter { it.isGlobal }
            .forEach { npc ->
                if (npc.getLocation().world == player.world) {
                    npc.spawn(player)

                    Bukkit.getScheduler().runTaskLater(Main.instance, Runnable {
                        if (player.isOnline) {
                            npc.hideFromTab(player)
                        }
                    }, 40L)
                } else if (npc.getLocation().world == event.from) {
                    // NPCs that are in neither the new world nor the world just left are not
                    // touched, and non-global NPCs are skipped in both branches.
                    npc.despawn(player)
                }
            }
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        val player: Player = event.player
        val uuid: UUID = player.uniqueId
        // Channel cleanup and cooldown removal run off the main thread, while the viewer cache is
        // cleared synchronously below, during the quit event itself.
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {
            removePlayer(player)
            clickCooldown.remove(uuid) // Limpa o cooldown ao sair
        })

        // >>> LIMPEZA DO CACHE TAB <<<
        NPCManager.activeNPCs.forEach { it.clearViewerCache(player) }
    }

    /**
     * Casts straight to CraftPlayer and reads connection directly. A failed cast or reflection
     * error is caught and printed and gives null, as does a network manager with no Channel field.
     */
    private fun getChannel(player: Player?): Channel? {
        try {
            val craftPlayer = player as CraftPlayer
            val serverPlayer = craftPlayer.getHandle()
            val connection = serverPlayer.connection

            // Procura o campo da conexão de rede subindo pela hierarquia de classes
            var networkManager: Any? = null
            var currentClass: Class<*>? = connection.javaClass
            // Stops at Object, so every class level of the connection is searched. The inner break
            // keeps the first field typed NetworkManager or Connection, and the outer break stops
            // the climb.
            while (currentClass != null && currentClass != Any::class.java) {
                for (f in currentClass.getDeclaredFields()) {
                    if (f.type.getSimpleName() == "NetworkManager" || f.type.getSimpleName() == "Connection") {
                        f.setAccessible(true)
                        networkManager = f.get(connection)
                        break
                    }
                }
                if (networkManager != null) break
                currentClass = currentClass.getSuperclass()
            }
            if (networkManager == null) return null

            // Procura o campo cujo tipo é um Channel do Netty
            for (f in networkManager.javaClass.getDeclaredFields()) {
                if (io.netty.channel.Channel::class.java.isAssignableFrom(f.type)) {
                    f.setAccessible(true)
                    return f.get(networkManager) as io.netty.channel.Channel
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Pega o ID da Entity de forma segura via reflection (método -> campos).
     */
    private fun getEntityId(packet: Any): Int? {
        // Public methods are checked first, then declared fields, and the first match wins. A
        // failure in either step falls through to the next, and null means nothing matched.
        try {
            // 1. Tenta por Método (Primeiro 'getEntityId' ou 'a')
            val method: Method? = packet.javaClass.getMethods()
                .firstOrNull { m -> (m.getName() == "getEntityId" || m.getName() == "a") && m.getReturnType() == Int::class.javaPrimitiveType && m.getParameterCount() == 0 }
            if (method != null) {
                return method.invoke(packet) as Int
            }
        } catch (ignored: Exception) {
        }

        // 2. Tenta por campos int com nomes conhecidos
        val fields = arrayOf<String>("entityId", "a", "c", "id")
        // Names are tried in this order, and a field present but not of type int is skipped; for
        // example, a long field named entityId falls through to a, then c, then id.
        for (fName in fields) {
            try {
                val field: Field = packet.javaClass.getDeclaredField(fName)
                field.setAccessible(true)
                if (field.type == Int::class.javaPrimitiveType) {
                    return field.getInt(packet)
                }
            } catch (ignored: Exception) {
            }
        }

        return null
    }

    private fun injectPlayer(player: Player) {
        val channel = getChannel(player)
        if (channel == null) return
        val pipeline = channel.pipeline()
        if (pipeline.get("npc_injector") != null) pipeline.remove("npc_injector")

        val handler: ChannelDuplexHandler = object : ChannelDuplexHandler() {
            public override fun channelRead(ctx: ChannelHandlerContext, packet: Any) {
                val packetName = packet.javaClass.getSimpleName()

                // Matching by simple name covers both packet class names without resolving either
                // class.
                if (packetName.equals("PacketPlayInUseEntity") || packetName.equals("ServerboundInteractPacket")) {
                    try {
                        val entityId = getEntityId(packet)
                        if (entityId != null) {
                            // Example: with a last click at 1000 ms, a packet at 1200 ms gives
                            // 200, which is not above 250, so it is ignored; one at 1300 ms
                            // passes. A player with no entry uses 0, so the first click passes.
                            val now = System.currentTimeMillis()
                            val lastClick: Long = clickCooldown.getOrDefault(player.uniqueId, 0L)

                            // Cooldown de 250ms por jogador
                            if (now - lastClick > 250L) {
                                // The timestamp is stored before the NPC lookup, so an interaction
                                // with any entity id, NPC or not, restarts this player's cooldown.
                                clickCooldown.put(player.uniqueId, now)

                                // The first NPC whose clickable ids contain the id gets the click;
                                // later NPCs sharing that id never receive it.
                                val npc = NPCManager.activeNPCs
                                    .firstOrNull { it.getClickableEntityIds().contains(entityId) }
                                if (npc != null) {
                                    val action = npc.getClickAction()
                                    if (action != null) {
                                        // Scheduled onto the server thread because this code runs
                                        // on a Netty thread, and the action is fetched again when
                                        // the task runs.
                                        Bukkit.getScheduler().runTask(Main.instance, Runnable {
                                            npc.getClickAction()?.accept(player)
                                        })
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Every packet is forwarded, so NPC clicks are observed rather than cancelled.
                super.channelRead(ctx, packet)
            }
        }

        // The distinct name "npc_injector" lets this handler sit beside other handlers added
        // before "packet_handler" and be found again for removal.
        pipeline.addBefore("packet_handler", "npc_injector", handler)
    }

    private fun removePlayer(player: Player) {
        try {
            val channel = getChannel(player) ?: return
            // Removal is queued on the channel's event loop, and the name check inside allows for
            // a handler that is already gone. Exceptions while locating the channel are ignored.
            channel.eventLoop().submit(Runnable {
                if (channel.pipeline().get("npc_injector") != null) channel.pipeline().remove("npc_injector")
            })
        } catch (ignored: Exception) {
        }
    }
}
