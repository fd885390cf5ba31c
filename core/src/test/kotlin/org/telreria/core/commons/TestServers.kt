package org.telreria.core.commons

import java.nio.file.Files
import java.sql.DriverManager
import java.util.UUID
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import org.telreria.core.commons.configuration.Configuration
import org.telreria.core.commons.configuration.SpigotConfiguration
import org.telreria.core.commons.database.DatabaseInstances
import org.telreria.core.commons.profile.Profile

/** Points the program's configuration at the test MariaDB and Redis, then starts the databases as the plugin does. */
object TestServers {
    val redisPort = System.getenv("TELRERIA_TEST_REDIS_PORT")?.toInt() ?: 6390
    val redisPassword = System.getenv("TELRERIA_TEST_REDIS_PASSWORD") ?: "telreria-ci"

    /**
     * Lazy, so the database is created and the pools opened once per test JVM, however many tests
     * call start().
     */
    private val started by lazy {
        val db = System.getenv("TELRERIA_TEST_DB") ?: "telreria_test"
        // The schema must exist before any pool points at it, so this connects to the server with
        // no database in the URL.
        DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "").use {
            it.createStatement().execute("CREATE DATABASE IF NOT EXISTS `$db`")
        }
        // init writes the default config. The fields below then override it in memory before
        // initAll builds the pools from it.
        Configuration.init<SpigotConfiguration>(Files.createTempDirectory("telreria"))
        val url = "jdbc:mysql://127.0.0.1:3306/$db"
        with(Configuration.config.database) {
            mysql_principal.url = url; mysql_principal.password = ""
            mysql_punishs.url = url; mysql_punishs.password = ""
            mysql_store.url = url; mysql_store.password = ""
            redis_principal.host = "127.0.0.1"; redis_principal.port = redisPort; redis_principal.password = redisPassword
        }
        DatabaseInstances.initAll()
    }

    fun start() = started

    /** Waits for the saveAsync writes (they run on the common pool). */
    fun awaitWrites() = ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS)

    /**
     * start() runs first so the pools exist before Profile.get. A random UUID gives each test a
     * fresh player row.
     */
    fun newProfile(): Profile = start().let { Profile.get(UUID.randomUUID()) }

    /** Saves, forgets the cached profile and loads it again from the database. */
    fun reload(profile: Profile): Profile {
        // Waits first, or the reload could read the row before the queued saveAsync has written
        // it.
        awaitWrites()
        Profile.unload(profile.uniqueId)
        return Profile.get(profile.uniqueId)
    }
}
