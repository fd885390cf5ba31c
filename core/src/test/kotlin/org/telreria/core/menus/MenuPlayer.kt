/*
 * Test helper for one named player who joins through PluginServer.host and drives menus by chat,
 * hotbar and slot clicks. Kotlin runs the init block and property initializers in declaration
 * order. So the VIP groups are set and the name's rows are deleted from five tables before the
 * player joins, and each run therefore starts from a fresh profile. After every action the helper
 * waits two ticks, so chained calls read the inventory the plugin has already updated. The
 * companion offers a polling helper, eventually, and a Redis subscriber that tests use to see what
 * the plugin publishes to the network.
 */
package org.telreria.core.menus

import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import me.mulinfrc.perms.api.EPermsProvider
import net.md_5.bungee.api.ChatColor
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import org.telreria.core.PluginServer
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.database.tables.mysql.MailRewardsTable
import org.telreria.core.commons.database.tables.mysql.ProfileTable
import org.telreria.core.commons.database.tables.mysql.games.BedWarsTable
import org.telreria.core.commons.database.tables.mysql.games.SkyWarsTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsCollectedTable
import org.telreria.core.commons.profile.Profile
import org.telreria.core.player.hotbar.Hotbar
import org.telreria.core.player.hotbar.HotbarAction
import org.telreria.core.player.hotbar.HotbarButton
import org.telreria.stubs.Host
import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPubSub

/** A stand-in player who joins, opens menus the way the plugin does and clicks them by slot. */
class MenuPlayer(val name: String) {
    val host = PluginServer.host
    init {
        // the network's VIP tiers with their prefixes
        for ((group, weight, prefix) in listOf(Triple("vip", 10L, "&a[VIP] "), Triple("mvp", 20L, "&6[MVP] "), Triple("mvpp", 30L, "&b[MVP+] ")))
            EPermsProvider.getProvider().setGroup(group, weight, prefix)
        // a new player each run
        for (table in listOf(ProfileTable, BedWarsTable, SkyWarsTable, MailRewardsTable, LevelRewardsCollectedTable)) table.delete("uuid", Host.playerId(name).toString())
    }
    val player = host.join(name)
    /**
     * Polls the profile cache until it holds this player's UUID with the expected nickname,
     * failing after about 5 s.
     */
    val profile: Profile = eventually { Profile.profileCache[player.uniqueId]?.takeIf { it.nickname == name } }

    val title: String get() = player.openInventory.title
    operator fun get(slot: Int): ItemStack? = player.openInventory.topInventory.getItem(slot)
    /** Name and lore of the item in the slot, without colours. */
    fun text(slot: Int): String = get(slot)?.itemMeta?.let { m -> strip(m.displayName + "\n" + m.lore.orEmpty().joinToString("\n")) } ?: ""
    /**
     * Lists only the occupied slots of the top inventory, which is the open menu.
     */
    fun slots(): List<Int> = (0 until player.openInventory.topInventory.size).filter { get(it) != null }
    fun tag(slot: Int, key: String): String? = get(slot)?.nbt?.get(key) as String?
    val messages: List<String> get() = player.messages.map(::strip)
    /** The profile as saved in MySQL. */
    fun stored(): Profile = TestServers.awaitWrites().let { ProfileTable.getWithoutCache("uuid", player.uniqueId.toString())!! }

    /**
     * Returns this, so clicks chain; the two-tick wait lets the menu's response land before the
     * next read.
     */
    fun click(slot: Int, type: ClickType = ClickType.LEFT) = apply { host.click(name, slot, type); host.waitTicks(2) }
    fun command(line: String) = apply { host.chat(name, line); host.waitTicks(2) }

    /** The player right-clicks a hotbar item whose action is `core>value`. */
    fun hotbar(value: String) = apply {
        // Builds a one-button hotbar with a compass in slot 4 whose action is core>value; applying
        // it runs on the server thread, then holding slot 4 and right-clicking fires that action.
        val hotbar = Hotbar("menus").apply { buttons += HotbarButton(4, HotbarAction("core>$value"), "COMPASS : 1 : nome>&aMenu") }
        host.server.runSync { hotbar.apply(profile) }
        host.hold(name, 4)
        host.rightClick(name)
        host.waitTicks(2)
    }

    companion object {
        /**
         * & is turned into § before stripping, so both colour-code spellings are removed,
         * including any literal & in the text.
         */
        fun strip(s: String): String = ChatColor.stripColor(s.replace('&', '§'))

        fun <T : Any> eventually(get: () -> T?): T {
            // Tries up to 100 times, 50 ms apart (about 5 s), then once more before failing; a
            // null result means "not yet".
            repeat(100) { get()?.let { return it }; Thread.sleep(50) }
            return get() ?: throw AssertionError("not met within 5 s")
        }

        /** Messages another server of the network would receive on these Redis channels, as "channel message". */
        fun listen(vararg channels: String): LinkedBlockingQueue<String> {
            val got = LinkedBlockingQueue<String>()
            val ready = CountDownLatch(1)
            // subscribe blocks for the connection's lifetime, so it runs on its own daemon thread,
            // which does not keep the JVM alive.
            thread(isDaemon = true) {
                Jedis("127.0.0.1", TestServers.redisPort).use {
                    it.auth(TestServers.redisPassword)
                    it.subscribe(object : JedisPubSub() {
                        override fun onSubscribe(channel: String, count: Int) = ready.countDown()
                        override fun onMessage(channel: String, message: String) { got += "$channel $message" }
                    }, *channels)
                }
            }
            // Returns once a subscription is confirmed or after 5 s; the latch opens on the first
            // confirmation, and anything published before subscribing is not received.
            ready.await(5, SECONDS)
            return got
        }
    }
}
