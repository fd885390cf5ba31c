/*
 * Turns the parts collected by the base builder into BungeeCord chat components and delivers them
 * to players, console senders or wrapped senders. Each part's text and hover lines go through '&'
 * colour-code translation, and its hover and click events are attached to every component that
 * part produced. Both send overloads funnel into sendPlayers, which builds once per call and then
 * dispatches by receiver type.
 */
package org.telreria.core.implementations

import net.md_5.bungee.api.ChatColor
import net.md_5.bungee.api.chat.BaseComponent
import net.md_5.bungee.api.chat.ClickEvent
import net.md_5.bungee.api.chat.HoverEvent
import net.md_5.bungee.api.chat.TextComponent

import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.telreria.core.commands.SpigotWrapper
import org.telreria.core.commons.utils.ClickAction
import org.telreria.core.commons.utils.MessageBuilder

class SpigotMessageBuilder private constructor() : MessageBuilder() {

    companion object {
        @JvmStatic
        fun create() = SpigotMessageBuilder()
        @JvmStatic
        fun create(text: String) = SpigotMessageBuilder(text)
    }

    private constructor(text: String) : this() {
        append(text)
    }

    override fun <T> build(): T = build() as T

    fun build(): Array<BaseComponent> {
        // Runs before parts is read, on every build call, including the one inside each send.
        commitCurrent()
        val finalComponents = mutableListOf<BaseComponent>()
        parts.forEach { part ->
            val components = TextComponent.fromLegacyText(ChatColor.translateAlternateColorCodes('&', part.text))
            part.hoverLines?.let { lines ->
                val hoverText = lines.joinToString("\n") { ChatColor.translateAlternateColorCodes('&', it) }
                val hoverEvent = HoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(hoverText))
                // The same hover event goes on every component of the part, so the whole part
                // shows it, not just its first coloured run.
                components.forEach { it.hoverEvent = hoverEvent }
            }
            // The when has no else, so it compiles only while these three cases cover every
            // ClickAction.
            part.clickAction?.let { action ->
                val clickEvent = when (action) {
                    is ClickAction.RunCommand     -> ClickEvent(ClickEvent.Action.RUN_COMMAND, action.cmd)
                    is ClickAction.SuggestCommand -> ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, action.cmd)
                    is ClickAction.OpenUrl        -> ClickEvent(ClickEvent.Action.OPEN_URL, action.url)
                }
                components.forEach { it.clickEvent = clickEvent }
            }
            finalComponents.addAll(components)
        }

        return finalComponents.toTypedArray()
    }

    /**
     * Sends the built message to each of the given receivers.
     * @param [players] Types can be [Player], [CommandSender] or [SpigotWrapper]
     */
    override fun send(vararg players: Any) = sendPlayers(*players)

    /**
     * Player is checked before CommandSender because a Player is also a CommandSender; receivers
     * of any other type are skipped without error.
     */
    private fun sendPlayers(vararg players: Any) {
        val components = this.build()
        players.forEach { p ->
            if (p is Player) p.spigot().sendMessage(*components)
            else if (p is CommandSender) p.spigot().sendMessage(*components)
            else if (p is SpigotWrapper) {
                // A non-player source gets the components flattened back into one legacy-formatted
                // string.
                if (p.source is Player)
                    p.source.spigot().sendMessage(*components)
                else p.source.sendMessage(components.joinToString("") { it.toLegacyText() })
            }
        }
    }

    /**
     * Sends the built message to each of the given receivers.
     * @param [players] Types can be [Player], [CommandSender] or [SpigotWrapper]
     */
    override fun send(players: Iterable<Any>) = sendPlayers(*players.toList().toTypedArray())
}
