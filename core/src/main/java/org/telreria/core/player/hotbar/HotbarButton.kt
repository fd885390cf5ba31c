/*
 * Pairs a slot with its parsed action and its icon text.
 */
package org.telreria.core.player.hotbar

class HotbarButton(val slot: Int, val action: HotbarAction, val icon: String)
