package org.telreria.core.commons.database

import com.zaxxer.hikari.HikariConfig
import com.zaxxer.hikari.HikariDataSource

import java.sql.Connection
import java.util.TimeZone

import org.telreria.core.commons.Logger
import org.telreria.core.commons.configuration.Configuration
import org.telreria.core.commons.database.tables.mysql.LinkedUsersTable
import org.telreria.core.commons.database.tables.mysql.MailRewardsTable
import org.telreria.core.commons.database.tables.mysql.ProfileTable
import org.telreria.core.commons.database.tables.mysql.PunishTable
import org.telreria.core.commons.database.tables.mysql.ReportsTable
import org.telreria.core.commons.database.tables.mysql.SecurityTable
import org.telreria.core.commons.database.tables.mysql.SecurityToLinkTable
import org.telreria.core.commons.database.tables.mysql.StoreDeliveriesTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.BedwarsCosmeticsTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategoryTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.JoinMessageCosmeticTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.SkywarsCosmeticsTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.ValoWarsCosmeticsTable
import org.telreria.core.commons.database.tables.mysql.games.BedWarsTable
import org.telreria.core.commons.database.tables.mysql.games.SkyWarsTable
import org.telreria.core.commons.database.tables.mysql.games.ValoWarsTable
import org.telreria.core.commons.database.tables.mysql.games.cage.CagesTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsCollectedTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelsTable

import redis.clients.jedis.JedisPool
import redis.clients.jedis.JedisPoolConfig

/**
 * Pools are keyed by name, and tables reach them through their instanceName.
 */
object DatabaseInstances {
    private val mysqlInstances = mutableMapOf<String, HikariDataSource>()
    private val redisInstances = mutableMapOf<String, JedisPool>()

    /**
     * Inicializa todas as instâncias de bancos de dados com base na configuração.
     */
    fun initAll() {
        // Changes the JVM-wide default zone for every later date conversion in the process, not
        // only database ones.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
        // Loads the MySQL driver class before any pool opens.
        Class.forName("com.mysql.cj.jdbc.Driver")

        val dbConf = Configuration.config.database

        // MySQL Principal e suas Tabelas
        initMySql("banco_principal", dbConf.mysql_principal.url, dbConf.mysql_principal.username, dbConf.mysql_principal.password)
        // Each syncSchema borrows a connection from its instance, so the pool must be registered
        // before these calls.
        ProfileTable.syncSchema()
        BedWarsTable.syncSchema()
        SkyWarsTable.syncSchema()
        ValoWarsTable.syncSchema()
        LinkedUsersTable.syncSchema()
        SkywarsCosmeticsTable.syncSchema()
        BedwarsCosmeticsTable.syncSchema()
        ValoWarsCosmeticsTable.syncSchema()
        MailRewardsTable.syncSchema()
        LevelsTable.syncSchema()
        CosmeticsCategoryTable.syncSchema()
        CagesTable.syncSchema()
        LevelRewardsTable.syncSchema()
        LevelRewardsCollectedTable.syncSchema()
        JoinMessageCosmeticTable.syncSchema()

        SecurityTable.syncSchema()
        SecurityToLinkTable.syncSchema()


        // MySQL Punish e suas Tabelas
        initMySql("banco_punish", dbConf.mysql_punishs.url, dbConf.mysql_punishs.username, dbConf.mysql_punishs.password)
        PunishTable.syncSchema()
        ReportsTable.syncSchema()

        // MySQL Store e suas Tabelas
        initMySql("banco_store", dbConf.mysql_store.url, dbConf.mysql_store.username, dbConf.mysql_store.password)
        StoreDeliveriesTable.syncSchema()

        // Host, port and password come from config here, so initRedis's defaults are not used.
        initRedis("redis_principal", dbConf.redis_principal.host, dbConf.redis_principal.port, dbConf.redis_principal.password)
    }

    /**
     * Inicializa uma conexão MySQL com o pool HikariCP.
     *
     * @param name Nome da instância.
     * @param url URL de conexão.
     * @param user Nome do usuário.
     * @param pass Senha do usuário.
     */
    fun initMySql(name: String, url: String, user: String, pass: String) {
        // At most 10 connections with 2 kept idle; idle ones close after 30 s, borrowers wait up
        // to 10 s, and each connection is retired after 30 min.
        val config = HikariConfig().apply {
            jdbcUrl = url
            username = user
            password = pass
            maximumPoolSize = 10
            minimumIdle = 2
            idleTimeout = 30000
            connectionTimeout = 10000
            maxLifetime = 1800000
            // Driver-side statement cache holds 250 statements of up to 2048 chars of SQL each.
            addDataSourceProperty("cachePrepStmts", "true")
            addDataSourceProperty("prepStmtCacheSize", "250")
            addDataSourceProperty("prepStmtCacheSqlLimit", "2048")
            addDataSourceProperty("useServerPrepStmts", "true")
            addDataSourceProperty("useLocalSessionState", "true")
            // Lets the driver merge batched statements into fewer round trips.
            addDataSourceProperty("rewriteBatchedStatements", "true")
            addDataSourceProperty("cacheResultSetMetadata", "true")
            addDataSourceProperty("cacheServerConfiguration", "true")
            addDataSourceProperty("elideSetAutoCommits", "true")
            addDataSourceProperty("maintainTimeStats", "false")
        }
        // A name already present is overwritten, and the earlier pool is not closed here.
        mysqlInstances[name] = HikariDataSource(config)
        Logger.info("Instância MySQL '$name' (HikariCP) pronta.")
    }

    /**
     * Inicializa um pool de conexões Redis.
     *
     * @param name Nome da instância.
     * @param host Host do Redis.
     * @param port Porta do Redis.
     * @param pass Senha do Redis (opcional).
     */
    fun initRedis(name: String, host: String = "localhost", port: Int = 6379, pass: String? = null) {
        // Up to 64 connections, with 4 to 16 kept idle.
        val config = JedisPoolConfig().apply {
            maxTotal = 64
            maxIdle = 16
            minIdle = 4
        }
        // With a password, the timeout is set to 2000 ms; without one, Jedis defaults apply.
        redisInstances[name] = if (pass != null) JedisPool(config, host, port, 2000, pass) else JedisPool(config, host, port)
        Logger.info("Instância Redis '$name' pronta.")
    }

    /**
     * Obtém uma conexão MySQL de uma instância específica.
     *
     * @param name Nome da instância.
     * @return Objeto Connection do JDBC.
     */
    fun getMySqlConnection(name: String): Connection {
        // Each call borrows a pooled connection, which the caller must close to return it. Throws
        // IllegalArgumentException for an unknown name.
        return mysqlInstances[name]?.connection ?: throw IllegalArgumentException("MySQL '$name' não iniciado.")
    }

    /**
     * Obtém o pool de conexões Redis de uma instância específica.
     *
     * @param name Nome da instância.
     * @return Objeto JedisPool.
     */
    fun getRedisPool(name: String): JedisPool {
        // Throws IllegalArgumentException for an unknown name.
        return redisInstances[name] ?: throw IllegalArgumentException("Redis '$name' não iniciado.")
    }

    /**
     * Encerra todas as conexões e fecha os pools de bancos de dados.
     */
    fun shutdown() {
        // The maps are not cleared, so names still resolve to the closed pools afterwards.
        mysqlInstances.values.forEach { it.close() }
        redisInstances.values.forEach { it.close() }
    }
}
