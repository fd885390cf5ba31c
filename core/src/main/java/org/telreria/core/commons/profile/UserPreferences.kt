/*
 * Holds a user's on/off preference flags; every flag defaults to true except
 * tellNotificationSound, which starts false.
 */
package org.telreria.core.commons.profile

/**
 * Being a data class, two instances are equal when all fourteen flags match, and each var can be
 * changed in place.
 */
data class UserPreferences(
    var lobbyProtection: Boolean = true,
    var joinMessage: Boolean = true,
    var players: Boolean = true,
    var tell: Boolean = true,
    var level: Boolean = true,
    var chat: Boolean = true,
    var party: Boolean = true,
    var clanInvite: Boolean = true,
    var friendRequest: Boolean = true,
    var staffChat: Boolean = true,
    var blood: Boolean = true,

    var tellNotificationSound: Boolean = false,
    var chatVip: Boolean = true,
    var publicStats: Boolean = true
)
