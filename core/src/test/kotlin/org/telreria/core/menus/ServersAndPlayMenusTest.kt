/*
 * Imitates other servers of the network by writing status records into the Redis
 * ServerStatusTable. With those records it checks the minigames menu, which counts players per
 * game and sends the player to a game lobby. It also checks PlayMenu, which counts a mode's
 * players and joins the game with the most free places or a chosen map. A local LocalGameJoinEvent
 * listener decides whether a join stays on this server or is published on a Redis game-join
 * channel. clean() runs at the start of each test and after each one, deleting every bedwars and
 * skywars record.
 */
package org.telreria.core.menus

import java.util.concurrent.TimeUnit.SECONDS
import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.database.tables.redis.ServerStatusTable
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.menus.MenuPlayer.Companion.listen
import org.telreria.core.menus.playMenu.PlayMenu
import org.telreria.core.player.game.LocalGameJoinEvent

class ServersAndPlayMenusTest {

    private fun status(id: String, game: String, mode: String, map: String, state: String, online: Int, max: Int, age: Long = 0) {
        ServerStatusTable.get(id).apply {
            this.game = game; this.mode = mode; this.map = map; bgName = id; gameStatus = state; this.online = online; maxPlayers = max
            // lastUpdate is milliseconds written as a string; age backdates it so the record looks
            // old.
            lastUpdate = "${System.currentTimeMillis() - age}"
        }
    }

    @AfterEach
    fun clean() = listOf("bedwars", "skywars").forEach { game -> ServerStatusTable.getAll("game", game).forEach { ServerStatusTable.delete(it.id) } }

    @Test
    fun `the servers menu counts each game's players from Redis and takes the player to its lobby, the store item gives the link`() {
        val p = MenuPlayer("MnServidores")
        clean()
        status("i7-bw1", "bedwars", "SOLO", "Praia", "AGUARDANDO", 3, 8)
        status("i7-bw2", "bedwars", "DUO", "Praia", "JOGANDO", 6, 16)
        p.hotbar("minigames")
        assertEquals("Modos de Jogo", p.title)
        assertEquals(listOf(Material.LIGHT_BLUE_BED, Material.GRASS_BLOCK) + List(8) { Material.GRAY_DYE },
            listOf(12, 13, 14, 15, 16, 21, 22, 23, 24, 25).map { p[it]?.type })
        // "9 jogando agora" is 3 + 6, the online counts of both Bed Wars records whatever their
        // state.
        assertTrue(p.text(12).startsWith("Bed Wars\n▎ Combate\ndesc") && p.text(12).endsWith("Clique para conectar.\n9 jogando agora."), p.text(12))
        assertEquals("BedWars", p.tag(12, "type_lobby"))
        p.click(12)
        assertEquals("BedWars", p.player.world.name)
        p.hotbar("minigames").click(12).click(10)
        assertEquals("Lobby", p.player.world.name)
        p.hotbar("minigames").click(10).click(19)
        assertEquals(listOf("Conectando...", "Você já está neste servidor.", "Conectando...", "Você já está neste servidor."), p.messages.take(4))
        assertTrue("Acesse nossa loja clicando AQUI ou através de loja.rede.example" in p.messages.last())
    }

    @Test
    fun `the play menu counts a mode's players and joins the game with most room or a chosen map through the network`() {
        val p = MenuPlayer("MnJogar")
        clean()
        status("i7-sw1", "skywars", "SOLO", "Ilhas", "AGUARDANDO", 2, 12)
        status("i7-sw2", "skywars", "SOLO", "Nuvens", "AGUARDANDO", 5, 16)
        status("i7-sw3", "skywars", "SOLO", "Ilhas", "AGUARDANDO", 12, 12)
        status("i7-sw4", "skywars", "SOLO", "Ilhas", "JOGANDO", 8, 12)
        // This record is 120 s old; later it is expected to have lost its map.
        status("i7-sw5", "skywars", "SOLO", "Velho", "AGUARDANDO", 1, 99, age = 120_000)
        status("i7-sw6", "skywars", "DUO", "Ilhas", "AGUARDANDO", 1, 24)
        val joins = listen("game-join:i7-sw1", "game-join:i7-sw2")
        var taken = false
        val events = mutableListOf<String>()
        p.host.server.pluginManager.registerEvents(object : Listener {
            @EventHandler
            fun onJoin(e: LocalGameJoinEvent) { events += e.gameUid; e.isRecepted = taken }
        }, p.host.plugin)
        fun play(mode: GameMode) = p.apply { host.server.runSync { PlayMenu(profile, GameList.SKYWARS, mode) }; host.waitTicks(1) }

        play(GameMode.SW_SOLO)
        assertEquals("Jogar Sky Wars - Solo", p.title)
        assertEquals("Jogar Sky Wars Solo\nEm espera: 8\nJogando: 20\n \nClique para jogar!", p.text(12))
        p.click(12)
        // Full (sw3), running (sw4), old (sw5) and duo (sw6) records are passed over; sw2 has 11
        // free places against sw1's 10, so it wins.
        assertEquals(listOf("i7-sw2"), events)
        // A received item is "channel message"; cutting at '|' and then at the last space leaves
        // the channel name.
        assertEquals("game-join:i7-sw2", joins.poll(5, SECONDS)!!.substringBefore('|').substringBeforeLast(' '))
        assertNull(ServerStatusTable.get("i7-sw5").map)
        play(GameMode.SW_SOLO).click(14)
        assertEquals("Sky Wars Solo - Selecionar Mapa", p.title)
        // Each map counts open rooms: on Ilhas only sw1 qualifies, since sw3 is full and sw4 is
        // running, and on Nuvens only sw2.
        assertEquals(listOf("Ilhas\nILHAS\n \nSalas disponíveis: 1", "Nuvens\nNUVENS\n \nSalas disponíveis: 1"), listOf(10, 11).map { p.text(it).substringBefore("\nVezes") })
        p.click(10)
        // A chosen map goes to its room, with a message ending in the player's UUID and the game
        // id.
        assertTrue(joins.poll(5, SECONDS)!!.endsWith("|${p.player.uniqueId}_i7-sw1"))
        // From here the listener accepts joins locally, so the third join fires the event but
        // publishes nothing and adds no server move.
        taken = true
        play(GameMode.SW_SOLO).click(14).click(11)
        assertEquals(listOf("i7-sw2", "i7-sw1", "i7-sw2"), events)
        assertNull(joins.poll(1, SECONDS))
        assertEquals(listOf("i7-sw2", "i7-sw1"), p.player.serverMoves)
        assertEquals("Jogar Sky Wars - Solo", p.click(49).title)

        // No duel records exist, so joining fails with a message and the map selection shows a
        // barrier.
        play(GameMode.SW_DUEL1V1).click(12)
        assertEquals("Nenhum jogo disponível para Sky Wars Duelo (1v1).", p.messages.last())
        assertEquals(Material.BARRIER, p.click(14)[22]?.type)
    }
}
