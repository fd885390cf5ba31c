/*
 * Tests per-game cosmetics kept in a profile's game statistics row. Categories and cosmetics are
 * created as rows first. A profile then buys with gems or game coins, upgrades through a
 * cosmetic's levels, receives one for free and activates items within each category's quantity
 * limit. Every check after reload reads level and active flag from the database. The last part
 * repeats a purchase for ValoWars, showing that each game keeps its own list and coins.
 */
package org.telreria.core.commons.profile

import java.util.UUID
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.TestServers.reload
import org.telreria.core.commons.database.tables.mysql.cosmetics.BedwarsCosmeticsTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategoryTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.ValoWarsCosmeticsTable
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.profile.games.GameCosmetics
import org.telreria.core.commons.profile.games.Types

class UserCosmeticsTest {

    private fun category() = CosmeticsCategoryTable.create().apply {
        // quantity = 1 lets only one cosmetic of the category be active at a time; the refusal
        // message below quotes this limit.
        name = "Categoria"; game = "bedwars"; icon = "STONE"; quantity = 1; save()
    }

    /**
     * Each level passed in is an upgrade step after the bought level 1. The hat costs 60 coins
     * plus 30 for level 2, so 100 − 60 − 30 leaves the 10 checked after reload.
     */
    private fun cosmetic(category: CosmeticsCategory, coins: Long, gems: Long, vararg levels: CosmeticsLevels) =
        BedwarsCosmeticsTable.create().apply {
            uuid = UUID.randomUUID().toString(); name = "Item"; rarity = "RARO"; icon = "STONE"
            this.category = category.id; this.coins = coins; this.gems = gems; this.levels = levels.toList(); save()
        }

    /**
     * Maps each owned cosmetic's uuid to its level and active flag.
     */
    private fun owned(profile: Profile) =
        profile.bedWarsGameStatistics.cosmetics!!.globalCosmetics.associate { it.uuid to (it.level to it.isActive) }

    @Test
    fun `cosmetics are bought, upgraded and selected within their category, kept in the game row, in each game`() {
        TestServers.start()
        val hats = category()
        val capes = category()
        val hat = cosmetic(hats, 60, 0, CosmeticsLevels(2, "Nível 2", mapOf(), 30))
        val cape = cosmetic(capes, 0, 20)
        val hat2 = cosmetic(hats, 0, 0)
        var profile = TestServers.newProfile()
        assertFalse(profile.bedWarsGameStatistics.cosmetics!!.buy(profile, null, cape, Types.GEMS))
        profile.gems = 50
        // The 20-gem cape fails at 0 gems and succeeds at 50, leaving 30; it is owned at level 1,
        // inactive.
        assertTrue(profile.bedWarsGameStatistics.cosmetics!!.buy(profile, null, cape, Types.GEMS))
        profile = reload(profile)
        assertEquals(30L, profile.gems)
        assertEquals(mapOf(cape.uuid to (1 to false)), owned(profile))

        profile.bedWarsGameStatistics.coins = 100
        assertTrue(profile.bedWarsGameStatistics.cosmetics!!.buy(profile, null, hat, Types.COINS))
        val cosmetics = profile.bedWarsGameStatistics.cosmetics!!
        assertTrue(cosmetics.upgrade(profile, null, hat, Types.COINS))
        // A second upgrade is refused once the hat has reached level 2.
        assertFalse(cosmetics.upgrade(profile, null, hat, Types.COINS))
        // give adds hat2 without taking coins or gems.
        cosmetics.give(profile, null, hat2)
        assertTrue(cosmetics.active(profile, hats, hat).first)
        val refused = cosmetics.active(profile, hats, hat2)
        // Hats allow one active item, so a second hat is refused until the first is deactivated;
        // capes count separately.
        assertEquals(false to "&cNão foi possivel selecionar este item, pois você já possui o máximo de 1 item selecionado.", refused)
        assertTrue(cosmetics.active(profile, capes, cape).first)
        assertTrue(cosmetics.deactive(profile, hats, hat).first)
        assertTrue(cosmetics.active(profile, hats, hat2).first)

        profile = reload(profile)
        assertEquals(10L, profile.bedWarsGameStatistics.coins)
        // The hat keeps level 2 but is inactive after its deactivation, while cape and hat2 are
        // active.
        assertEquals(mapOf(hat.uuid to (2 to false), cape.uuid to (1 to true), hat2.uuid to (1 to true)), owned(profile))
        // The lookup searches only the given game's table, so the BedWars hat is unknown to
        // ValoWars.
        assertEquals(hat.uuid, GameCosmetics(cosmeticId = hat.uuid!!).getCosmetic(GameList.BEDWARS)?.uuid)
        assertNull(GameCosmetics(cosmeticId = hat.uuid!!).getCosmetic(GameList.VALOWARS))

        // This ValoWars cosmetic reuses the hats category id created for bedwars.
        val skin = ValoWarsCosmeticsTable.create().apply {
            uuid = UUID.randomUUID().toString(); name = "Skin"; rarity = "RARO"; icon = "STONE"; category = hats.id; coins = 40; gems = 0; save()
        }
        profile.valoWarsGameStatistics.coins = 50
        assertTrue(profile.valoWarsGameStatistics.cosmetics!!.buy(profile, null, skin, Types.COINS))
        profile = reload(profile)
        assertEquals(10L, profile.valoWarsGameStatistics.coins)
        // The ValoWars list holds only the skin; the BedWars purchases did not enter it.
        assertEquals(listOf(skin.uuid), profile.valoWarsGameStatistics.cosmetics!!.globalCosmetics.map { it.cosmeticId })
    }
}
