/*
 * Wraps a Profile to read and flip its on/off preference flags. Each isXActive getter reads one
 * flag from profile.preferences and falls back to a default when the value reads as null. Each
 * alterX method inverts that value and creates a UserPreferences object if the profile has none.
 * It then stores the object back on the profile, calls profile.saveAsync and passes the new value
 * and the profile to the matching companion callback. The callbacks live in the companion, so a
 * listener assigned once applies to every Preferences instance.
 */
package org.telreria.core.commons.profile

/**
 * Classe que controla e armazena preferencias
 * Ela controla apenas os itens do objeto de preferencia,
 * De resto deve os outros itens devem ser gerenciados diretamente pelo objeto.
 */
data class Preferences(val profile: Profile) {

    /**
     * One listener slot per flag, shared by all profiles; assigning replaces the previous
     * listener, and leaving it null just skips notification.
     */
    companion object {
        var alterLobbyProtectionCallback: ((Boolean, Profile) -> Unit)? = null
        var alterJoinMessageCallback: ((Boolean, Profile) -> Unit)? = null
        var alterPlayersCallback: ((Boolean, Profile) -> Unit)? = null
        var alterTellCallback: ((Boolean, Profile) -> Unit)? = null
        var alterLevelCallback: ((Boolean, Profile) -> Unit)? = null
        var alterChatCallback: ((Boolean, Profile) -> Unit)? = null
        var alterPartyCallback: ((Boolean, Profile) -> Unit)? = null
        var alterClanInviteCallback: ((Boolean, Profile) -> Unit)? = null
        var alterFriendRequestCallback: ((Boolean, Profile) -> Unit)? = null
        var alterStaffChatCallback: ((Boolean, Profile) -> Unit)? = null
        var alterBloodCallback: ((Boolean, Profile) -> Unit)? = null
        var alterTellNotificationSoundCallback: ((Boolean, Profile) -> Unit)? = null
        var alterChatVipCallback: ((Boolean, Profile) -> Unit)? = null
        var alterPublicStatsCallback: ((Boolean, Profile) -> Unit)? = null
    }


    /**
     * A profile with no preferences object counts as having lobby protection on.
     */
    val isLobbyProtectionActive: Boolean
        get() = profile.preferences?.lobbyProtection ?: true

    /**
     * The new value is taken from the effective value before any object is created: with
     * preferences null, the getter gives true, so newValue is false. That false is then written
     * into the fresh UserPreferences, whatever its own default is.
     */
    fun alterLobbyProtection() {
        val newValue = !isLobbyProtectionActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.lobbyProtection = newValue
        // Reassigning is what attaches a freshly created object to the profile; when one already
        // existed, the same reference is written back.
        profile.preferences = currentPrefs
        // The callback is invoked only after saveAsync returns, with the value just stored, so
        // listeners see the profile already updated in memory.
        profile.saveAsync()
        alterLobbyProtectionCallback?.invoke(newValue, profile)
    }

    val isJoinMessageActive: Boolean
        get() = profile.preferences?.joinMessage ?: true

    /**
     * Same read, invert, store, save and notify sequence as alterLobbyProtection, applied to the
     * join message flag.
     */
    fun alterJoinMessage() {
        val newValue = !isJoinMessageActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.joinMessage = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterJoinMessageCallback?.invoke(newValue, profile)
    }

    val isPlayersActive: Boolean
        get() = profile.preferences?.players ?: true

    /**
     * Players flag, toggled the same way; a missing preferences object makes the first call turn
     * it off.
     */
    fun alterPlayers() {
        val newValue = !isPlayersActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.players = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterPlayersCallback?.invoke(newValue, profile)
    }

    val isTellActive: Boolean
        get() = profile.preferences?.tell ?: true

    /**
     * Tell flag; the callback gets false after the first toggle of a profile without preferences.
     */
    fun alterTell() {
        val newValue = !isTellActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.tell = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterTellCallback?.invoke(newValue, profile)
    }

    val isLevelActive: Boolean
        get() = profile.preferences?.level ?: true

    fun alterLevel() {
        val newValue = !isLevelActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.level = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterLevelCallback?.invoke(newValue, profile)
    }

    val isChatActive: Boolean
        get() = profile.preferences?.chat ?: true

    fun alterChat() {
        val newValue = !isChatActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.chat = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterChatCallback?.invoke(newValue, profile)
    }

    /**
     * Clan invites default to enabled like most flags here.
     */
    val isClanInviteActive: Boolean
        get() = profile.preferences?.clanInvite ?: true

    fun alterClanInvite() {
        val newValue = !isClanInviteActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.clanInvite = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterClanInviteCallback?.invoke(newValue, profile)
    }

    val isPartyActive: Boolean
        get() = profile.preferences?.party ?: true

    fun alterParty() {
        val newValue = !isPartyActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.party = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterPartyCallback?.invoke(newValue, profile)
    }

    val isFriendRequestActive: Boolean
        get() = profile.preferences?.friendRequest ?: true

    /**
     * Friend requests follow the same toggle pattern, defaulting to true.
     */
    fun alterFriendRequest() {
        val newValue = !isFriendRequestActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.friendRequest = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterFriendRequestCallback?.invoke(newValue, profile)
    }
    val isStaffChatActive: Boolean
        get() = profile.preferences?.staffChat ?: true
    fun alterStaffChat(){
        val newValue = !isStaffChatActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.staffChat = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterStaffChatCallback?.invoke(newValue,profile)
    }
    /**
     * The only flag here whose fallback is false, so a first toggle on a profile without
     * preferences turns it on (newValue true).
     */
    val isTellNotificationSoundActive: Boolean
        get() = profile.preferences?.tellNotificationSound ?: false

    fun alterTellNotificationSound() {
        val newValue = !isTellNotificationSoundActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.tellNotificationSound = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterTellNotificationSoundCallback?.invoke(newValue, profile)
    }
    val isBloodActive: Boolean
        get() = profile.preferences?.blood ?: true
    fun alterBlood() {
        // The local holds the new value after inversion, not the current state.
        val isActive = !isBloodActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.blood = isActive
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterBloodCallback?.invoke(isActive, profile)
    }
    val isChatVipActive: Boolean
        get() = profile.preferences?.chatVip ?: true

    fun alterChatVip() {
        val newValue = !isChatVipActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.chatVip = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterChatVipCallback?.invoke(newValue, profile)
    }
    /**
     * Public stats default to visible when unset.
     */
    val isPublicStatsActive: Boolean
        get() = profile.preferences?.publicStats ?: true

    /**
     * Last toggle of the set; the callback receives the inverted value, e.g. true stored becomes
     * false here.
     */
    fun alterPublicStats() {
        val newValue = !isPublicStatsActive
        val currentPrefs = profile.preferences ?: UserPreferences()
        currentPrefs.publicStats = newValue
        profile.preferences = currentPrefs
        profile.saveAsync()
        alterPublicStatsCallback?.invoke(newValue, profile)
    }
}
