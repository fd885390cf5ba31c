/*
 * Declares five level constants, ERROR through SUCCESS, in this order.
 */
package org.telreria.core.commons

enum class Levels {
    ERROR,
    WARN,
    INFO,
    DEBUG,
    SUCCESS
}
