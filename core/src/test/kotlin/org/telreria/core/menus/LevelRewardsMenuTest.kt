/*
 * Checks the /nivel level path menu against level ranges and rewards seeded directly in MySQL.
 * Both tables are emptied at the start and again at the end, because the database is shared with
 * other tests. A player with 2500 XP opens the menu, and the test reads each level's colour,
 * symbol, state and reward tag by slot. It then claims rewards, checks the comma-joined list of
 * collected levels saved per player, and covers two cache additions in one tick. Finally it pages
 * forward and back and checks how LevelManager.findMissingRanges reports levels that no range
 * covers.
 */
package org.telreria.core.menus

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.database.models.LevelRewards
import org.telreria.core.commons.database.models.Levels
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsCollectedTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelRewardsTable
import org.telreria.core.commons.database.tables.mysql.levels.LevelsTable
import org.telreria.core.level.LevelManager
import org.telreria.core.level.LevelRewardsManager
import org.telreria.core.menus.MenuPlayer.Companion.eventually

class LevelRewardsMenuTest {

    @Test
    fun `the level path shows each level's state in the levels' colours by page, and a reached level's reward is claimed once`() {
        TestServers.start()
        LevelsTable.delete(mapOf())
        LevelRewardsTable.delete(mapOf())
        // "1-2" colours levels 1 and 2 yellow with one symbol, and "3+" colours every level from 3
        // up red; display names show the & codes as §.
        for ((range, color, symbol) in listOf(Triple("1-2", "&e", "✧"), Triple("3+", "&c", "✹")))
            (LevelsTable.create() as Levels).apply { level = range; this.color = color; this.symbol = symbol }.save()
        for ((level, name) in listOf(2 to "Caixa", 3 to "Baú", 30 to "Tesouro"))
            (LevelRewardsTable.create() as LevelRewards).apply { this.level = "$level"; this.name = name; command = "gems add {player} $level" }.save()
        val p = MenuPlayer("MnNivel")
        // 2500 XP is enough for level 3 but short of the 3030 XP that level 4 needs, as the text
        // at slot 19 states.
        p.profile.experience = 2500
        p.command("/nivel")
        assertEquals("Seu nível na Hight", p.title)
        assertTrue(p.text(4).startsWith("Estatísticas de Nível\nInformações do seu nível:\n\nNível atual: 3 ✹\nPróximo nível: 4 ✹"), p.text(4))
        // The path does not run left to right in one row: levels 1, 2, 3 and 4 sit in slots 0, 1,
        // 10 and 19.
        assertEquals(listOf("§e1 ✧", "§e2 ✧", "§c3 ✹", "§c4 ✹"), listOf(0, 1, 10, 19).map { p[it]!!.itemMeta.displayName })
        assertTrue(p.text(0).endsWith("Este nível não tem recompensas."))
        assertEquals(listOf("2", "3"), listOf(1, 10).map { p.tag(it, "reward_id") })
        assertTrue(p.text(19).contains("XP necessário: 3.030 XP\nVocê tem: 2.500 XP\n\nRecompensa:\n▪ Nenhuma"), p.text(19))
        // Slot 1 is clicked twice, yet only one pair of messages for level 2 follows, so a claimed
        // reward is not paid again; gems end at 2 + 3 = 5.
        p.click(1).click(1).click(10)
        assertEquals(listOf("Você recebeu 2 Gems!", "Você resgatou a recompensa Caixa do nível 2 ✧!", "Você recebeu 3 Gems!",
            "Você resgatou a recompensa Baú do nível 3 ✹!"), p.messages)
        assertEquals(5L, p.profile.gems)
        assertTrue(listOf(1, 10).all { p.text(it).endsWith("Você já coletou essa recompensa.") })
        val id = p.player.uniqueId.toString()
        // The saved value is the claimed levels joined by commas; requiring more than one
        // character waits past a row that holds only "2".
        assertEquals("2,3", eventually { LevelRewardsCollectedTable.getWithoutCache("uuid", id)?.collected?.takeIf { it.length > 1 } })
        // two changes in one tick for a player with no row yet: one row, holding both
        LevelRewardsCollectedTable.delete("uuid", id)
        // Both additions run inside one synchronous task, so they happen in the same tick for a
        // player with no stored row.
        p.host.server.runSync { LevelRewardsManager.addToCache(p.player, 7); LevelRewardsManager.addToCache(p.player, 8) }
        eventually { LevelRewardsCollectedTable.getAll("uuid", id).takeIf { rows -> rows.any { it.collected == "2,3,7,8" } } }
        // The pause gives any second write time to land before the test asserts that exactly one
        // row exists.
        Thread.sleep(200)
        assertEquals(listOf("2,3,7,8"), LevelRewardsCollectedTable.getAll("uuid", id).map { it.collected })

        // Slot 53 turns to the next page, which starts at level 22 and shows level 30 with its
        // reward in slot 30; with no further page, slot 53 is empty.
        p.click(53)
        assertEquals("§c22 ✹", p[0]!!.itemMeta.displayName)
        assertTrue(p.text(30).startsWith("30 ✹") && "▪ Tesouro" in p.text(30), p.text(30))
        assertEquals(null, p[53])
        p.click(45)
        assertEquals("§e1 ✧", p[0]!!.itemMeta.displayName)
        assertEquals(emptyList<Int>(), LevelManager.findMissingRanges())
        // Dropping the first range ("1-2") leaves levels 1 and 2 with no range, and those are the
        // values reported.
        LevelManager.levelRanges.removeAt(0)
        assertEquals(listOf(1, 2), LevelManager.findMissingRanges())
        LevelsTable.delete(mapOf())
        LevelRewardsTable.delete(mapOf())
    }
}
