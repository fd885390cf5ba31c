/*
 * One mutable message segment holding text, optional hover lines and a click action.
 */
package org.telreria.core.commons.utils

class MessagePart(
    var text: String,
    var hoverLines: List<String>? = null,
    var clickAction: ClickAction? = null
)
