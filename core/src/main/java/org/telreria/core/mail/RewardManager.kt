/*
 * Tracks, per player, when each reward was last claimed, and uses those times to decide
 * eligibility, grant rewards and report the remaining cooldown. The times live in an in-memory
 * cache keyed by player UUID. The cache is filled from MailRewardsTable on first access and
 * dropped by unload. A claim updates the cached map, saves a copy as JSON on a Bukkit async task,
 * then runs the reward's console commands and messages the player. Reward definitions come from
 * Rewards, and a rewardId unknown there is never claimable.
 */
package org.telreria.core.mail

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.telreria.core.Main
import org.telreria.core.commons.database.tables.mysql.MailRewardsTable
import org.telreria.core.commons.utils.MessageBuilder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object RewardManager {

    private val gson = Gson()
    /**
     * Maps each player UUID to a map from reward id to last claim time in epoch milliseconds; a
     * missing id means the reward was never claimed.
     */
    private val cache = ConcurrentHashMap<UUID, ConcurrentHashMap<String, Long>>()

    private fun getData(uuid: UUID): ConcurrentHashMap<String, Long> {
        // computeIfAbsent hits the database only on a player's first lookup; later calls share the
        // same mutable map until unload removes it.
        return cache.computeIfAbsent(uuid) { load(it) }
    }

    fun load(uuid: UUID): ConcurrentHashMap<String, Long> {
        val data = MailRewardsTable.get("uuid", uuid.toString())
        val json = data?.collected

        val type = object : TypeToken<ConcurrentHashMap<String, Long>>() {}.type

        // A missing row, a null or blank column, or JSON that parses to null all give an empty
        // map, so the player counts as never having claimed anything.
        return if (json.isNullOrBlank()) ConcurrentHashMap()
        else gson.fromJson(json, type) ?: ConcurrentHashMap()
    }

    private fun saveAsync(uuid: UUID, data: Map<String, Long>) {
        // Serialization and the database lookup run off the main thread on the map passed in,
        // which claim supplies as a copy.
        Bukkit.getScheduler().runTaskAsynchronously(Main.instance, Runnable {
            val json = gson.toJson(data)
            // A player without a row gets a new one created with this UUID.
            val user = MailRewardsTable.get("uuid", uuid.toString())
                ?: MailRewardsTable.create().apply { this.uuid = uuid.toString() }

            user.collected = json
            user.saveAsync()
        })
    }

    fun canClaim(player: Player, rewardId: String): Boolean {
        val reward = Rewards.getReward(rewardId) ?: return false

        reward.permission?.let {
            if (!player.hasPermission(it)) return false
        }

        val data = getData(player.uniqueId)
        val last = data.getOrDefault(rewardId, 0L)
        val cooldown = TimeUnit.SECONDS.toMillis(reward.cooldownInSeconds)

        // Example: claimed at 1,000,000 ms with a 60 s cooldown (60,000 ms), the reward is
        // claimable again from 1,060,000 ms; with no record, last is 0 and the check passes.
        return System.currentTimeMillis() >= last + cooldown
    }

    fun hasBeenClaimedOnce(player: Player, rewardId: String): Boolean {
        val data = getData(player.uniqueId)
        val last = data.getOrDefault(rewardId, 0L)
        // Relies on 0 meaning no record, since claim stores the current time.
        return last > 0
    }

    fun claim(player: Player, rewardId: String) {
        val reward = Rewards.getReward(rewardId) ?: return

        // canClaim also checks permission and cooldown, so on failure nothing is saved or granted.
        if (!canClaim(player, rewardId)) return

        val uuid = player.uniqueId
        val data = getData(uuid)
        val now = System.currentTimeMillis()
        // The cache changes before the save finishes, so an immediate second claim already sees
        // this time.
        data[rewardId] = now

        saveAsync(uuid, HashMap(data))

        reward.commands.forEach {
            // Each command runs as console with every {player} replaced by the player's name.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), it.replace("{player}", player.name))
        }

        val typeName = when (reward.type) {
            RewardType.DAILY -> "diária"
            RewardType.WEEKLY -> "semanal"
            RewardType.MONTHLY -> "mensal"
        }

        MessageBuilder.create("§aVocê resgatou sua recompensa $typeName de ${reward.name}§a.").send(player)
    }

    fun getTimeUntilNext(player: Player, rewardId: String): String {
        val reward = Rewards.getReward(rewardId) ?: return "Inválido"
        val data = getData(player.uniqueId)
        val last = data.getOrDefault(rewardId, 0L)
        val cooldown = TimeUnit.SECONDS.toMillis(reward.cooldownInSeconds)
        val next = last + cooldown
        val timeLeft = next - System.currentTimeMillis()

        // A non-positive remainder, including for a never-claimed reward, reports as available.
        if (timeLeft <= 0) return "Disponível"

        val days = TimeUnit.MILLISECONDS.toDays(timeLeft)
        val hours = TimeUnit.MILLISECONDS.toHours(timeLeft) % 24
        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeLeft) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(timeLeft) % 60

        // Example: 90,061,000 ms left is 1d 1h 1m 1s, giving "1d 1h 1m"; zero parts are skipped,
        // and seconds are shown only when days and hours are both zero.
        val parts = mutableListOf<String>()
        if (days > 0) parts.add("${days}d")
        if (hours > 0) parts.add("${hours}h")
        if (minutes > 0) parts.add("${minutes}m")
        if (days == 0L && hours == 0L) parts.add("${seconds}s")

        return parts.joinToString(" ")
    }

    fun unload(uuid: UUID) {
        // Drops only the cached times; the next access reloads them from the database.
        cache.remove(uuid)
    }
}
