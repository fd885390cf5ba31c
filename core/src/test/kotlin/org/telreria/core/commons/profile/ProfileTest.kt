/*
 * Checks Profile persistence against the test MariaDB started by TestServers. Each test makes a
 * profile for a random UUID and changes it, then calls reload. reload waits for the common-pool
 * saveAsync writes, drops the cached profile and loads it again, so the assertions see only what
 * reached the database. The tests also cover copies from the query cache, row creation stamps, the
 * level formulas, buying a join message with gems and summing per-mode game statistics.
 */
package org.telreria.core.commons.profile

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.telreria.core.commons.TestServers
import org.telreria.core.commons.TestServers.newProfile
import org.telreria.core.commons.TestServers.reload
import org.telreria.core.commons.database.tables.mysql.ProfileTable
import org.telreria.core.commons.database.tables.mysql.SecurityToLinkTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.JoinMessageCosmeticTable
import org.telreria.core.commons.level.LevelCalculator
import org.telreria.core.commons.profile.games.BedWarsGameStatistics
import org.telreria.core.commons.profile.games.SkyWarsGameStatistics
import org.telreria.core.commons.utils.stats.BedWarsStats
import org.telreria.core.commons.utils.stats.SkyWarsStats

class ProfileTest {

    @Test
    fun `a new player gets a profile and game rows with the defaults, stored for the next load`() {
        val profile = newProfile()
        assertEquals(0L, profile.gems)
        assertEquals(0L, profile.experience().experience)
        // A new profile already owns this one join message, flagged true, the flag a later test
        // shows to mark the selected message.
        assertEquals(mapOf("05c8fecf-12e9-426e-ba76-29fabb2301d3" to true), profile.joinMessages)
        assertEquals(0L, profile.skywarsStatistics.coins)
        assertEquals(0L, profile.bedWarsGameStatistics.coins)
        assertEquals(0L, profile.valoWarsGameStatistics.coins)
        assertEquals(BedWarsGameStatistics(), profile.bedWarsGameStatistics.solo)
        // No cosmetic starts selected in the fresh BedWars cosmetics.
        assertTrue(profile.bedWarsGameStatistics.cosmetics!!.getSelectedCosmetics(null).isEmpty())
        // the join listener names the player right away
        profile.nickname = "Novato"
        // saveAsync runs on the common pool; reload waits for it before unloading the cached
        // profile.
        profile.saveAsync()

        val loaded = reload(profile)
        // A distinct instance shows the value came from the database and not from the cached
        // object.
        assertTrue(loaded !== profile)
        assertEquals(profile.id, loaded.id)
        assertEquals("Novato", loaded.nickname)
        assertEquals(profile.firstJoin, loaded.firstJoin)
        assertEquals(profile.bedWarsGameStatistics.id, loaded.bedWarsGameStatistics.id)
        assertEquals(profile.valoWarsGameStatistics.id, loaded.valoWarsGameStatistics.id)
        // With no group stored the parent is "default", and the prefixed name equals the bare
        // nickname, so no prefix text is added.
        assertEquals("default", loaded.parentName)
        assertEquals("Novato", loaded.prefixedPlayerName)
        // No password has been set, so the check fails.
        assertFalse(loaded.verifyPassword("senha"))
    }

    @Test
    fun `gems are added, removed down to zero and set, and persist`() {
        val profile = newProfile()
        profile.addGems(50)
        profile.removeGems(20)
        // 50 added and 20 removed gives 30. These calls persist without an explicit saveAsync,
        // unlike the plain gems setter below.
        assertEquals(30L, reload(profile).gems)
        // Removing 80 from 30 clamps at zero rather than going negative.
        profile.removeGems(80)
        assertEquals(0L, reload(profile).gems)
        profile.gems = 7
        profile.saveAsync()
        assertEquals(7L, reload(profile).gems)
    }

    @Test
    fun `toggling a preference writes the json column and calls its callback`() {
        val profile = newProfile()
        val calls = mutableListOf<Boolean>()
        // The callback is a single static hook for all profiles, so the identity check keeps calls
        // for other profiles out of the list.
        Preferences.alterTellCallback = { value, p -> if (p === profile) calls += value }
        assertTrue(profile.preferences().isTellActive)
        profile.preferences().alterTell()
        // One toggle from the default true calls back once, with the new value false.
        assertEquals(listOf(false), calls)
        val loaded = reload(profile)
        assertFalse(loaded.preferences().isTellActive)
        // After the reload only tell differs from the default preferences.
        assertEquals(UserPreferences(tell = false), loaded.preferences)
    }

    @Test
    fun `each read from the query cache is a copy, and a new row is stamped when made`() {
        val profile = newProfile()
        // Gives the row a non-null preferences value, so the cache check below can dereference it.
        profile.preferences = UserPreferences()
        profile.saveAsync()
        TestServers.awaitWrites()
        val id = profile.uniqueId.toString()
        // Changing an object returned by ProfileTable.get must not reach the cache: the next get
        // still shows the default tell of true.
        ProfileTable.get("uuid", id)!!.preferences!!.tell = false
        assertTrue(ProfileTable.get("uuid", id)!!.preferences!!.tell)

        val first = SecurityToLinkTable.create()
        // The 20 ms pause keeps the two creation times apart, so the strict comparison holds.
        Thread.sleep(20)
        // create() stamps createdAt at once, even on the first row that is never saved.
        // getWithoutCache reads the stored row past the cache, and its stamp equals the in-memory
        // one.
        val second = SecurityToLinkTable.create().apply { save() }
        assertTrue(second.createdAt!! > first.createdAt!!)
        assertEquals(second.createdAt, SecurityToLinkTable.getWithoutCache(second.id!!)!!.createdAt)
    }

    @Test
    fun `experience gives level, next level and progress`() {
        // Level 1 runs to 999 and level 2 starts at 1000. Level 3 needs 2010 in total, so level 2
        // spans 1010. At 1505, that is 505 into the band, half of 1010, giving 50%, and 2010 −
        // 1505 = 505 are still missing.
        assertEquals(1, LevelCalculator.level(999))
        assertEquals(2, LevelCalculator.level(1000))
        assertEquals(2010, LevelCalculator.accumulatedXP(3))
        assertEquals(50.0, LevelCalculator.nextLevelPercentage(1505))
        assertEquals(505, LevelCalculator.missingNextLevelXP(1505, 2))
        // 50% fills 5 of the 10 bar cells in §b and leaves 5 in §7.
        assertTrue(LevelCalculator.createProgressBar(50.0).startsWith("§f[§b█████§7█████§f]"))

        val profile = newProfile()
        // 2010 is exactly the total for level 3, so the loaded profile is level 3 with level 4
        // next.
        profile.experience().addExperience(2010)
        // A negative addition is refused with IllegalArgumentException, whereas setExperience
        // below clamps a negative value to zero.
        assertThrows(IllegalArgumentException::class.java) { profile.experience().addExperience(-1) }
        val experience = reload(profile).experience()
        assertEquals(3, experience.level)
        assertEquals(4, experience.nextLevel)
        experience.setExperience(-5)
        assertEquals(0L, experience.experience)
    }

    @Test
    fun `a join message is bought with gems, selected and kept`() {
        // A join-message cosmetic costing 60 gems, saved so that buy can find it by uuid.
        val message = JoinMessageCosmeticTable.create().apply {
            uuid = java.util.UUID.randomUUID().toString(); name = "Chegada"; description = "§7Entrada"
            rarity = "RARO"; price = 60; message = "{player} §echegou!"
        }
        TestServers.start()
        message.save()
        val profile = newProfile()
        profile.nickname = "Ana"
        // With 0 gems the buy fails. With 100 it succeeds and leaves 40, and buying an owned
        // message again fails.
        assertFalse(JoinMessageCosmetic.buy(profile, message.uuid!!))
        profile.gems = 100
        assertTrue(JoinMessageCosmetic.buy(profile, message.uuid!!))
        assertFalse(JoinMessageCosmetic.buy(profile, message.uuid!!))

        val loaded = reload(profile)
        assertEquals(40L, loaded.gems)
        // Buying also selects the new message, and {player} in its text is replaced with the
        // nickname.
        assertEquals(message.uuid, JoinMessageCosmetic.getSelectedJoinMessageUUID(loaded))
        assertEquals("Ana §echegou!", JoinMessageCosmetic.getReplacedJoinMessage(loaded, message.uuid!!))
        JoinMessageCosmetic.setJoinMessage(loaded, "05c8fecf-12e9-426e-ba76-29fabb2301d3")
        // Selecting the default message moves the true flag to it; the bought message stays owned,
        // flagged false.
        assertEquals(mapOf("05c8fecf-12e9-426e-ba76-29fabb2301d3" to true, message.uuid to false), reload(loaded).joinMessages)
    }

    @Test
    fun `statistics add up the modes of the stored rows`() {
        val profile = newProfile()
        profile.bedWarsGameStatistics.apply {
            // The modes sum to 3 + 1 = 4 games, 6 + 1 = 7 kills, 2 wins, 1 + 1 = 2 losses and 4
            // deaths. The ratios are then kdr 7/4 = 1.75, final kdr 2/4 = 0.50 and wlr 2/2 = 1.00.
            solo = BedWarsGameStatistics(games = 3, kills = 6, finalKills = 2, wins = 2, deaths = 4, losses = 1, bedsDestroyed = 1)
            duel1v1 = BedWarsGameStatistics(games = 1, kills = 1, wins = 0, losses = 1, bedsLost = 1)
            saveAsync()
        }
        profile.skywarsStatistics.apply {
            duo = SkyWarsGameStatistics(games = 2, kills = 5, wins = 1, losses = 2, assists = 3)
            saveAsync()
        }
        val loaded = reload(profile)
        val bw = BedWarsStats.fetch(loaded)
        assertEquals(listOf(4L, 7L, 2L, 2L, 4L, 2L, 1L, 1L), with(bw) { listOf(games, kills, finalkills, wins, deaths, losses, bedsDestroyed, bedsLost) })
        // Ratios come back as two-decimal strings whose separator follows the locale; replacing
        // ',' lets the check pass under either separator.
        assertEquals(listOf("1.75", "0.50", "1.00"), listOf(bw.kdr, bw.fKdr, bw.wlr).map { it.replace(',', '.') })
        val sw = SkyWarsStats.fetch(loaded)
        assertEquals(listOf(2L, 5L, 1L, 2L, 3L), with(sw) { listOf(games, kills, wins, losses, assists) })
        assertEquals("2.50", sw.kdr.replace(',', '.'))
    }
}
