/*
 * Reads the game servers' status records from ServerStatusTable to count players and to route a
 * player to a joinable server. Both counting methods sum online counts, splitting joinable servers
 * (waiting) from the rest (in game). randomGame and enterByMapName share one flow: filter joinable
 * servers of the mode, pick the one with the highest maxPlayers, and fire LocalGameJoinEvent so
 * local listeners can take the join. If no listener takes it, they publish a game-join notice over
 * Redis and then transfer the player with Main.sendServer. getAllMaps returns the joinable records
 * for a mode.
 */
package org.telreria.core.player.game

import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.telreria.core.Main
import org.telreria.core.commons.database.redis.RedisUtils
import org.telreria.core.commons.database.tables.redis.ServerStatusTable
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.utils.MessageBuilder

object GameAPI {

    /**
     * A null online count counts as 0. For example, a joinable server with 3 online and a running
     * one with 8 give (3, 8).
     */
    fun getPlayerPlaying(game: GameList, gameMode: GameMode): Pair<Int, Int> {
        val games = ServerStatusTable
            .getAll("game", game.name.lowercase())

        val waiting = games
            .filter { it.canJoin() && it.mode == gameMode.id }
            .sumOf { it.online ?: 0 }


        val ingame = games
            .filter { !it.canJoin() && it.mode == gameMode.id }
            .sumOf { it.online ?: 0 }

        return Pair(waiting, ingame)
    }

    /**
     * Same split as above, but across every mode of the game.
     */
    fun getPlayerPlaying(game: GameList): Pair<Int, Int> {
        val games = ServerStatusTable
            .getAll("game", game.name.lowercase())

        val waiting = games
            .filter { it.canJoin() }
            .sumOf { it.online ?: 0 }


        val ingame = games
            .filter { !it.canJoin() }
            .sumOf { it.online ?: 0 }

        return Pair(waiting, ingame)
    }

    fun randomGame(player: Player, game: GameList, gameMode: GameMode) {
        // The highest maxPlayers wins, with the first one kept on ties, and a null maxPlayers
        // counts as 0.
        val server = ServerStatusTable
            .getAll("game", game.name.lowercase())
            .filter { it.canJoin() && it.mode == gameMode.id }
            // servers that have not reported within the last minute are removed
            .filter {
                // A null lastUpdate counts as 0, so such records are always deleted. At a time of
                // 1,000,000 ms, the cutoff is 940,000, so a record updated at 930,000 is deleted
                // while the search runs.
                if ((it.lastUpdate?.toLong() ?: 0L) < System.currentTimeMillis() - 60000) {
                    ServerStatusTable.delete(it.id)
                    false
                } else {
                    true
                }
            }
            .maxByOrNull { it.maxPlayers ?: 0 }
            ?: kotlin.run {
                MessageBuilder
                    .create("§cNenhum jogo disponível para ${game.displayName} ${gameMode.displayName}.")
                    .send(player)

                // This return leaves randomGame itself, since run is inline.
                return
            }

        val event = LocalGameJoinEvent(player, server.id)
        Bukkit.getPluginManager().callEvent(event)

        // When a listener sets isRecepted, the join is handled locally and nothing is published or
        // sent.
        if (event.isRecepted) return

        // The payload is "<uuid>_<serverId>" on a channel named after the target's bgName, and it
        // is sent before the transfer.
        RedisUtils.publish(
            "redis_principal",
            "game-join:${server.bgName}",
            "${player.uniqueId}_${server.id}"
        )

        // If bgName is null, `!!` throws here, after the notice was already published.
        Main.sendServer(player, server.bgName!!)
    }

    fun enterByMapName(player: Player, game: GameList, gameMode: GameMode, mapName: String) {
        // Unlike randomGame, there is no staleness filter and no deletion. The map must match the
        // name exactly.
        val server = ServerStatusTable
            .getAll("game", game.name.lowercase())
            .filter { it.canJoin() && it.map == mapName && it.mode == gameMode.id }
            .maxByOrNull { it.maxPlayers ?: 0 }
            ?: kotlin.run {
                MessageBuilder
                    .create("§cNenhum jogo disponível para ${game.displayName} ${gameMode.displayName} no mapa $mapName.")
                    .send(player)

                return
            }

        val event = LocalGameJoinEvent(player, server.id)
        Bukkit.getPluginManager().callEvent(event)

        if (event.isRecepted) return

        RedisUtils.publish(
            "redis_principal",
            "game-join:${server.bgName}",
            "${player.uniqueId}_${server.id}"
        )

        Main.sendServer(player, server.bgName!!)
    }

    /**
     * Returns one record per joinable server, so a map can appear more than once.
     */
    fun getAllMaps(game: GameList, gameMode: GameMode): List<ServerStatusTable> {
        return ServerStatusTable
            .getAll("game", game.name.lowercase())
            .filter { it.canJoin() && it.mode == gameMode.id }
    }

}
