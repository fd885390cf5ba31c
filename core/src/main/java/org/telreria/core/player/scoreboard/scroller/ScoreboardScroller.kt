/*
 * Cycles through a fixed list of frames, one per call, wrapping back to the first.
 */
package org.telreria.core.player.scoreboard.scroller

class ScoreboardScroller(private val frames: List<String>) {
    private var index = -1

    operator fun next(): String {
        if (frames.isEmpty()) return ""

        index++
        if (index >= frames.size) index = 0

        return frames[index]
    }
}
