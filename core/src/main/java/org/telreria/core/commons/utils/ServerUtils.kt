/*
 * Queries a game server's status over a raw TCP socket and caches the answer per host and port.
 * pingServer runs on the IO dispatcher and returns a cached ServerStatus if it is at most ten
 * seconds old. Otherwise it calls modernPing, turns any exception into an offline status and
 * caches that result too. modernPing sends a handshake and a status request, reads a
 * length-prefixed JSON reply for the player counts, then sends a timestamp packet and measures the
 * round trip from the echoed value. The private writers build packet bodies in memory, and
 * sendPacket puts the VarInt length in front of each one.
 */
package org.telreria.core.commons.utils

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object ServerUtils {

    private const val CACHE_TIME_MS = 10_000L

    /**
     * 2^21 - 1 = 2097151 is the largest value a three-byte VarInt can hold. A reply whose length
     * falls outside 1..this stops the ping before any buffer is sized from it.
     */
    private const val MAX_PACKET_LENGTH = (1 shl 21) - 1

    private val cache = ConcurrentHashMap<String, CachedStatus>()

    /**
     * Ping moderno Minecraft Server List Ping
     */
    suspend fun pingServer(
        ip: String,
        port: Int,
        timeout: Int = 1500
    ): ServerStatus = withContext(Dispatchers.IO) {

        val key = "$ip:$port"
        val now = System.currentTimeMillis()

        // An entry is reused while it is at most CACHE_TIME_MS old. For example, an entry cached
        // at t=1000 still answers a call at t=11000, while a call at t=11001 pings again.
        cache[key]?.let {
            if (now - it.timestamp <= CACHE_TIME_MS) {
                return@withContext it.status
            }
        }

        val status = try {
            modernPing(ip, port, timeout)
        } catch (e: Exception) {
            ServerStatus(false)
        }

        cache[key] = CachedStatus(status, now)

        return@withContext status
    }

    private fun modernPing(
        ip: String,
        port: Int,
        timeout: Int
    ): ServerStatus {
        Socket().use { socket ->

            socket.soTimeout = timeout
            // soTimeout limits each blocking read, and the connect timeout limits the TCP connect,
            // both using the same number of milliseconds.
            socket.connect(InetSocketAddress(ip, port), timeout)

            val input = DataInputStream(socket.getInputStream())
            val output = DataOutputStream(socket.getOutputStream())

            // --- HANDSHAKE
            val handshake = ByteArrayOutputStream()
            // The handshake body holds the packet id, the protocol number, the host string, the
            // port as two big-endian bytes and the next-state value. sendPacket adds the length in
            // front.
            writeVarInt(handshake, 0x00)
            writeVarInt(handshake, 758)
            writeString(handshake, ip)
            writeUShort(handshake, port)
            writeVarInt(handshake, 1)

            sendPacket(output, handshake.toByteArray())

            // --- STATUS REQUEST
            sendPacket(output, byteArrayOf(0x00))

            val packetLength = readVarInt(input) // length
            if (packetLength !in 1..MAX_PACKET_LENGTH) {
                throw IOException("Invalid packet length")
            }
            val packetId = readVarInt(input)

            if (packetId != 0x00) {
                throw IOException("Invalid status packet")
            }

            val jsonLen = readVarInt(input)
            // The JSON length may not exceed the whole packet length, so readFully never waits for
            // bytes beyond this frame.
            if (jsonLen < 0 || jsonLen > packetLength) {
                throw IOException("Invalid status length")
            }
            val json = ByteArray(jsonLen)
            input.readFully(json)

            val root = JSONObject(String(json, Charsets.UTF_8))
            val players = root.getJSONObject("players")

            // --- PING TIME
            val sent = System.currentTimeMillis()

            val pingPacket = ByteArrayOutputStream()
            writeVarInt(pingPacket, 0x01)
            writeLong(pingPacket, sent)

            sendPacket(output, pingPacket.toByteArray())

            // The length and id of the reply are read and discarded. Only the echoed long matters,
            // and subtracting it from the current time gives the round trip in milliseconds.
            readVarInt(input) // length
            readVarInt(input) // id
            val received = input.readLong()

            return ServerStatus(
                true,
                players.getInt("online"),
                players.getInt("max"),
                System.currentTimeMillis() - received
            )
        }
    }

    // =========================
    // Packet / IO helpers
    // =========================

    private fun sendPacket(out: DataOutputStream, data: ByteArray) {
        writeVarInt(out, data.size)
        out.write(data)
        out.flush()
    }

    /**
     * Each byte carries seven bits, lowest first, and its high bit is set when more bytes follow.
     * For example, 300 is written as 0xAC then 0x02. Because of ushr, a negative value takes five
     * bytes.
     */
    private fun writeVarInt(out: DataOutputStream, value: Int) {
        var v = value
        while (true) {
            if ((v and -0x80) == 0) {
                out.writeByte(v)
                return
            }
            out.writeByte((v and 0x7F) or 0x80)
            v = v ushr 7
        }
    }

    private fun readVarInt(input: DataInputStream): Int {
        var value = 0
        var shift = 0
        var byte: Int

        do {
            byte = input.readByte().toInt()
            value = value or ((byte and 0x7F) shl shift)
            shift += 7
            // At most five bytes are accepted: reading a sixth byte raises shift to 42, which
            // throws.
            if (shift > 35) throw IOException("VarInt too big")
        } while (byte and 0x80 != 0)

        return value
    }

    private fun writeVarInt(out: ByteArrayOutputStream, value: Int) {
        var v = value
        while (true) {
            if ((v and -0x80) == 0) {
                out.write(v)
                return
            }
            out.write((v and 0x7F) or 0x80)
            v = v ushr 7
        }
    }

    private fun writeString(out: ByteArrayOutputStream, value: String) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        writeVarInt(out, bytes.size)
        out.write(bytes)
    }

    /**
     * The value is written big-endian, so 25565 becomes 0x63 then 0xDD.
     */
    private fun writeUShort(out: ByteArrayOutputStream, value: Int) {
        out.write((value ushr 8) and 0xFF)
        out.write(value and 0xFF)
    }

    private fun writeLong(out: ByteArrayOutputStream, value: Long) {
        for (i in 7 downTo 0) {
            out.write(((value ushr (i * 8)) and 0xFF).toInt())
        }
    }
}
