/*
 * Builds a chat message from text parts, each with optional hover lines and a click action, and
 * leaves rendering and sending to a subclass. append starts a new part, hover and click calls
 * decorate that latest part, and a factory registered in the companion supplies the platform
 * subclass.
 */
package org.telreria.core.commons.utils

abstract class MessageBuilder {

    protected val parts = mutableListOf<MessagePart>()
    protected var currentPart: MessagePart? = null

    abstract fun <T> build(): T
    abstract fun send(vararg players: Any)
    abstract fun send(players: Iterable<Any>)

    fun append(text: String?): MessageBuilder {
        commitCurrent()
        if (!text.isNullOrEmpty()) {
            currentPart = MessagePart(text)
        }
        return this
    }

    fun hover(vararg lines: String): MessageBuilder {
        // Hover and click calls made before any non-empty append are dropped, because currentPart
        // is still null.
        if (lines.isNotEmpty()) currentPart?.hoverLines = lines.toList()
        return this
    }

    fun clickRunCmd(command: String) = apply { currentPart?.clickAction = ClickAction.RunCommand(command) }
    fun clickSuggestCmd(command: String) = apply { currentPart?.clickAction = ClickAction.SuggestCommand(command) }
    fun clickUrl(url: String) = apply {
        val finalUrl = if(url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
        currentPart?.clickAction = ClickAction.OpenUrl(finalUrl)
    }

    protected fun commitCurrent() {
        // The latest part stays out of parts until this runs again, so the last appended part is
        // pending.
        currentPart?.let { parts.add(it); currentPart = null }
    }

    companion object {
        private var factory: ((String?) -> MessageBuilder)? = null
        @JvmStatic fun setFactory(provider: (String?) -> MessageBuilder) { this.factory = provider }
        @JvmStatic fun create(): MessageBuilder = factory?.invoke(null) ?: error("Factory do MessageBuilder não foi registrada pelo plugin principal!")
        @JvmStatic fun create(text: String): MessageBuilder = factory?.invoke(text) ?: error("Factory do MessageBuilder não foi registrada pelo plugin principal!")
    }
}
