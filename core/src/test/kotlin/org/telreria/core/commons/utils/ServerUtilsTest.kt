/*
 * Runs a one-connection fake status server on a loopback socket and checks that
 * ServerUtils.pingServer reads its player counts, then that a port with no listener reports
 * offline.
 */
package org.telreria.core.commons.utils

import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class ServerUtilsTest {

    @Test
    fun `ping reads the players of a status responder and is offline when nothing answers`() = runBlocking {
        val server = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        thread(isDaemon = true) {
            server.accept().use { socket ->
                // every packet here is shorter than 128 bytes, so its length is a one-byte VarInt
                val input = DataInputStream(socket.getInputStream())
                val out = socket.getOutputStream()
                // read() takes the one-byte length and readFully consumes that many bytes of
                // packet body.
                repeat(2) { input.readFully(ByteArray(input.read())) } // handshake, status request
                val json = """{"players":{"online":3,"max":20}}""".toByteArray()
                // The response length counts the JSON, the packet id byte and the one-byte string
                // length; then come id 0, the string length and the JSON.
                out.write(byteArrayOf((json.size + 2).toByte(), 0, json.size.toByte()) + json)
                val ping = ByteArray(input.read()).also { input.readFully(it) }
                // Echoes the ping packet back unchanged as the pong.
                out.write(byteArrayOf(ping.size.toByte()) + ping)
            }
        }
        val status = ServerUtils.pingServer("127.0.0.1", server.localPort)
        // latency varies from run to run, so it is copied from the result instead of being
        // checked.
        assertEquals(ServerStatus(true, 3, 20, status.latency), status)
        server.close()
        // Binding and closing a socket gives a port that is then very likely free, so the connect
        // fails.
        val closed = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertFalse(ServerUtils.pingServer("127.0.0.1", closed).online)
    }
}
