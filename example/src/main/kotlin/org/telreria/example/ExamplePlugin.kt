/*
 * Sets up a lobby on the core API: start registers the jogar hotbar action type, and enable
 * registers the join listener and places a global hologram and a clickable villager NPC near the
 * spawn of the world named world. Each join applies the five-button hotbar to the player's profile
 * a second later.
 */
package org.telreria.example

import java.util.function.Consumer
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.profile.Profile
import org.telreria.core.holograms.Hologram
import org.telreria.core.menus.ServersMenu
import org.telreria.core.menus.playMenu.PlayMenu
import org.telreria.core.npc.NPC
import org.telreria.core.npc.NPCType
import org.telreria.core.player.hotbar.Hotbar
import org.telreria.core.player.hotbar.HotbarAction
import org.telreria.core.player.hotbar.HotbarActionType
import org.telreria.core.player.hotbar.HotbarButton
import org.telreria.core.plugins.Plugin

/** Exemplo de plugin do lobby que usa a API do core: hotbar, holograma e NPC. */
class ExamplePlugin : Plugin(), Listener {

    /**
     * Each button takes its slot first; jogar>SW_SOLO pairs the type registered in start with
     * SW_SOLO, which execute reads as a GameMode name.
     */
    private val hotbar = Hotbar("lobby").apply {
        buttons += HotbarButton(0, HotbarAction("core>profile"), "PLAYER_HEAD : 1 : nome>&aMeu Perfil : %perfil%")
        buttons += HotbarButton(1, HotbarAction("core>minigames"), "COMPASS : 1 : nome>&aModos de Jogo")
        buttons += HotbarButton(2, HotbarAction("core>shop:skywars"), "EMERALD : 1 : nome>&aLoja do Sky Wars")
        buttons += HotbarButton(4, HotbarAction("jogar>SW_SOLO"), "BOW : 1 : nome>&aJogar Sky Wars")
        buttons += HotbarButton(8, HotbarAction("core>visibilidade"), "{playersturnicon} : 1 : nome>&fJogadores: {playersturnmessage}")
    }

    override fun start() {
        // antes da hotbar: cada HotbarAction procura o seu tipo ao ser criada
        HotbarActionType.addActionType("jogar", object : HotbarActionType() {
            override fun execute(profile: Profile, action: String) {
                // valueOf throws IllegalArgumentException for a name that is not a GameMode
                // constant.
                GameMode.valueOf(action).let { PlayMenu(profile, it.game, it) }
            }
        })
    }

    override fun load() {}
    override fun disable() {}

    override fun enable() {
        server.pluginManager.registerEvents(this, this)
        // The !! makes enable fail with a NullPointerException if no world of that name is loaded.
        val spawn = server.getWorld("world")!!.spawnLocation
        // clone keeps spawn itself unchanged, since Location.add changes the location it is called
        // on.
        Hologram(spawn.clone().add(0.0, 2.5, 4.0)).apply { isGlobal = true }.addLines(listOf("§b§lTELRERIA", "§7Bem-vindo ao lobby!"))
        NPC(spawn.clone().add(3.0, 0.0, 0.0), NPCType.VILLAGER, "Guia", isGlobal = true,
            clickAction = Consumer { ServersMenu(Profile.get(it.uniqueId)) })
    }

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        // o core carrega o perfil de forma assíncrona na entrada
        val player = event.player
        // 20 ticks is one second at the normal tick rate; isOnline skips players who left before
        // the task ran.
        server.scheduler.runTaskLater(this, Runnable { if (player.isOnline) hotbar.apply(Profile.get(player.uniqueId)) }, 20L)
    }
}
