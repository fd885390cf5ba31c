/*
 * Maps one MySQL table to model objects. Subclasses declare columns through the builder methods,
 * whose delegates bind model properties, and whose constraints drive both the DDL in syncSchema
 * and the defaults in create. Reads build SELECTs over `id` plus every registered column and turn
 * each row into a plain map. They can keep those maps in a per-table cache keyed by SQL and
 * parameters that expires after a set time, and they build a fresh model from every row. Writes
 * send only dirty fields or filter values as bound parameters, then clear the whole cache. Columns
 * must be registered before syncSchema or any query, since both walk the column list; the async
 * variants run the same blocking calls on the common fork-join pool.
 */
package org.telreria.core.commons.database.orm

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.telreria.core.commons.database.DatabaseInstances
import org.telreria.core.commons.database.orm.interfaces.Column
import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.orm.interfaces.ModelDelegate
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KProperty

/**
 * factory is called once per created or loaded model, and the returned model's data map is filled
 * in place, so each call should yield a new instance.
 */
abstract class Table<M : Model>(
    val instanceName: String,
    val tableName: String,
    private val factory: () -> M
) {
    /**
     * Registration order fixes the SELECT column order and the order in which each result row is
     * copied into a map.
     */
    internal val columns = mutableListOf<Column<*>>()
    /**
     * Only columns that had a builder method called get an entry; the others become plain nullable
     * columns with no default in the DDL and get no value from create().
     */
    private val columnConstraints = mutableMapOf<Column<*>, ColumnConstraints>()
    /**
     * Complex map key serialization writes maps with non-string keys as arrays of key/value pairs.
     * The collection adapter lets a lone object or primitive stand for a one-element list.
     */
    private val gson = GsonBuilder()
        .enableComplexMapKeySerialization()
        .registerTypeHierarchyAdapter(Collection::class.java, CollectionAsObjectAdapter())
        .create()

    fun text(name: String): ColumnBuilder<String?> = registerColumn(name, SqlType.TEXT)
    fun long(name: String): ColumnBuilder<Long?> = registerColumn(name, SqlType.LONG)
    fun boolean(name: String): ColumnBuilder<Boolean?> = registerColumn(name, SqlType.BOOLEAN)
    /**
     * Reified T keeps the full generic type, such as List<String>, so stored JSON is read back
     * into that type rather than into Gson's generic maps and lists.
     */
    inline fun <reified T> json(name: String): ColumnBuilder<T> =
        registerColumn(name, SqlType.JSON, jsonType = object : TypeToken<T>() {}.type)
    fun <T> json(name: String, type: java.lang.reflect.Type): ColumnBuilder<T> = registerColumn(name, SqlType.JSON, jsonType = type)
    /**
     * The column stores the other table's tableName as its ref; its values are that table's Long
     * ids.
     */
    fun reference(name: String, otherTable: Table<*>): ColumnBuilder<Long?> =
        registerColumn(name, SqlType.REFERENCE, otherTable.tableName)

    fun <T> registerColumn(name: String, type: SqlType, ref: String? = null, jsonType: java.lang.reflect.Type? = null): ColumnBuilder<T> {
        val col = Column<T>(name, type, ref, jsonType)
        columns += col
        return ColumnBuilder(col, ModelDelegate(col))
    }

    // A new model starts with the columns' defaults, as the row the database will hold.
    fun create(): M = factory().also { model ->
        columnConstraints.forEach { (col, c) ->
            val type = col.jsonType ?: when (col.type) {
                SqlType.TEXT -> String::class.java
                SqlType.BOOLEAN -> Boolean::class.javaObjectType
                else -> Long::class.javaObjectType
            }
            // A default is copied only if the model lacks the key, and it passes through JSON so
            // it takes the column's type. For example, default(5) on a long column gives "5" and
            // then 5L, which setStatementValue binds with setLong instead of as JSON text.
            c.defaultValue?.takeIf { col.name !in model.data }?.let { model.data[col.name] = gson.fromJson<Any?>(gson.toJson(it), type) }
        }
    }

    /**
     * The cache keeps row maps rather than models, so every hit builds new model objects.
     */
    private data class CachedQueryResult(
        val expiresAtMillis: Long,
        val rows: List<CachedRow>
    )

    private data class CachedRow(
        val id: Long?,
        val data: Map<String, Any?>
    )

    /**
     * These fields are mutable so builder calls can be chained in any order onto one shared entry.
     */
    private data class ColumnConstraints(
        var isNullable: Boolean = true,
        var isUnique: Boolean = false,
        var isIndexed: Boolean = false,
        var defaultValue: Any? = null
    )

    /**
     * The key is the SQL text plus the parameter list, compared by content, so equal queries with
     * equal values share one entry.
     */
    private val queryCache = ConcurrentHashMap<Pair<String, List<Any>>, CachedQueryResult>()
    private val dbExecutor = ForkJoinPool.commonPool()
    private val cacheHits = AtomicLong(0)
    private val cacheMisses = AtomicLong(0)
    /**
     * Besides counting, cacheClears acts as a generation number: a read stores its result only if
     * no clear happened while it ran.
     */
    private val cacheClears = AtomicLong(0)

    /**
     * Marked volatile so values set by configureCache on one thread are seen by reads on other
     * threads.
     */
    @Volatile
    private var cacheTtlMillis: Long = 15_000L

    @Volatile
    private var cacheMaxEntries: Int = 1_000

    /**
     * An inner class so its methods write into the enclosing table's columnConstraints.
     */
    inner class ColumnBuilder<T>(
        private val col: Column<T>,
        private val delegate: ModelDelegate<T>
    ) {

        fun default(value: Any?): ColumnBuilder<T> {
            val constraints = columnConstraints.getOrPut(col) { ColumnConstraints() }
            constraints.defaultValue = value
            return this
        }

        fun nullable(nullable: Boolean): ColumnBuilder<T> {
            val constraints = columnConstraints.getOrPut(col) { ColumnConstraints() }
            constraints.isNullable = nullable
            return this
        }

        fun unique(): ColumnBuilder<T> {
            val constraints = columnConstraints.getOrPut(col) { ColumnConstraints() }
            constraints.isUnique = true
            return this
        }

        fun index(): ColumnBuilder<T> {
            val constraints = columnConstraints.getOrPut(col) { ColumnConstraints() }
            constraints.isIndexed = true
            return this
        }

        /**
         * This lets `val x by text("x")` bind a property to the column's delegate; the same
         * delegate object is returned to every model instance.
         */
        operator fun provideDelegate(thisRef: Any?, prop: KProperty<*>) = delegate
    }

    /**
     * A new TTL applies only to entries stored afterward. maxEntries evicts nothing and only stops
     * new entries from being added once reached.
     */
    fun configureCache(ttlMillis: Long = 15_000L, maxEntries: Int = 1_000) {
        cacheTtlMillis = ttlMillis
        cacheMaxEntries = maxEntries
    }

    fun clearCache() {
        // The generation is bumped before the clear, so a read that began earlier sees a mismatch
        // and does not store rows fetched before this point.
        cacheClears.incrementAndGet()
        queryCache.clear()
    }

    /**
     * Sincroniza schema de forma não-destrutiva.
     * - cria tabela se necessário;
     * - adiciona colunas faltantes;
     * - incorpora constraints em ALTER TABLE (default/not null/unique).
     */
    fun syncSchema() {
        DatabaseInstances.getMySqlConnection(instanceName).use { conn ->
            val createStmt = StringBuilder("CREATE TABLE IF NOT EXISTS `$tableName` (`id` BIGINT AUTO_INCREMENT PRIMARY KEY")
            columns.forEach { col ->
                val constraints = columnConstraints[col]
                createStmt.append(", `${col.name}` ${col.type.syntax}")
                if (constraints != null) {
                    if (!constraints.isNullable) createStmt.append(" NOT NULL")
                    if (constraints.isUnique) createStmt.append(" UNIQUE")
                    // Default literals: JSON columns are always JSON text in quotes, strings are
                    // quoted as given, and numbers and booleans are bare. For example,
                    // default(true) gives DEFAULT true, and default(listOf(1)) on a JSON column
                    // gives DEFAULT '[1]'.
                    constraints.defaultValue?.let { def ->
                        val defStr = when {
                            col.type == SqlType.JSON -> "'${gson.toJson(def)}'"
                            def is String -> "'$def'"
                            def is Number || def is Boolean -> def.toString()
                            else -> "'${gson.toJson(def)}'"
                        }
                        createStmt.append(" DEFAULT $defStr")
                    }
                }
            }
            createStmt.append(") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;")
            // IF NOT EXISTS leaves an existing table untouched, so constraints on columns that
            // already exist are never changed here.
            conn.createStatement().execute(createStmt.toString())

            // Checa colunas existentes para ALTER
            val rs = conn.createStatement().executeQuery("SHOW COLUMNS FROM `$tableName`")
            val existing = mutableSetOf<String>()
            while (rs.next()) existing += rs.getString("Field")

            columns.forEach { col ->
                val constraints = columnConstraints[col]
                // Only columns missing from SHOW COLUMNS are added; the type and constraints of
                // existing columns are never altered.
                if (col.name !in existing) {
                    val defPart = constraints?.defaultValue?.let { def ->
                        val defStr = when {
                            col.type == SqlType.JSON -> "'${gson.toJson(def)}'"
                            def is String -> "'$def'"
                            def is Number || def is Boolean -> def.toString()
                            else -> "'${gson.toJson(def)}'"
                        }
                        " DEFAULT $defStr"
                    } ?: ""
                    // This mirrors the CREATE pieces. For example,
                    // text("nick").nullable(false).default("x") gives ADD COLUMN `nick` plus the
                    // type, NOT NULL and DEFAULT 'x'.
                    val alter = "ALTER TABLE `$tableName` ADD COLUMN `${col.name}` ${col.type.syntax} ${if (constraints != null && !constraints.isNullable) "NOT NULL " else ""}${if (constraints?.isUnique == true) "UNIQUE " else ""}$defPart"
                    conn.createStatement().execute(alter)
                }
                // Index creation is tried on every sync, and any error, such as the index already
                // existing, is swallowed so syncSchema can be run again.
                if (constraints?.isIndexed == true) {
                    try {
                        conn.createStatement().execute("CREATE INDEX `idx_${tableName}_${col.name}` ON `$tableName` (`${col.name}`)")
                    } catch (_: Exception) { }
                }
            }
        }
        // Cached rows were read with the old column set, so they are dropped once the schema may
        // have changed.
        clearCache()
    }

    /**
     * Each async wrapper runs its blocking counterpart on dbExecutor; an exception completes the
     * returned future exceptionally.
     */
    fun getAsync(id: Long): CompletableFuture<M?> = CompletableFuture.supplyAsync({ get(id) }, dbExecutor)

    fun getAsync(column: String, value: Any): CompletableFuture<M?> =
        CompletableFuture.supplyAsync({ get(column, value) }, dbExecutor)

    fun getAllAsync(column: String, value: Any): CompletableFuture<List<M>> =
        CompletableFuture.supplyAsync({ getAll(column, value) }, dbExecutor)

    fun saveAsync(model: Model): CompletableFuture<Void?> =
        CompletableFuture.runAsync({ save(model) }, dbExecutor)

    fun getWithoutCacheAsync(id: Long): CompletableFuture<M?> =
        CompletableFuture.supplyAsync({ getWithoutCache(id) }, dbExecutor)

    fun getWithoutCacheAsync(column: String, value: Any): CompletableFuture<M?> =
        CompletableFuture.supplyAsync({ getWithoutCache(column, value) }, dbExecutor)

    fun findAllAsync(): CompletableFuture<List<M>> =
        CompletableFuture.supplyAsync({ findAll() }, dbExecutor)

    fun getAllAsync(filters: Map<String, Any>): CompletableFuture<List<M>> =
        CompletableFuture.supplyAsync({ getAll(filters) }, dbExecutor)

    /** Consulta um modelo pelo ID interno do banco (coluna `id`). */
    operator fun get(id: Long): M? =
        getByQuery("SELECT ${columnCSV()} FROM `$tableName` WHERE `id` = ?", listOf(id))

    /** Consulta o primeiro registro onde column = value. */
    fun get(column: String, value: Any): M? =
        getByQuery("SELECT ${columnCSV()} FROM `$tableName` WHERE `$column` = ? LIMIT 1", listOf(value))

    /** Consulta todos os registros onde column = value. */
    fun getAll(column: String, value: Any): List<M> =
        getAllByQuery("SELECT ${columnCSV()} FROM `$tableName` WHERE `$column` = ?", listOf(value))

    /** Variante de get sem cache. */
    fun getWithoutCache(id: Long): M? =
        getByQueryWithoutCache("SELECT ${columnCSV()} FROM `$tableName` WHERE `id` = ?", listOf(id))

    /** Variante de get sem cache pelo primeiro registro de column = value. */
    fun getWithoutCache(column: String, value: Any): M? =
        getByQueryWithoutCache("SELECT ${columnCSV()} FROM `$tableName` WHERE `$column` = ? LIMIT 1", listOf(value))

    /** Retorna todos os registros da tabela sem filtros. */
    fun findAll(): List<M> =
        getAllByQuery("SELECT ${columnCSV()} FROM `$tableName`", emptyList())

    /** Retorna todos os registros que atendem aos filtros (AND). */
    fun getAll(filters: Map<String, Any>): List<M> {
        if (filters.isEmpty()) {
            return getAllByQuery("SELECT ${columnCSV()} FROM `$tableName`", emptyList())
        }

        // Keys and values come from the same map, so placeholders and parameters line up. For
        // example, mapOf("a" to 1L, "b" to "x") gives `a` = ? AND `b` = ? with [1, "x"].
        val whereClause = filters.keys.joinToString(" AND ") { "`$it` = ?" }
        return getAllByQuery(
            "SELECT ${columnCSV()} FROM `$tableName` WHERE $whereClause",
            filters.values.toList()
        )
    }

    /** Remove registros por column = value e limpa cache em seguida. */
    fun delete(column: String, value: Any): Int {
        val sql = "DELETE FROM `$tableName` WHERE `$column` = ?"
        // Returns the number of affected rows; the cache is cleared even when that number is 0.
        val rows = DatabaseInstances.getMySqlConnection(instanceName).use { conn ->
            conn.prepareStatement(sql).apply {
                setStatementValue(this, 1, value)
            }.executeUpdate()
        }
        clearCache()
        return rows
    }

    /** Remove registros que atendem aos filtros (AND). */
    fun delete(filters: Map<String, Any>): Int {
        // Empty filters delete every row in the table.
        if (filters.isEmpty()) {
            val sql = "DELETE FROM `$tableName`"
            val rows = DatabaseInstances.getMySqlConnection(instanceName).use { conn ->
                conn.prepareStatement(sql).executeUpdate()
            }
            clearCache()
            return rows
        }

        val whereClause = filters.keys.joinToString(" AND ") { "`$it` = ?" }
        val sql = "DELETE FROM `$tableName` WHERE $whereClause"
        val rows = DatabaseInstances.getMySqlConnection(instanceName).use { conn ->
            val stmt = conn.prepareStatement(sql)
            filters.values.forEachIndexed { index, value ->
                setStatementValue(stmt, index + 1, value)
            }
            stmt.executeUpdate()
        }
        clearCache()
        return rows
    }

    /**
     * `id` comes first so each row read includes it, followed by every registered column by name.
     */
    private fun columnCSV(): String =
        "`id`, " + columns.joinToString(", ") { "`${it.name}`" }

    // One save at a time per model; fields set again while it runs stay dirty for the next save.
    internal fun save(model: Model) = synchronized(model) {
        val fields = model.dirtyFields.toList()
        model.dirtyFields.removeAll(fields.toSet())
        // On failure the snapshot is added back to dirtyFields, so the next save retries those
        // fields.
        try { saveNow(model, fields) } catch (e: Exception) { model.dirtyFields.addAll(fields); throw e }
    }

    private fun saveNow(model: Model, fields: List<String>) {
        DatabaseInstances.getMySqlConnection(instanceName).use { conn ->
            if (model.id == null) {
                // INSERT
                val sql = "INSERT INTO `$tableName` (${fields.joinToString(",") { "`$it`" }}) " +
                          "VALUES (${fields.joinToString(",") { "?" }})"
                val stmt = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS)
                fields.forEachIndexed { index, f ->
                    setStatementValue(stmt, index + 1, model.data[f])
                }
                stmt.executeUpdate()
                val keys = stmt.generatedKeys
                // Storing the generated key turns every later save of this model into an UPDATE.
                if (keys.next()) model.id = keys.getLong(1)
            } else {
                // UPDATE
                if (fields.isEmpty()) return
                val sql = "UPDATE `$tableName` SET ${fields.joinToString(", ") { "`$it` = ?" }} WHERE `id` = ?"
                val stmt = conn.prepareStatement(sql)
                fields.forEachIndexed { index, f ->
                    setStatementValue(stmt, index + 1, model.data[f])
                }
                // The id is bound after the fields. For example, fields [a, b] bind a to 1, b to 2
                // and id to 3.
                stmt.setLong(fields.size + 1, model.id!!)
                stmt.executeUpdate()
            }
            // Any write clears the whole cache, since any cached query could contain the changed
            // row.
            clearCache()
        }
    }

    private fun getByQuery(sql: String, params: List<Any>): M? {
        return getAllByQuery(sql, params).firstOrNull()
    }

    private fun getByQueryWithoutCache(sql: String, params: List<Any>): M? {
        return getAllByQueryInternal(sql, params, useCache = false).firstOrNull()
    }

    private fun getAllByQuery(sql: String, params: List<Any>): List<M> {
        return getAllByQueryInternal(sql, params, useCache = true)
    }

    private fun getAllByQueryInternal(sql: String, params: List<Any>, useCache: Boolean): List<M> {
        val cacheKey = sql to params
        val now = System.currentTimeMillis()
        // The generation is taken before querying, so a clear that happens during the read blocks
        // the store at the end.
        val clears = cacheClears.get()

        if (useCache) {
            queryCache[cacheKey]?.let { cached ->
                if (cached.expiresAtMillis > now) {
                    cacheHits.incrementAndGet()
                    return cached.rows.map(::materializeModel)
                }
            }
            // Both absent and expired entries count as misses.
            cacheMisses.incrementAndGet()
        }

        val results = mutableListOf<CachedRow>()
        DatabaseInstances.getMySqlConnection(instanceName).use { conn ->
            val stmt = conn.prepareStatement(sql)
            params.forEachIndexed { index, p -> setStatementValue(stmt, index + 1, p) }
            val rs = stmt.executeQuery()
            while (rs.next()) {
                val data = mutableMapOf<String, Any?>()
                columns.forEach { col ->
                    data[col.name] = when (col.type) {
                        SqlType.TEXT -> rs.getString(col.name)
                        // getLong and getBoolean return 0 or false for SQL NULL, so wasNull is
                        // checked to keep null distinct from those values.
                        SqlType.LONG, SqlType.REFERENCE -> rs.getLong(col.name).let { if (rs.wasNull()) null else it }
                        SqlType.BOOLEAN -> rs.getBoolean(col.name).let { if (rs.wasNull()) null else it }
                        SqlType.JSON -> {
                            val jsonString = rs.getString(col.name)
                            if (jsonString != null) {
                                try {
                                    // Without a jsonType, Gson reads into its generic types: maps,
                                    // lists, doubles and strings.
                                    gson.fromJson<Any?>(jsonString, col.jsonType ?: Any::class.java)
                                } catch (e: JsonSyntaxException) {
                                    // The message includes at most the first 200 characters of the
                                    // stored JSON, followed by "..." when cut.
                                    val preview = if (jsonString.length > 200) jsonString.substring(0, 200) + "..." else jsonString
                                    throw IllegalStateException(
                                        "Falha ao desserializar JSON em ${tableName}.${col.name} para tipo ${col.jsonType}: ${e.message}. JSON: $preview",
                                        e
                                    )
                                } catch (e: IllegalStateException) {
                                    val preview = if (jsonString.length > 200) jsonString.substring(0, 200) + "..." else jsonString
                                    throw IllegalStateException(
                                        "Falha ao ler JSON em ${tableName}.${col.name} para tipo ${col.jsonType}: ${e.message}. JSON: $preview",
                                        e
                                    )
                                }
                            } else null
                        }
                    }
                }
                results += CachedRow(
                    id = rs.getLong("id"),
                    data = data
                )
            }
        }

        // Rows are stored only when caching is on, the map is under its limit and no clear ran
        // during the query, so rows read before a save cannot be cached after that save's clear.
        if (useCache && queryCache.size < cacheMaxEntries && clears == cacheClears.get()) {
            queryCache[cacheKey] = CachedQueryResult(now + cacheTtlMillis, results)
        }

        return results.map(::materializeModel)
    }

    /**
     * Builds a model from a row: its id, a copy of the row's entries, and then clean dirty state,
     * so a freshly loaded model saves nothing until a field is set.
     */
    private fun materializeModel(row: CachedRow): M {
        val model = factory()
        model.id = row.id
        model.data.putAll(row.data)
        // JSON values are re-parsed for each model, so each model gets its own collections and
        // objects rather than the ones held in the cache.
        columns.filter { it.type == SqlType.JSON }.forEach { col ->
            row.data[col.name]?.let { model.data[col.name] = gson.fromJson<Any?>(gson.toJson(it), col.jsonType ?: Any::class.java) }
        }
        model.dirtyFields.clear()
        return model
    }

    /**
     * Only String, Long and Boolean are bound natively; any other value, including Int, is sent as
     * JSON text. For example, Int 5 becomes "5" and listOf(1, 2) becomes "[1,2]".
     */
    private fun setStatementValue(stmt: java.sql.PreparedStatement, index: Int, value: Any?) {
        when (value) {
            null -> stmt.setObject(index, null)
            is String -> stmt.setString(index, value)
            is Long -> stmt.setLong(index, value)
            is Boolean -> stmt.setBoolean(index, value)
            else -> stmt.setString(index, gson.toJson(value))
        }
    }

    /**
     * Registered for the whole Collection hierarchy. JSON null gives an empty list, an array gives
     * one element per item read as the first type argument, and a lone object or primitive gives a
     * one-element list, so "a" read as List<String> gives ["a"].
     */
    private class CollectionAsObjectAdapter : com.google.gson.JsonDeserializer<Collection<*>> {
        override fun deserialize(json: com.google.gson.JsonElement?, typeOfT: java.lang.reflect.Type, context: com.google.gson.JsonDeserializationContext): Collection<*> {
            json ?: return emptyList<Any>()
            if (json.isJsonNull) return emptyList<Any>()

            // A raw or non-parameterized collection type falls back to Any, so its elements are
            // read into Gson's generic types.
            val paramType = (typeOfT as? java.lang.reflect.ParameterizedType)
                ?.actualTypeArguments?.firstOrNull() ?: Any::class.java

            return when {
                json.isJsonArray -> json.asJsonArray.map {
                    context.deserialize<Any>(it, paramType)
                }
                json.isJsonObject || json.isJsonPrimitive -> {
                    // Objeto ou primitivo único vira lista de um elemento
                    val singleItem = context.deserialize<Any>(json, paramType)
                    listOf(singleItem)
                }
                else -> throw JsonParseException("Formato de JSON inválido para Collection: ${json.javaClass.name}")
            }
        }
    }
}
