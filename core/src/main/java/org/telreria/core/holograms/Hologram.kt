/*
 * Keeps a vertical stack of display lines at a location and mirrors it to a set of viewer players.
 * It spawns, updates, moves and removes each line for every viewer. recalculateLocations stacks
 * the lines upward from the anchor, starting with the last one, and then re-teleports them for
 * online viewers. The timer started by setup animates item lines on every tick. On every tenth
 * tick it also lets global holograms show or hide players by a 40-block range. Each instance joins
 * the shared activeHolograms set when it is constructed and leaves it only through destroy.
 */
package org.telreria.core.holograms

import java.util.UUID
import java.util.function.Consumer
import java.util.function.Function
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.telreria.core.Main
import org.telreria.core.holograms.interfaces.HologramLine
import org.telreria.core.holograms.interfaces.ItemLine
import org.telreria.core.holograms.interfaces.TextLine

class Hologram(var location: Location) {
    /**
     * Index 0 is the topmost line, because recalculateLocations places the last line at the anchor
     * height and works upward.
     */
    val lines = mutableListOf<HologramLine>()
    /**
     * UUIDs of players who have been sent the lines. show, hide and update(player) decide whether
     * to spawn, despawn or refresh by adding to or removing from this set.
     */
    val viewers = mutableSetOf<UUID>()
    /**
     * Only when this is true do checkVisibility and update(player) add or drop players by
     * distance. showAll sets it and hideAll clears it.
     */
    var isGlobal = false
    var clickAction: Consumer<Player>? = null

    /**
     * While the hologram is registered, the tick timer keeps processing it; destroy removes it.
     */
    init { activeHolograms.add(this) }

    /**
     * Prunes viewers as a side effect, and the pruned players get no despawn calls. The survivors
     * are then resolved to Player objects.
     */
    private fun getOnlineViewers(): List<Player> {
        // Remove viewers offline, de outro mundo, NPCs ou sem conexão
        viewers.removeIf { uid ->
            val p = Bukkit.getPlayer(uid)
            p == null || !p.isOnline || p.world != location.world || p.hasMetadata("NPC") || p.address == null
        }
        return viewers.mapNotNull { Bukkit.getPlayer(it) }
    }

    /**
     * Example: a player 30 blocks away gives 900, which is at most 1600, so they are shown. A
     * player 50 blocks away gives 2500, so they are hidden. Non-global holograms return early and
     * keep their manually shown viewers.
     */
    fun checkVisibility() {
        if (!isGlobal) return
        val world = location.world ?: return
        for (player in world.players) {
            if (player.hasMetadata("NPC") || player.address == null) continue
            val distSq = player.location.distanceSquared(location)
            val isViewing = viewers.contains(player.uniqueId)

            if (distSq <= RENDER_DISTANCE_SQ) {
                if (!isViewing) show(player)
            } else {
                if (isViewing) hide(player)
            }
        }
    }

    /**
     * The line's position is set by recalculateLocations before it spawns. Appending a line puts
     * it at the anchor and pushes the existing lines upward for current viewers.
     */
    fun addTextLine(text: String): TextLine {
        val lineLoc = location.clone()
        val newLine = TextLine(lineLoc, text)
        lines.add(newLine)
        recalculateLocations()
        getOnlineViewers().forEach { try { newLine.spawn(it) } catch (_: Exception) {} }
        return newLine
    }

    fun addItemLine(itemStack: ItemStack): ItemLine {
        val lineLoc = location.clone()
        val newLine = ItemLine(lineLoc, itemStack)
        lines.add(newLine)
        recalculateLocations()
        getOnlineViewers().forEach { try { newLine.spawn(it) } catch (_: Exception) {} }
        return newLine
    }

    fun addDynamicTextLine(provider: Function<Player, String>): TextLine {
        val lineLoc = location.clone()
        val newLine = TextLine(lineLoc, provider)
        lines.add(newLine)
        recalculateLocations()
        getOnlineViewers().forEach { try { newLine.spawn(it) } catch (_: Exception) {} }
        return newLine
    }

    fun addDynamicItemLine(provider: Function<Player, ItemStack>): ItemLine {
        val lineLoc = location.clone()
        val newLine = ItemLine(lineLoc, provider)
        lines.add(newLine)
        recalculateLocations()
        getOnlineViewers().forEach { try { newLine.spawn(it) } catch (_: Exception) {} }
        return newLine
    }

    /**
     * Builds every line first and recalculates once, so viewers get one teleport pass rather than
     * one per line. Accepts String, ItemStack, DynamicText and DynamicItem; any other type throws
     * IllegalArgumentException.
     */
    fun addLines(contents: List<Any>) {
        val addedLines = mutableListOf<HologramLine>()

        for (content in contents) {
            val line = when (content) {
                is String -> TextLine(location.clone(), content)
                is ItemStack -> ItemLine(location.clone(), content)
                is DynamicText -> TextLine(location.clone(), content.provider)
                is DynamicItem -> ItemLine(location.clone(), content.provider)
                else -> throw IllegalArgumentException("Tipo não suportado para linha: ${content.javaClass.name}")
            }
            lines.add(line)
            addedLines.add(line)
        }

        recalculateLocations()

        val onlineViewers = getOnlineViewers()
        for (p in onlineViewers) {
            try {
                for (line in addedLines) line.spawn(p)
            } catch (_: Exception) {}
        }
    }

    /**
     * Shows only non-NPC, connected players within range now. Since isGlobal becomes true,
     * checkVisibility picks up the others later.
     */
    fun showAll() {
        isGlobal = true
        val players = location.world?.players!!
        for (p in players) {
            if (!p.hasMetadata("NPC") && p.address != null && p.location.distanceSquared(location) <= RENDER_DISTANCE_SQ) {
                show(p)
            }
        }
    }

    /**
     * Resolves viewers directly instead of through getOnlineViewers, so online viewers in another
     * world still get despawn calls.
     */
    fun hideAll() {
        isGlobal = false
        // Cópia segura e filtrada apenas para hide instantâneo
        val currentOnline = viewers.mapNotNull { Bukkit.getPlayer(it) }
        currentOnline.forEach { hide(it) }
    }

    fun updateAll() { update() }

    /**
     * Only ItemLine instances animate, and they are handed the whole viewer list at once.
     */
    fun tickAnimationAll() {
        // Filtra via helper para acionar limpeza de offline players sem crashar
        val currentOnline = getOnlineViewers()
        if (currentOnline.isEmpty()) return
        for (line in lines) {
            if (line is ItemLine) try { line.tickAnimation(currentOnline) } catch (_: Exception) {}
        }
    }

    /**
     * If the new content matches the existing line kind, only the provider is swapped and viewers
     * get update. Otherwise the line is despawned, replaced at the same index, restacked and
     * respawned. For example, an ItemStack given for a TextLine index takes the replacement path.
     */
    fun setLine(index: Int, content: Any) {
        if (index < 0 || index >= lines.size) throw IndexOutOfBoundsException("Index inválido")
        val line = lines[index]
        var updated = false

        // A static value is wrapped in a Function that ignores the player, so static and dynamic
        // lines share one provider form.
        if (line is TextLine && content is String) { line.textProvider = Function { content }; updated = true }
        else if (line is TextLine && content is DynamicText) { line.textProvider = content.provider; updated = true }
        else if (line is ItemLine && content is ItemStack) { line.itemProvider = Function { content }; updated = true }
        else if (line is ItemLine && content is DynamicItem) { line.itemProvider = content.provider; updated = true }

        // Fetched once, so the same players receive the despawn and the respawn.
        val viewersOnline = getOnlineViewers()

        if (updated) {
            for (p in viewersOnline) try { line.update(p) } catch (_: Exception) {}
        } else {
            for (p in viewersOnline) try { line.despawn(p) } catch (_: Exception) {}
            val newLine = when(content) {
                is String -> TextLine(location.clone(), content)
                is ItemStack -> ItemLine(location.clone(), content)
                is DynamicText -> TextLine(location.clone(), content.provider)
                is DynamicItem -> ItemLine(location.clone(), content.provider)
                else -> throw IllegalArgumentException("Tipo não suportado")
            }
            lines[index] = newLine
            // The replacement's height can differ from the old line's, so every line is restacked.
            recalculateLocations()
            for (p in viewersOnline) try { newLine.spawn(p) } catch (_: Exception) {}
        }
    }

    /**
     * The old lines are despawned for the viewer list taken before the clear. The same players
     * then receive the rebuilt lines.
     */
    fun setLines(newContents: List<Any>) {
        val viewersOnline = getOnlineViewers()
        for (p in viewersOnline) try { for (l in lines) l.despawn(p) } catch (_: Exception) {}
        lines.clear()

        for (content in newContents) {
            when (content) {
                is String -> lines.add(TextLine(location.clone(), content))
                is ItemStack -> lines.add(ItemLine(location.clone(), content))
                is DynamicText -> lines.add(TextLine(location.clone(), content.provider))
                is DynamicItem -> lines.add(ItemLine(location.clone(), content.provider))
                else -> throw IllegalArgumentException("Tipo não suportado")
            }
        }
        recalculateLocations()
        for (p in viewersOnline) for (l in lines) try { l.spawn(p) } catch (_: Exception) {}
    }

    fun removeLine(line: HologramLine) {
        lines.remove(line)
        // The removed line is no longer in lines, so it is despawned here; the later teleport pass
        // does not touch it.
        for (p in getOnlineViewers()) try { line.despawn(p) } catch (_: Exception) {}
        recalculateLocations()
    }

    fun show(player: Player) {
        if (player.world != location.world || player.address == null) return
        if (player.location.distanceSquared(location) > RENDER_DISTANCE_SQ) return
        // add returns false for an existing viewer, which prevents duplicate spawns. isGlobal is
        // not checked here, so non-global holograms can be shown one player at a time.
        if (viewers.add(player.uniqueId)) {
            for (line in lines) try { line.spawn(player) } catch (_: Exception) {}
        }
    }

    fun hide(player: Player) {
        if (viewers.remove(player.uniqueId)) {
            try { for (line in lines) line.despawn(player) } catch (_: Exception) {}
        }
    }

    fun update() {
        for (p in getOnlineViewers()) {
            for (line in lines) try { line.update(p) } catch (_: Exception) {}
        }
    }

    /**
     * Three outcomes: global, near and new spawns the lines; global, near and already viewing
     * refreshes them; anything else despawns them if the player was viewing.
     */
    fun update(player: Player) {
        if (player.address == null) return
        val isNear = player.world == location.world && player.location.distanceSquared(location) <= RENDER_DISTANCE_SQ
        if (isGlobal && isNear) {
            if (viewers.add(player.uniqueId)) for (l in lines) try { l.spawn(player) } catch (_:Exception) {} else for (l in lines) try { l.update(player) } catch (_:Exception) {}
        } else {
            if (viewers.remove(player.uniqueId)) try { for (l in lines) l.despawn(player) } catch (_:Exception) {}
        }
    }

    /**
     * Leaving activeHolograms first stops the timer and getByEntityId from reaching this instance.
     */
    fun destroy() {
        activeHolograms.remove(this)
        // Cópia segura para destruição
        val currentOnline = viewers.mapNotNull { Bukkit.getPlayer(it) }
        for (p in currentOnline) {
            try { for (line in lines) line.despawn(p) } catch (_: Exception) {}
        }
        viewers.clear()
        lines.clear()
    }

    /**
     * Only viewers that getOnlineViewers keeps receive the moved lines; nobody is shown or hidden
     * until the next visibility check.
     */
    fun teleport(newLocation: Location) {
        this.location = newLocation
        recalculateLocations()
    }

    /**
     * Example with lines [A, B, C]: C sits at y, B at y plus C's height, and A at y plus the
     * heights of C and B.
     */
    private fun recalculateLocations() {
        var currentY = location.y
        for (i in lines.size - 1 downTo 0) {
            val line = lines[i]
            val lineLoc = location.clone()
            lineLoc.y = currentY
            line.setLocation(lineLoc)
            currentY += line.height
        }

        // Teleporta as partes para os viewers online
        val currentOnline = getOnlineViewers()
        if (currentOnline.isEmpty()) return

        for (player in currentOnline) {
            try { for (line in lines) line.teleport(player) } catch (_: Exception) {}
        }
    }

    companion object {
        val activeHolograms = mutableSetOf<Hologram>()
        /**
         * Rises once per timer run; the check modulo 10 limits visibility passes to every tenth
         * tick.
         */
        var tickCounter = 0
        /**
         * The square of 40 blocks, compared against distanceSquared to avoid a square root.
         */
        const val RENDER_DISTANCE_SQ = 1600.0

        /**
         * Registers HologramTracker and starts a timer with no delay and a one-tick period.
         * Calling it again adds another listener and timer.
         */
        fun setup() {
            Bukkit.getPluginManager().registerEvents(HologramTracker, Main.instance)
            Bukkit.getScheduler().runTaskTimer(Main.instance, Runnable {
                tickCounter++
                val shouldCheckVisibility = (tickCounter % 10 == 0)

                for (holo in activeHolograms) {
                    holo.tickAnimationAll()
                    if (shouldCheckVisibility) {
                        holo.checkVisibility()
                    }
                }
            }, 0L, 1L)
        }

        fun getByEntityId(entityId: Int): Hologram? {
            // Linear scan over every hologram and its lines; returns the first match, or null if
            // no line owns the id.
            return activeHolograms.find { it.lines.any { line -> line.entityIds.contains(entityId) } }
        }
    }
}
