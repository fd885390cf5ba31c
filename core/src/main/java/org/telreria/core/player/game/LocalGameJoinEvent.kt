/*
 * Bukkit event carrying the player and the target game's uid; isRecepted starts false and
 * listeners can set it.
 */
package org.telreria.core.player.game

import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * The static handlerList in the companion is the instance that getHandlers returns.
 */
class LocalGameJoinEvent(val player: Player, val gameUid: String) : Event() {

    var isRecepted = false

    override fun getHandlers(): HandlerList {
        return handlerList
    }

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }

}
