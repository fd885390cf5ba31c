/*
 * Empty class; it declares no members and has no behaviour.
 */
package org.telreria.core.player.scoreboard

class Scoreboard
