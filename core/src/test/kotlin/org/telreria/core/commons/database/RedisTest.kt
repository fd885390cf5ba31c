/*
 * Exercises the Redis helpers against the test server started by TestServers. A server status
 * record is written field by field through ServerStatusTable, then read back by id, in the full
 * list and by a field lookup. RedisUtils pub/sub is checked against a second, raw Jedis subscriber
 * that plays another server. Messages travel as a sender prefix, a '|' and JSON, and the test
 * expects the sender's own messages and unparsable payloads to be dropped by the RedisUtils
 * listener.
 */
package org.telreria.core.commons.database

import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.database.redis.RedisUtils
import org.telreria.core.commons.database.tables.redis.ServerStatusTable
import redis.clients.jedis.JedisPubSub

class RedisTest {

    @Test
    fun `a server status hash is read back by id and in the lists, joinable until full`() {
        TestServers.start()
        val id = UUID.randomUUID().toString()
        // The later get(id) must see these values without any save call, so each setter is
        // expected to store its field directly.
        ServerStatusTable.get(id).apply { map = id; gameStatus = "AGUARDANDO"; online = 3; maxPlayers = 8; mode = "SOLO" }
        val status = ServerStatusTable.get(id)
        assertEquals(listOf(id, 3, 8, "SOLO"), listOf(status.map, status.online, status.maxPlayers, status.mode))
        assertTrue(status.canJoin())
        status.online = 8
        assertFalse(status.canJoin())
        assertTrue(ServerStatusTable.getAll().any { it.id == id })
        assertEquals(listOf(id), ServerStatusTable.getAll("map", id).map { it.id })
        // Setting a field to null is expected to remove it, so a reread yields null; after delete
        // every field reads as null.
        status.mode = null
        assertNull(ServerStatusTable.get(id).mode)
        ServerStatusTable.delete(id)
        assertNull(ServerStatusTable.get(id).map)
    }

    data class Firework(val player: String, val vip: String)

    @Test
    fun `a publish reaches the other servers and is skipped by the one that sent it, a malformed one by those that read it`() {
        TestServers.start()
        val channel = "teste-${UUID.randomUUID()}"
        val pool = DatabaseInstances.getRedisPool("redis_principal")
        val here = LinkedBlockingQueue<Firework>()
        val otherServer = LinkedBlockingQueue<String>()
        RedisUtils.subscribe<Firework>("redis_principal", channel) { here += it }
        thread(isDaemon = true) {
            pool.resource.use { it.subscribe(object : JedisPubSub() { override fun onMessage(c: String, m: String) { otherServer += m } }, channel) }
        }
        /**
         * Waits until both the RedisUtils subscriber and the raw thread are registered, because
         * Redis pub/sub keeps no backlog and an earlier publish would be lost.
         */
        while (pool.resource.use { it.pubsubNumSub(channel)[channel] } != 2L) Thread.sleep(20)

        RedisUtils.publish("redis_principal", channel, Firework("Ana", "vip"))
        /**
         * A truncated JSON payload from a foreign sender; the RedisUtils listener has to skip it
         * and still deliver the next message.
         */
        pool.resource.use { it.publish(channel, "outro-servidor|{\"player\":") }
        pool.resource.use { it.publish(channel, "outro-servidor|{\"player\":\"Bia\",\"vip\":\"mvp\"}") }
        /**
         * The raw subscriber gets the RedisUtils publish with executionId as prefix. The
         * RedisUtils listener must not get its own message, so the first item in its queue is the
         * foreign one.
         */
        assertEquals("${RedisUtils.executionId}|{\"player\":\"Ana\",\"vip\":\"vip\"}", otherServer.poll(5, SECONDS))
        assertEquals(Firework("Bia", "mvp"), here.poll(5, SECONDS))
    }
}
