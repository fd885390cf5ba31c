/*
 * Tracks which level rewards each player has already redeemed and grants rewards by running their
 * console command. Reward definitions are kept in memory by level. Each player's collected levels
 * are kept in a per-UUID set that is filled on join or first use and dropped on quit. Each change
 * to that set is serialized into pendingSaves and written by an asynchronous task. Reads check
 * pendingSaves under the same lock first, so a quick rejoin still sees unwritten data.
 */
package org.telreria.core.level

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.telreria.core.Main
import org.telreria.core.commons.Logger
import org.telreria.core.commons.database.models.LevelRewardsCollected
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsCollectedTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsTable
import org.telreria.core.commons.level.ListUtils
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.utils.MessageBuilder

object LevelRewardsManager : Listener {

    private fun getPlugin(): Main = Main.instance

    // Nível -> LevelRewards
    private val rewards = ConcurrentHashMap<Int, LevelRewards>()
    // UUID -> Set(Int) (Coletados)
    private val collectedCache = ConcurrentHashMap<UUID, MutableSet<Int>>()
    // UUID -> coletados ainda não gravados (a última versão, gravada uma de cada vez)
    private val pendingSaves = ConcurrentHashMap<UUID, String>()

    fun init() {
        Bukkit.getPluginManager().registerEvents(this, getPlugin())
        loadLevelRewards()
        loadOnlinePlayersCache()
    }

    fun loadLevelRewards() {
        // Clearing first means a failed query leaves no rewards to claim; null levels are stored
        // under 0 and a later row with the same level wins.
        rewards.clear()
        try {
            val allRewardsData = LevelRewardsTable.findAll()
            for (reward in allRewardsData) {
                val level = reward.level?.toInt() ?: 0
                val name = reward.name ?: "Recompensa Nível $level"
                val command = reward.command ?: ""
                rewards[level] = LevelRewards(level, name, command)
            }
        } catch (e: Exception) {
            Logger.error("Falha ao carregar recompensas de nível: ${e.message}")
            return
        }
        Logger.info("Carregadas ${rewards.size} recompensas de nível")
    }

    private fun loadOnlinePlayersCache() {
        for (player in Bukkit.getOnlinePlayers()) {
            loadPlayerCache(player.uniqueId)
        }
    }

    fun loadPlayerCache(uuid: UUID) {
        // putIfAbsent keeps a set already placed by getCollecteds, though the database is still
        // read.
        collectedCache.putIfAbsent(uuid, loadCollectedFromDatabase(uuid).toMutableSet())
    }

    private fun loadCollectedFromDatabase(uuid: UUID): List<Int> {
        try {
            // The lock orders this read against the write task; the return inside let leaves the
            // whole method with the unwritten string.
            val userData = synchronized(pendingSaves) {
                pendingSaves[uuid]?.let { return ListUtils.stringToList(it) }
                LevelRewardsCollectedTable.get("uuid", uuid.toString())
            } ?: return emptyList()
            return ListUtils.stringToList(userData.collected ?: return emptyList())
        } catch (e: Exception) {
            getPlugin().logger.warning("Erro ao carregar coletados de $uuid: ${e.message}")
            return emptyList()
        }
    }

    private fun saveCollectedToDatabase(uuid: UUID, collected: Set<Int>) {
        // The string is built from the set as it is now, so later edits need their own save.
        pendingSaves[uuid] = ListUtils.listToString(collected.toList())
        Bukkit.getScheduler().runTaskAsynchronously(getPlugin()) { -> synchronized(pendingSaves) {
            val listString = pendingSaves.remove(uuid) ?: return@runTaskAsynchronously
            try {
                // A player without a row gets a fresh one created and filled here.
                var userData: LevelRewardsCollected? = LevelRewardsCollectedTable.getWithoutCache("uuid", uuid.toString())
                if (userData == null) {
                    userData = LevelRewardsCollectedTable.create()
                    userData.uuid = uuid.toString()
                }
                userData.collected = listString
                userData.save()
            } catch (e: Exception) {
                getPlugin().logger.warning("Erro ao salvar coletados de $uuid: ${e.message}")
            }
        } }
    }

    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        val uuid = event.player.uniqueId
        Bukkit.getScheduler().runTaskAsynchronously(getPlugin()) { ->
            if (!collectedCache.containsKey(uuid)) {
                loadPlayerCache(uuid)
            }
        }
    }

    @EventHandler
    fun onPlayerQuit(event: PlayerQuitEvent) {
        val uuid = event.player.uniqueId
        collectedCache.remove(uuid)?.let { collected ->
            saveCollectedToDatabase(uuid, collected)
        }
    }

    fun getReward(level: Int): LevelRewards? = rewards[level]

    fun getAllRewardsWithEmpty(): Map<Int, LevelRewards?> {
        // With rewards at levels 3 and 5 this maps 1 to 5, with 1, 2 and 4 mapped to null; no
        // rewards, or only level 0, gives an empty map.
        val maxLevel = rewards.keys.maxOrNull() ?: 0
        return (1..maxLevel).associateWith { rewards[it] }
    }

    private fun getCollecteds(player: Player): MutableSet<Int> {
        return collectedCache.getOrPut(player.uniqueId) {
            loadCollectedFromDatabase(player.uniqueId).toMutableSet()
        }
    }

    fun hasClaimed(player: Player, level: Int): Boolean = getCollecteds(player).contains(level)

    fun canClaim(player: Player, level: Int): Boolean {
        val userLevel = Profile.get(player.uniqueId).experience().level
        return userLevel >= level && !hasClaimed(player, level)
    }

    fun claimReward(player: Player, level: Int) {
        val reward = getReward(level) ?: return
        // A missing reward or failed check returns silently, with no message to the player.
        if (!canClaim(player, level)) return

        if (reward.command.isNotBlank()) {
            // Runs as the console with each {player} replaced, before the level is recorded as
            // collected.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), reward.command.replace("{player}", player.name))
        }

        val collected = getCollecteds(player)
        collected.add(level)
        saveCollectedToDatabase(player.uniqueId, collected)

        MessageBuilder.create("§aVocê resgatou a recompensa ${reward.name} §ado nível ${LevelManager.getFormattedLevel(level)}§a!").send(player)
    }

    fun addToCache(player: Player, level: Int) {
        val collected = getCollecteds(player)
        // Writes only when the set changed, so re-adding a collected level saves nothing.
        if (collected.add(level)) {
            saveCollectedToDatabase(player.uniqueId, collected)
        }
    }

    fun removeFromCache(player: Player, level: Int) {
        val collected = getCollecteds(player)
        if (collected.remove(level)) {
            saveCollectedToDatabase(player.uniqueId, collected)
        }
    }

    fun clearCache(player: Player) {
        // The empty save replaces any pending string, so older unwritten levels are not written
        // afterwards.
        collectedCache[player.uniqueId] = mutableSetOf()
        saveCollectedToDatabase(player.uniqueId, emptySet())
    }
}
