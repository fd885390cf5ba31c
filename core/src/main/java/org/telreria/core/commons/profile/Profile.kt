/*
 * Maps one player's profile record onto ProfileTable columns through property delegates, and
 * attaches that player's records from three per-game statistics tables. The companion get loads or
 * creates the profile and each statistics record, then keeps the result in a shared concurrent map
 * keyed by UUID until unload removes it. Group name, prefix and weight are fetched from the
 * permissions provider on every read rather than stored. addGems, removeGems and updateRole change
 * a field and then call saveAsync.
 */
package org.telreria.core.commons.profile

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import me.mulinfrc.perms.api.EPermsProvider
import me.mulinfrc.perms.api.interfaces.User

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.ProfileTable
import org.telreria.core.commons.database.tables.mysql.games.BedWarsTable
import org.telreria.core.commons.database.tables.mysql.games.SkyWarsTable
import org.telreria.core.commons.database.tables.mysql.games.ValoWarsTable
import org.telreria.core.commons.profile.games.BedWars
import org.telreria.core.commons.profile.games.SkyWars
import org.telreria.core.commons.profile.games.ValoWars
import org.mindrot.jbcrypt.BCrypt
import org.telreria.core.commons.utils.StringUtils

class Profile() : Model(ProfileTable) {

    var uuid: String? by ProfileTable.uuid
    var nickname: String? by ProfileTable.nickname
    var gems: Long? by ProfileTable.gems
    var preferences: UserPreferences? by ProfileTable.preferences
    var joinMessages: Map<String, Boolean>? by ProfileTable.join_messages
    var experience: Long? by ProfileTable.experience
    var selectedSkin: String? by ProfileTable.selected_skin
    var skins: String? by ProfileTable.skins
    var role: String? by ProfileTable.role
    var ip: String? by ProfileTable.ip
    var password: String? by ProfileTable.password
    var lastJoin: Long? by ProfileTable.last_join
    var firstJoin: Long? by ProfileTable.first_join

    @Transient
    private var _cachedUuid: UUID? = null

    /**
     * Parses uuid once and reuses the result; it throws if uuid is unset or not a valid UUID
     * string.
     */
    val uniqueId: UUID get() {
        if (_cachedUuid == null) {
            _cachedUuid = UUID.fromString(uuid)
        }
        return _cachedUuid!!
    }

    /**
     * Assigned only by the companion get, so reading these on a profile obtained any other way
     * throws UninitializedPropertyAccessException.
     */
    lateinit var skywarsStatistics: SkyWars
    lateinit var bedWarsGameStatistics: BedWars
    lateinit var valoWarsGameStatistics: ValoWars

    companion object {
        val profileCache = ConcurrentHashMap<UUID, Profile>()

        @JvmStatic
        fun unload(uuid: UUID) {
            profileCache.remove(uuid)
        }

        @JvmStatic
        fun get(uuid: UUID) : Profile {
            // A cache hit returns at once and touches no table.
            profileCache[uuid]?.let { return it }
            // Load each record from the database, creating it when it doesn't exist yet
            val profile = ProfileTable.getWithoutCache("uuid", uuid.toString()) ?: ProfileTable.create().apply {
                this.uuid = uuid.toString()
                firstJoin = System.currentTimeMillis()
                saveAsync()
            }

            profile.skywarsStatistics = SkyWarsTable.getWithoutCache("uuid", uuid.toString()) ?: SkyWarsTable.create().apply {
                this.uuid = uuid.toString()
                this.saveAsync()
            }
            profile.bedWarsGameStatistics = BedWarsTable.getWithoutCache("uuid", uuid.toString()) ?: BedWarsTable.create().apply {
                this.uuid = uuid.toString()
                this.saveAsync()
            }
            profile.valoWarsGameStatistics = ValoWarsTable.getWithoutCache("uuid", uuid.toString()) ?: ValoWarsTable.create().apply {
                this.uuid = uuid.toString()
                this.saveAsync()
            }

            // The profile is cached only after all three statistics fields are set, so every
            // cached profile has them initialized.
            profileCache[uuid] = profile

            return profile

        }
    }

    fun verifyPassword(input: String): Boolean {
        val hash = password
        // A null or empty stored hash returns false before BCrypt is called.
        return !hash.isNullOrEmpty() && BCrypt.checkpw(input, hash)
    }

    val parentName: String get() {
        val user: User? = EPermsProvider.getProvider().getUserAndLoad(this.uniqueId)
        // Falls back to "default" when the provider has no user or the user has no primary group.
        return user?.primaryGroup?.name ?: "default"
    }

    val prefix: String
        get() = EPermsProvider.getProvider().getUserAndLoad(this.uniqueId)?.prefix ?: ""

    val prefixedPlayerName: String get() {
        try {
            return prefix + nickname
        }catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Takes the last color code found in the prefix, converts '&' to '§', and puts it before the
     * nickname.
     */
    val coloredPlayerName: String
        get() = StringUtils.getLastColor(prefix).replace("&", "§") + nickname

    val isOriginal: Boolean get() {
        try {
            // True only for version-4 UUIDs; any exception from uniqueId, such as a malformed
            // uuid, gives false.
            return uniqueId.version() == 4
        }catch (e: Exception) {return false}
    }


    fun addGems(amount: Long) {
        // When gems is null, the safe call gives null, so the field stays null and nothing is
        // added.
        this.gems = (this.gems?.plus(amount))
        this.saveAsync()
    }

    fun removeGems(amount: Long) {
        this.gems?.let { gems ->
            this.gems = if (gems - amount >= 0) gems - amount else 0
        }
        this.saveAsync()
    }

    val weight: Long get() {
        // Gives 0 when the user or their primary group is missing.
        return EPermsProvider.getProvider().getUserAndLoad(this.uniqueId)?.primaryGroup?.weight ?: 0
    }

    fun updateRole(roleName: String) {
        this.role = roleName
        this.saveAsync()
    }

    /**
     * Each call builds a new wrapper around this same profile.
     */
    fun preferences(): Preferences {
        return Preferences(this)
    }

    fun experience(): Experience {
        return Experience(this)
    }

    fun skins(): Skins {
        return Skins(this)
    }

}
