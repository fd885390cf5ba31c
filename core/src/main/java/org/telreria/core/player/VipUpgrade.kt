/*
 * Pairs a current group with the next one, plus an icon and a price.
 */
package org.telreria.core.player

import me.mulinfrc.perms.api.interfaces.Group

data class VipUpgrade(val currentVip: Group, val nextVip: Group, val nextVipIcon: String, val price: Long)
