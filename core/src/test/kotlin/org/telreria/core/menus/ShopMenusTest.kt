/*
 * Drives the Sky Wars shop menus as a player would, by clicking slot numbers, and checks titles,
 * item text, pane colours, chat messages and what gets persisted. The companion seeds one cage
 * category and one per-mode kit category with their cosmetics once for the class, and it clears
 * them before seeding and after all tests. Each test uses its own MenuPlayer, so purchases and
 * selections from one test never reach another. After the clicks, saved() waits for pending writes
 * and then reads the row past the cache. states() maps that row back to cosmetic names through the
 * seeded lists.
 */
package org.telreria.core.menus

import java.util.UUID
import org.bukkit.Material
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategoryTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.SkywarsCosmeticsTable
import org.telreria.core.commons.database.tables.mysql.games.SkyWarsTable
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.CosmeticsLevels
import org.telreria.core.commons.profile.games.GameCosmetics
import org.telreria.core.menus.shop.ShopMainMenu
import org.telreria.core.menus.shop.UpgradeMenu

class ShopMenusTest {

    companion object {
        /**
         * Seeded as Jaula A (100 coins or 10 gems) and then the free Jaula B. states() looks names
         * up in this list and in kits.
         */
        lateinit var cages: List<Cosmetics>
        /**
         * Holds Kit A (three levels), Kit B and Kit C, all free. The third test takes them by
         * index, so their order matters.
         */
        lateinit var kits: List<Cosmetics>

        /**
         * Creates and saves a skywars category. The quantity is the selection limit the tests run
         * into: the kit category's 2 shows up as "máximo de 2", and the cage category's 1 makes
         * selecting Jaula B drop Jaula A. With multimodes on, the tests expect {mode} in the name
         * to become the mode name, as in "Kits Solo" and "Kits Dupla".
         */
        private fun category(name: String, multimodes: Boolean, quantity: Long) = CosmeticsCategoryTable.create().apply {
            this.name = name; game = "skywars"; icon = "CHEST"; this.quantity = quantity; this.multimodes = multimodes; save()
        }

        /**
         * The random uuid keeps each seeded cosmetic distinct between runs. The test's helpers
         * match cosmetics by this uuid, not by name.
         */
        private fun cosmetic(category: CosmeticsCategory, name: String, coins: Long, gems: Long, levels: List<CosmeticsLevels> = listOf()) =
            SkywarsCosmeticsTable.create().apply {
                uuid = UUID.randomUUID().toString(); this.name = name; rarity = "COMUM"; icon = "IRON_BARS"
                this.category = category.id; this.coins = coins; this.gems = gems; this.levels = levels; save()
            }

        @AfterAll
        @JvmStatic
        fun clean() {
            // clean() also runs before seeding, so rows left by an aborted run cannot change
            // counts such as the "0/2" progress of the cage category.
            SkywarsCosmeticsTable.delete(mapOf())
            CosmeticsCategoryTable.delete(mapOf("game" to "skywars"))
        }

        @BeforeAll
        @JvmStatic
        fun seed() {
            // The servers must be started before any table is touched.
            TestServers.start()
            clean()
            val cageCategory = category("Jaulas", false, 1)
            // hasDefault is set after creation, so the category is saved a second time to persist
            // the flag.
            val kitCategory = category("Kits {mode}", true, 2).apply { hasDefault = true; save() }
            cages = listOf(cosmetic(cageCategory, "Jaula A", 100, 10), cosmetic(cageCategory, "Jaula B", 0, 0))
            // Level n costs 40 × (n − 1), giving 0, 40 and 80 coins. With 100 coins, upgrading to
            // level 2 leaves 60, which is too little for level 3 at 80. The second test checks
            // exactly that.
            val levels = (1L..3L).map { CosmeticsLevels(it, "Nível $it", mapOf("GLOBAL" to "Kit nível $it"), 40 * (it - 1)) }
            // The GLOBAL and SOLO descriptions differ, so the Solo abilities menu showing "Arco
            // solo" proves the mode-specific text wins over the global one.
            val kitA = cosmetic(kitCategory, "Kit A", 0, 0, levels).apply { description = mapOf("GLOBAL" to "Arco e flechas", "SOLO" to "Arco solo"); save() }
            kits = listOf(kitA, cosmetic(kitCategory, "Kit B", 0, 0), cosmetic(kitCategory, "Kit C", 0, 0))
        }
    }

    /**
     * awaitWrites runs first so the row reflects the clicks just made. The !! fails the test
     * outright if the player has no row.
     */
    private fun MenuPlayer.saved() = TestServers.awaitWrites().let { SkyWarsTable.getWithoutCache("uuid", player.uniqueId.toString())!! }
    /**
     * Maps each stored cosmetic to name → (level, active). first{} throws on an id outside the
     * seeded lists, which is why Kit D in the third test is checked with single{} instead.
     */
    private fun List<GameCosmetics>.states() = associate { g -> (cages + kits).first { it.uuid == g.cosmeticId }.name to (g.level to g.isActive) }

    @Test
    fun `cosmetics are bought with coins or gems, a short balance refused, and selected within their category's limit`() {
        // The player starts with 60 coins and 5 gems, below both of Jaula A's prices of 100 coins
        // and 10 gems.
        val p = MenuPlayer("MnLoja")
        p.profile.skywarsStatistics.coins = 60
        p.profile.gems = 5
        p.hotbar("shop:skywars")
        assertEquals("Loja do Sky Wars", p.title)
        p.click(14)
        assertEquals("Sky Wars - Cosméticos", p.title)
        assertEquals("Jaulas\n\nProgresso: 0/2 (0%)", p.text(4))
        assertEquals(Material.LIME_STAINED_GLASS_PANE, p[13]?.type)
        assertTrue(p.text(19).endsWith("Compre hoje mesmo por 100 coins\nou por 10 gems.\n\nVocê não tem saldo suficiente."), p.text(19))
        // Slot 19 opens the purchase confirmation. The coin button (11) and then the gem button
        // (15) are both refused with a message, and the confirmation stays open, as the next
        // assert shows.
        p.click(19).click(11).click(15)
        assertEquals("Confirmar Compra", p.title)
        // Raising the balance to 150 lets the coin purchase go through, leaving 150 − 100 = 50.
        // That is the balance asserted at the end. The first cage bought is also equipped.
        p.profile.skywarsStatistics.coins = 150
        p.click(11)
        assertEquals("Sky Wars - Cosméticos", p.title)
        assertEquals("Jaula A (Selecionado)", p.text(19).lines()[0])
        // Jaula B costs 0, so the gem button buys it without equipping it. Clicking it again
        // selects it, and because the cage limit is 1, Jaula A loses its selection.
        p.click(20).click(15).click(20)
        assertEquals(listOf("Jaula A", "Jaula B (Selecionado)"), listOf(19, 20).map { p.text(it).lines()[0] })
        // A further click on the selected Jaula B deselects it. That produces the last of the six
        // messages, in the order the clicks happened.
        p.click(20)
        assertEquals(listOf("Você não tem coins suficientes para comprar este item.", "Você não tem gems suficientes para comprar este item.",
            "Você comprou e equipou o item Jaula A!", "Você comprou o item Jaula B!", "Você selecionou Jaula B.", "Você desselecionou Jaula B."), p.messages)
        // Jaula A is selected again, then slot 48 is clicked. Afterwards no cage shows as selected
        // and both are stored inactive at level 1.
        p.click(19).click(48)
        assertEquals("Jaula A", p.text(19).lines()[0])
        assertEquals(mapOf("Jaula A" to (1 to false), "Jaula B" to (1 to false)), p.saved().cosmetics!!.globalCosmetics.states())
        assertEquals(50L, p.saved().coins)
        // Slot 49 leads back to the main shop.
        assertEquals("Loja do Sky Wars", p.click(49).title)
    }

    @Test
    fun `kits are upgraded level by level, and a full selection lets the player choose which ability to swap`() {
        val p = MenuPlayer("MnKits")
        // 100 coins, and all three kits owned in Solo only, so upgrade prices and the two-kit
        // limit can be reached.
        p.profile.skywarsStatistics.coins = 100
        kits.forEach { p.profile.skywarsStatistics.cosmetics!!.give(p.profile, GameMode.SW_SOLO, it) }
        p.hotbar("shop:skywars").click(12)
        assertEquals("Sky Wars - Kits e Habilidades", p.title)
        assertEquals(listOf("Kits Solo", "Kits Dupla", "Restaurar padrão"), listOf(3, 4, 48).map { p.text(it).lines()[0] })
        p.click(19)
        assertEquals("Melhorias - Kit A", p.title)
        // For Kit A, level 1 is owned (lime), level 2 is affordable at 40 coins (yellow) and level
        // 3 cannot be bought yet (black).
        assertEquals(listOf(Material.LIME_STAINED_GLASS_PANE, Material.YELLOW_STAINED_GLASS_PANE, Material.BLACK_STAINED_GLASS_PANE), (10..12).map { p[it]?.type })
        p.click(11)
        assertEquals("Confirmar Melhoria", p.title)
        assertTrue(p.text(11).startsWith("Upar com Coins\nUpe Kit A para o Nível 2") && "Você ficará com 60 coins" in p.text(11), p.text(11))
        p.click(11)
        // After paying 40, the 60 coins left fall short of level 3's 80, so its pane turns red.
        assertEquals(listOf(Material.LIME_STAINED_GLASS_PANE, Material.LIME_STAINED_GLASS_PANE, Material.RED_STAINED_GLASS_PANE), (10..12).map { p[it]?.type })
        assertTrue(p.text(12).endsWith("Preço: 80 coins\n\nVocê não tem coins suficientes."), p.text(12))
        // Slot 30 in the upgrade menu selects Kit A for Solo, and its dye turns lime.
        p.click(30)
        assertEquals(Material.LIME_DYE, p[30]?.type)
        // Kit B is selected as the second kit. Selecting Kit C past the limit of 2 is refused and
        // opens the abilities menu, where the player picks which selected kit to replace.
        p.click(32).click(20).click(21)
        assertEquals("Habilidades do Sky Wars", p.title)
        assertEquals(listOf("Kit A\nArco solo\n\nClique para desselecionar.", "Kit B"), listOf(p.text(11), p.text(13).lines()[0]))
        // Clicking Kit A swaps it for Kit C. Kit A keeps its level 2 but becomes inactive.
        p.click(11)
        assertEquals(listOf("Você upou Kit A para o Nível 2.", "Você selecionou Kit A para o modo Solo.", "Você selecionou Kit B para o modo Solo.",
            "Não foi possivel selecionar este item, pois você já possui o máximo de 2 itens selecionados.", "Você trocou a habilidade Kit A por Kit C."), p.messages)
        assertEquals("Sky Wars - Kits e Habilidades", p.title)
        assertEquals(mapOf("Kit A" to (2 to false), "Kit B" to (1 to true), "Kit C" to (1 to true)), p.saved().cosmetics!!.cosmetics[GameMode.SW_SOLO]!!.states())
        assertEquals(60L, p.saved().coins)
        // Selecting Kit A again with two kits already active leads to the abilities menu once
        // more.
        p.click(19).click(30)
        assertEquals("Habilidades do Sky Wars", p.title)

        // On the Dupla tab (slot 4), Kit B is not owned yet. Its 0-coin price buys it with the
        // coins button, and it is equipped only in SW_DUO; the Solo entries are left as they were.
        p.click(31).click(4).click(20).click(11)
        assertEquals("Você comprou e equipou o item Kit B!", p.messages.last())
        assertEquals(Material.LIME_STAINED_GLASS_PANE, p[13]?.type)
        assertEquals(mapOf("Kit B" to (1 to true)), p.saved().cosmetics!!.cosmetics[GameMode.SW_DUO]!!.states())
        p.click(20)
        assertEquals("Você desselecionou Kit B para o modo Dupla.", p.messages.last())
    }

    @Test
    fun `a menu opened for one mode shows and changes that mode's kits, and a one-item category's kit is selected from its upgrades`() {
        val p = MenuPlayer("MnModo")
        val cosmetics = p.profile.skywarsStatistics.cosmetics!!
        // Kit A is owned only in Solo, while Kit B is owned and active in both modes. This lets
        // the assertions tell the two modes apart.
        cosmetics.give(p.profile, GameMode.SW_SOLO, kits[0])
        for (mode in listOf(GameMode.SW_SOLO, GameMode.SW_DUO)) {
            cosmetics.give(p.profile, mode, kits[1])
            cosmetics.changeState(p.profile, mode, kits[1], true)
        }
        // Opened on the server thread, directly in Dupla mode, rather than through the hotbar.
        p.host.server.runSync { ShopMainMenu(p.profile, GameList.SKYWARS, true, GameMode.SW_DUO) }
        assertEquals("Kits Dupla", p.text(4).lines()[0])
        assertTrue("Categoria: Kits Dupla" in p.text(50) && "▪ Kit B" in p.text(50), p.text(50))
        // Kit A is not owned in Dupla, so its buy text appears even though Solo owns it.
        assertTrue(p.text(19).endsWith("Compre hoje mesmo por 0 coins\nou por 0 gems.\n\nClique para comprar."), p.text(19))
        // Slot 48 deactivates only the Dupla kit. The Solo selection of Kit B stays active.
        p.click(48)
        val saved = p.saved().cosmetics!!.cosmetics
        assertEquals(mapOf("Kit A" to (1 to false), "Kit B" to (1 to true)), saved[GameMode.SW_SOLO]!!.states())
        assertEquals(mapOf("Kit B" to (1 to false)), saved[GameMode.SW_DUO]!!.states())
        assertEquals("Confirmar Compra", p.click(19).title)

        // Kit D's category is not multimode and allows one item. The kit is given with a null
        // mode, so it lands in the global cosmetics.
        val single = category("Kit único", false, 1)
        val kit = cosmetic(single, "Kit D", 0, 0, (1L..2L).map { CosmeticsLevels(it, "Nível $it", mapOf(), 0) })
        cosmetics.give(p.profile, null, kit)
        p.host.server.runSync { UpgradeMenu(p.profile, GameList.SKYWARS, null, single, kit) }
        // In the upgrade menu, slot 30 selects the kit, and the saved global entry becomes active.
        p.click(30)
        assertTrue(p.saved().cosmetics!!.globalCosmetics.single { it.cosmeticId == kit.uuid }.isActive)
        // Kit D and its category are removed so the shared seed data stays as seeded.
        SkywarsCosmeticsTable.delete("uuid", kit.uuid!!)
        CosmeticsCategoryTable.delete("id", single.id!!)
    }
}
