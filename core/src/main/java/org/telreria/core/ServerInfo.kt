/*
 * Immutable server entry whose lobbyName and serverName default to null when omitted.
 */
package org.telreria.core

data class ServerInfo(
    val id: String,
    val name: String,
    val category: String,
    val icon: String,
    val description: List<String>,
    val type: String,
    val lobbyName: String? = null,
    val serverName: String? = null
)
