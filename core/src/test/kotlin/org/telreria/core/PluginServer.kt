package org.telreria.core

import java.io.File
import java.nio.file.Files
import org.telreria.core.commons.TestServers
import org.telreria.stubs.Host

/** One stand-in server for the test run, with the plugin (target/classes) pointed at the test MariaDB and Redis. */
object PluginServer {
    /**
     * Lazy, so every test class shares one server, started on first use.
     */
    val host: Host by lazy { start() }

    /** The server with, after the plugin, these plugin jars that depend on it. */
    fun start(vararg dependents: File): Host {
        val work = Files.createTempDirectory("server").toFile()
        // The database name can be overridden with TELRERIA_TEST_DB.
        val db = System.getenv("TELRERIA_TEST_DB") ?: "telreria_test"
        val mysql = "{url: 'jdbc:mysql://127.0.0.1:3306/$db', username: root, password: ''}"
        // Written before the server starts so the plugin reads it when enabled. All three MySQL
        // entries point at the same database.
        File(work, "plugins/TelreriaCore").apply { mkdirs() }.resolve("config.yml").writeText(
            """
            database:
              mysql-principal: $mysql
              mysql-punishs: $mysql
              mysql-store: $mysql
              redis-principal: {host: 127.0.0.1, port: ${TestServers.redisPort}, password: '${TestServers.redisPassword}'}
            """.trimIndent()
        )
        // MariaDB and Redis must be up before the plugin connects on enable.
        TestServers.start()
        return Host.start(listOf(File("target/classes"), *dependents), work)
    }
}
