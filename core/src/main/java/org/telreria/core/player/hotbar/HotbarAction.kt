/*
 * Parses action text of the form type>value, splitting only at the first '>', and passes the value
 * to the matching HotbarActionType.
 */
package org.telreria.core.player.hotbar

import org.telreria.core.commons.profile.Profile

class HotbarAction(action: String) {
    val value: String
    val actionType: HotbarActionType?

    init {
        val splitter = action.split(">".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
        value =
            if (splitter.size > 1) splitter[1]
            else ""
        actionType = HotbarActionType.fromName(splitter[0])
    }

    fun execute(profile: Profile) {
        if (actionType == null) return
        // Text with no '>' or with nothing after it does nothing.
        if (value.isEmpty()) return
        actionType.execute(profile, value)
    }
}
