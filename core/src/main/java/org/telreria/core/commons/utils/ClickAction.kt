/*
 * Closed set of click behaviors for a message part: run, suggest or open a URL.
 */
package org.telreria.core.commons.utils

sealed class ClickAction {
    data class RunCommand(val cmd: String) : ClickAction()
    data class SuggestCommand(val cmd: String) : ClickAction()
    data class OpenUrl(val url: String) : ClickAction()
}
