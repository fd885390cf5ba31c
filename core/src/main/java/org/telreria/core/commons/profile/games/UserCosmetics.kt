/*
 * Tracks which cosmetics a player owns and has selected for one game. They are split into per-mode
 * lists plus a global list used when no mode is given. The per-mode lists live in cosmeticsToParse
 * keyed by mode name, and cosmetics exposes the same list objects keyed by GameMode through a map
 * that mirrors every write back. Purchases, upgrades, selection changes and gifts resolve the
 * target list the same way, change it in place, then persist by assigning this object to the
 * matching statistics on the Profile and calling saveAsync. Read methods return false or empty
 * results when the list is absent.
 */
package org.telreria.core.commons.profile.games

import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.profile.Cosmetics
import org.telreria.core.commons.profile.Profile

/**
 * game decides which statistics object receives coin changes and saves, and which modes get lists
 * at construction.
 */
data class UserCosmetics(
    var cosmeticsToParse: MutableMap<String, MutableList<GameCosmetics>> = mutableMapOf(),
    var globalCosmetics: MutableList<GameCosmetics> = mutableListOf(),
    var game: GameList
) {
    /**
     * Assigning a new map keeps the same SyncMap. clear drops the old mode names from
     * cosmeticsToParse, and putAll re-adds each entry through put, so both maps stay in step.
     */
    var cosmetics: MutableMap<GameMode, MutableList<GameCosmetics>> = SyncMap()
        set(value) {
            field.clear()
            field.putAll(value)
        }

    init {
        game.getModes().forEach {
            // getOrPut reuses an existing list from cosmeticsToParse or stores a new empty one
            // there. This makes both maps hold the same list object, so items added through
            // cosmetics are visible under the mode name. Modes not returned by getModes get no
            // entry.
            cosmetics[it] = cosmeticsToParse.getOrPut(it.name) { arrayListOf() }
        }
    }

    // Mirrors every change into cosmeticsToParse, keyed by the mode name.
    private inner class SyncMap : HashMap<GameMode, MutableList<GameCosmetics>>() {
        override fun put(
            key: GameMode,
            value: MutableList<GameCosmetics>
        ): MutableList<GameCosmetics>? {
            // The mode name key is written before the GameMode key, so a list stored here is the
            // same object under both keys.
            cosmeticsToParse[key.name] = value
            return super.put(key, value)
        }

        override fun remove(key: GameMode): MutableList<GameCosmetics>? {
            cosmeticsToParse.remove(key.name)
            return super.remove(key)
        }

        override fun putAll(from: Map<out GameMode, MutableList<GameCosmetics>>) {
            // Routes each entry through put so bulk inserts are mirrored as well.
            from.forEach { put(it.key, it.value) }
        }

        override fun clear() {
            // Removes only the names of modes currently held here and leaves other keys in
            // cosmeticsToParse untouched.
            keys.forEach { cosmeticsToParse.remove(it.name) }
            super.clear()
        }
    }

    /**
     * A null mode selects the global list. A mode with no entry yields null, which callers treat
     * as nothing to read or change.
     */
    private fun getTargetCosmetics(gameMode: GameMode?) =
        if (gameMode != null) cosmetics[gameMode] else globalCosmetics

    private fun saveProfile(profile: Profile) {
        // The statistics object is chosen by game, and this instance is assigned before saveAsync
        // so the save includes the current lists.
        when (game) {
            GameList.SKYWARS -> {
                profile.skywarsStatistics.cosmetics = this
                profile.skywarsStatistics.saveAsync()
            }
            GameList.BEDWARS -> {
                profile.bedWarsGameStatistics.cosmetics = this
                profile.bedWarsGameStatistics.saveAsync()
            }
            GameList.VALOWARS -> {
                profile.valoWarsGameStatistics.cosmetics = this
                profile.valoWarsGameStatistics.saveAsync()
            }
        }
    }

    fun isSelected(gameMode: GameMode?, cosmeticId: String): Boolean {
        val targetCosmetics = getTargetCosmetics(gameMode)
        return targetCosmetics?.any { it.cosmeticId == cosmeticId && it.isActive } ?: false
    }

    fun hasItem(gameMode: GameMode?, cosmeticId: String): Boolean {
        val targetCosmetics = getTargetCosmetics(gameMode)
        return targetCosmetics?.any { it.cosmeticId == cosmeticId } ?: false
    }

    fun unselectAll(profile: Profile, category: CosmeticsCategory) {
        // The mode comes from the category, so a category without a mode clears selections in the
        // global list.
        val target = getTargetCosmetics(category.mode) ?: return
        var changed = false
        target.forEach {
            // Matches by category id resolved through getCosmetic. Items whose cosmetic cannot be
            // resolved are left unchanged.
            if (it.isActive && it.getCosmetic(game)?.cosmeticCategory?.id == category.id) {
                it.isActive = false
                changed = true
            }
        }
        // Saves only when at least one item was deselected.
        if (changed) saveProfile(profile)
    }

    fun buy(
        profile: Profile,
        gameMode: GameMode?,
        cosmetic: Cosmetics,
        type: Types,
    ): Boolean {
        // Fails without charging when the list is missing or the cosmetic is already owned.
        val target = getTargetCosmetics(gameMode) ?: return false
        if (target.any { it.cosmeticId == cosmetic.uuid }) return false

        // A missing price counts as 0, so an unpriced cosmetic is free.
        val amount = when (type) {
            Types.COINS -> cosmetic.coins
            Types.GEMS -> cosmetic.gems
        } ?: 0

        // Coins are read from the current game's statistics, while gems are read from the profile.
        val playerAmount = when (type) {
            Types.COINS -> {
                when (game) {
                    GameList.SKYWARS -> profile.skywarsStatistics.coins ?: 0
                    GameList.BEDWARS -> profile.bedWarsGameStatistics.coins ?: 0
                    GameList.VALOWARS -> profile.valoWarsGameStatistics.coins ?: 0
                }
            }
            Types.GEMS -> profile.gems ?: 0
        }

        // Example: with 500 coins and a price of 300 this passes, leaving 200 after the deduction
        // below. A price of 600 returns false with nothing changed.
        if (playerAmount < amount) return false

        // The item is added inactive at level 1 before any deduction. cosmetic.uuid must be
        // non-null, or the !! throws here before currency is taken.
        target.add(
            GameCosmetics(
                cosmeticId = cosmetic.uuid!!,
                uuid = cosmetic.uuid!!,
                isActive = false,
                level = 1
            )
        )

        when (type) {
            Types.COINS -> {
                when (game) {
                    GameList.SKYWARS -> {
                        // Skywars and Bedwars assign and save inline, doing the same as
                        // saveProfile.
                        profile.skywarsStatistics.coins = (profile.skywarsStatistics.coins ?: 0) - amount
                        profile.skywarsStatistics.cosmetics = this
                        profile.skywarsStatistics.saveAsync()
                    }
                    GameList.BEDWARS -> {
                        profile.bedWarsGameStatistics.coins = (profile.bedWarsGameStatistics.coins ?: 0) - amount
                        profile.bedWarsGameStatistics.cosmetics = this
                        profile.bedWarsGameStatistics.saveAsync()
                    }
                    GameList.VALOWARS -> {
                        profile.valoWarsGameStatistics.coins = (profile.valoWarsGameStatistics.coins ?: 0) - amount
                        saveProfile(profile)
                    }
                }
            }
            Types.GEMS -> {
                // Gems are saved on the profile, and the game statistics are saved separately to
                // keep the new item.
                profile.gems = (profile.gems ?: 0) - amount
                profile.saveAsync()
                saveProfile(profile)
            }
        }

        return true
    }

    fun upgrade(
        profile: Profile,
        gameMode: GameMode?,
        cosmetic: Cosmetics,
        type: Types,
    ): Boolean {
        val target = getTargetCosmetics(gameMode) ?: return false
        // Only owned cosmetics can be upgraded.
        val gameCosmetic = target.find { it.cosmeticId == cosmetic.uuid } ?: return false

        val nextLevel = gameCosmetic.level + 1
        // Looks up the entry for the level after the current one; for example, level 2 looks for
        // level 3. No such entry means there is no further level, and the method returns false.
        val nextLevelData = cosmetic.levels?.find { it.level == nextLevel.toLong() } ?: return false

        // Only the gem price defaults to 0 when missing.
        val amount = when (type) {
            Types.COINS -> nextLevelData.price
            Types.GEMS -> nextLevelData.gems ?: 0
        }

        val playerAmount = when (type) {
            Types.COINS -> {
                when (game) {
                    GameList.SKYWARS -> profile.skywarsStatistics.coins ?: 0
                    GameList.BEDWARS -> profile.bedWarsGameStatistics.coins ?: 0
                    GameList.VALOWARS -> profile.valoWarsGameStatistics.coins ?: 0
                }
            }
            Types.GEMS -> profile.gems ?: 0
        }

        if (playerAmount < amount) return false

        // The level is raised before currency is deducted, and both happen before the save.
        gameCosmetic.level = nextLevel

        when (type) {
            Types.COINS -> {
                when (game) {
                    GameList.SKYWARS -> {
                        profile.skywarsStatistics.coins = (profile.skywarsStatistics.coins ?: 0) - amount
                        saveProfile(profile)
                        // The coin branches return here, so the shared save below runs only for
                        // gems.
                        return true
                    }
                    GameList.BEDWARS -> {
                        profile.bedWarsGameStatistics.coins = (profile.bedWarsGameStatistics.coins ?: 0) - amount
                        saveProfile(profile)
                        return true
                    }
                    GameList.VALOWARS -> {
                        profile.valoWarsGameStatistics.coins = (profile.valoWarsGameStatistics.coins ?: 0) - amount
                        saveProfile(profile)
                        return true
                    }
                }
            }
            Types.GEMS -> {
                profile.gems = (profile.gems ?: 0) - amount
                profile.saveAsync()
            }
        }
        // Reached only by the gems branch, and saves the raised level on the game statistics.
        saveProfile(profile)

        return true
    }

    /**
     * Returns owned cosmetics whose resolved category id matches, whether active or not.
     */
    fun getCosmetics(gameMode: GameMode?, category: CosmeticsCategory) =
        getTargetCosmetics(gameMode)?.filter { it.getCosmetic(game)?.cosmeticCategory?.id == category.id }
            ?: emptyList()

    /**
     * Returns a list, which can hold several items when the category allows more than one
     * selection.
     */
    fun getSelectedCosmetic(gameMode: GameMode?, category: CosmeticsCategory) =
        getTargetCosmetics(gameMode)?.filter { it.isActive && it.getCosmetic(game)?.cosmeticCategory?.id == category.id } ?: emptyList()

    fun getSelectedCosmetics(gameMode: GameMode?) =
        getTargetCosmetics(gameMode)?.filter { it.isActive } ?: emptyList()

    fun active(
        profile: Profile,
        category: CosmeticsCategory,
        item: Cosmetics
    ): Pair<Boolean, String> {
        return if (changeState(
                profile, category.mode, item, true
            )
        ) {
            // The mode name is appended only for categories marked multimodes.
            return true to "&aVocê selecionou ${item.name}${
                if (category.multimodes == true) " para o modo ${category.mode?.displayName}." else "&a."
            }"
        } else {
            // The limit message is shown only when the category's selected count has reached
            // quantity, which is 1 when unset. Other failures, such as not owning the item, get
            // the generic message.
            val qty = category.quantity ?: 1
            return if (getSelectedCosmetic(category.mode, category).size >= qty) {
                false to "&cNão foi possivel selecionar este item, pois você já possui o máximo de $qty ${if (qty > 1) "itens" else "item"} ${if (qty > 1) "selecionados" else "selecionado"}."
            } else false to "&cNão foi possível selecionar este item."
        }
    }

    fun deactive(
        profile: Profile,
        category: CosmeticsCategory,
        item: Cosmetics
    ): Pair<Boolean, String> {
        return if (changeState(
                profile, category.mode, item, false
            )
        ) {
            return true to "&cVocê desselecionou ${item.name}${
                if (category.multimodes == true) " para o modo ${category.mode?.displayName}&a." else "&a."
            }"
        } else false to "&cNão foi possível desselecionar este item."
    }

    fun changeState(
        profile: Profile,
        gameMode: GameMode?,
        cosmetic: Cosmetics,
        state: Boolean
    ): Boolean {
        val target = getTargetCosmetics(gameMode) ?: return false
        val gameCosmetic = target.find { it.cosmeticId == cosmetic.uuid } ?: return false

        // Activation is refused when the number of active items in this list sharing the
        // cosmetic's category has reached cosmeticCategory.quantity, which is 1 when unset.
        // Example: with quantity 2 and two active items of that category, this returns false.
        // Deactivation is never limited.
        if (
            state && !gameCosmetic.isActive &&
            getSelectedCosmetics(gameMode).count { it.getCosmetic(game)?.category == cosmetic.category } >= (cosmetic.cosmeticCategory?.quantity ?: 1)
        ) return false

        // An item already in the requested state counts as success and skips the save.
        if(gameCosmetic.isActive == state) return true

        gameCosmetic.isActive = state
        saveProfile(profile)
        return true
    }

    fun give(
        profile: Profile,
        gameMode: GameMode?,
        cosmetic: Cosmetics
    ) {
        // Grants the cosmetic at level 1 without cost. A missing list or an already owned item
        // makes this a no-op with no save.
        val target = getTargetCosmetics(gameMode) ?: return
        if (target.any { it.cosmeticId == cosmetic.uuid }) return

        target.add(
            GameCosmetics(
                cosmeticId = cosmetic.uuid!!,
                uuid = cosmetic.uuid!!,
                isActive = false,
                level = 1
            )
        )
        saveProfile(profile)
    }

}
