/*
 * Enumerates two kinds, COINS and GEMS, in that declaration order.
 */
package org.telreria.core.commons.profile.games

enum class Types {
    COINS,
    GEMS,
}
