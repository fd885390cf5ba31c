/*
 * Declares the profile table on banco_principal, and its factory builds each row as a Profile.
 * Most columns are plain text or long values. The preferences and join_messages columns are JSON
 * columns registered with a Gson TypeToken, so their stored values map to typed Kotlin objects.
 */
package org.telreria.core.commons.database.tables.mysql

import com.google.gson.reflect.TypeToken
import org.telreria.core.commons.database.orm.SqlType
import org.telreria.core.commons.database.orm.Table
import org.telreria.core.commons.profile.Profile
import org.telreria.core.commons.profile.UserPreferences

object ProfileTable: Table<Profile>(
    instanceName = "banco_principal",
    tableName = "profile",
    factory = { Profile() }
) {
    val uuid = text("uuid").unique().nullable(nullable = false)
    val nickname = text("nickname")
    val gems = long("gems").nullable(nullable = false).default(0L)
    // Stored in a column named json. The anonymous TypeToken subclass keeps the full generic type
    // at runtime for deserialization.
    val preferences = registerColumn<UserPreferences>(
        name = "json",
        type = SqlType.JSON,
        jsonType = object : TypeToken<UserPreferences>() {}.type
    )
    // Declared non-null, with a one-entry map as its default value.
    val join_messages = registerColumn<Map<String, Boolean>>(
        name = "join_messages",
        type = SqlType.JSON,
        jsonType = object : TypeToken<Map<String, Boolean>>() {}.type
    )
        .nullable(nullable = false)
        .default(mapOf("05c8fecf-12e9-426e-ba76-29fabb2301d3" to true))
    val experience = long("experience").nullable(true).default(0L)
    val selected_skin = text("selected_skin").nullable(true)
    val skins = text("skins").nullable(true)
    val role = text("role").nullable(true)
    // The property is named ip but maps to the column user_ip.
    val ip = text("user_ip").nullable(true)
    val password = text("password").nullable(true)
    val last_join = long("last_join").nullable(nullable = false).default(0L)
    val first_join = long("first_join").nullable(nullable = false).default(0L)
}
