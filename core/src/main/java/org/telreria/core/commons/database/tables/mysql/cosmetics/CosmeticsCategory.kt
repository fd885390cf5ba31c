/*
 * Maps rows of cosmetics_category and lists the categories of a game. getCategoriesByGame loads
 * the rows whose game column matches. Each category with multimodes set is expanded into one
 * in-memory copy per game mode whose id does not contain DUEL, with the name and icon rewritten
 * for that mode. Every copy keeps the row id, so the cosmetics getter finds the same cosmetics for
 * each copy.
 */
package org.telreria.core.commons.database.tables.mysql.cosmetics

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.game.GameList
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.profile.Cosmetics

class CosmeticsCategory : Model(CosmeticsCategoryTable) {

    var name by CosmeticsCategoryTable.name
    var game by CosmeticsCategoryTable.game
    var icon by CosmeticsCategoryTable.icon
    var quantity by CosmeticsCategoryTable.quantity
    var multimodes by CosmeticsCategoryTable.multimodes
    var hasDefault by CosmeticsCategoryTable.hasDefault

    /**
     * This is not a column. It is set only on copies built by getCategoriesByGame and stays null
     * for categories without multimodes.
     */
    var mode: GameMode? = null


    /**
     * Picks the per-game lookup by the lowercased game value. A null or unrecognised game gives an
     * empty list. A recognised game needs a non-null id, or the !! throws.
     */
    val cosmetics: List<Cosmetics> get() {
        return when (game?.lowercase()) {
            "bedwars" -> Cosmetics.getBedWarsCosmetics(id!!)
            "skywars" -> Cosmetics.getSkyWarsCosmetics(id!!)
            "valowars" -> Cosmetics.getValoWarsCosmetics(id!!)
            else -> emptyList()
        }
    }

    companion object {

        /**
         * Retorna as categorias que pertencem a um jogo específico.
         *
         * Caso ele seja multimodes, ele ira ajustar trocando o {mode} pelo modo respectivo.
         *
         * @param game O jogo a procurar.
         * @return Lista de categorias que pertencem ao jogo.
         */
        fun getCategoriesByGame(game: GameList): List<CosmeticsCategory> {
            val newCategories = mutableListOf<CosmeticsCategory>()
            // The stored game must be the lowercased enum name, for example BEDWARS is searched as
            // "bedwars".
            val categories = CosmeticsCategoryTable.getAll("game", game.name.lowercase())
            categories.forEach {
                if (it.multimodes == true) {
                    val modes = when (game) {
                        GameList.BEDWARS -> GameList.BEDWARS.getModes()
                        GameList.SKYWARS -> GameList.SKYWARS.getModes()
                        GameList.VALOWARS -> GameList.VALOWARS.getModes()
                    }
                    // The labelled return only skips a mode whose id contains DUEL and carries on
                    // with the next mode.
                    modes.forEach {mode ->
                        if(mode.id.contains("DUEL")) return@forEach

                        val newCategory = CosmeticsCategory()
                        // The id is shared with the source row, so the copies are never distinct
                        // records.
                        newCategory.id = it.id

                        // The match ignores case, so "Kits {MODE}" with displayName "Ranked"
                        // becomes "Kits Ranked".
                        newCategory.name = it.name?.replace("{mode}", mode.displayName, ignoreCase = true)
                        newCategory.game = it.game

                        val rawIcon = it.icon ?: ""
                        // An icon with a colon is read as ;-separated KEY:value pairs.
                        // "RANKED:ALADDIN;DEFAULT:PIGMAN" gives ALADDIN for mode id ranked and
                        // PIGMAN for any other mode. With limit 2, "UNRANKED:BEDFIGHT:PINK_BED"
                        // maps UNRANKED to "BEDFIGHT:PINK_BED". A repeated key keeps its last
                        // value. If neither key matches, the whole raw string is used.
                        if (rawIcon.contains(":")) {
                            val modeKey = mode.id.uppercase()
                            val iconMap = rawIcon.split(";").associate { part ->
                                val split = part.split(":", limit = 2)
                                if (split.size >= 2) split[0].trim().uppercase() to split[1].trim()
                                else "DEFAULT" to part // Fallback sem chave
                            }

                            // Tenta pegar a chave do modo (ex: "RANKED"), se não achar, pega "DEFAULT"
                            newCategory.icon = iconMap[modeKey] ?: iconMap["DEFAULT"] ?: rawIcon
                        } else {
                            // The placeholder is filled from the mode's string form, not from its
                            // displayName.
                            newCategory.icon = rawIcon.replace("{mode}", "$mode", ignoreCase = true)
                        }

                        newCategory.quantity = it.quantity
                        newCategory.multimodes = it.multimodes
                        newCategory.hasDefault = it.hasDefault
                        newCategory.mode = mode

                        newCategories.add(newCategory)
                    }
                }else{
                    // Categories without multimodes are returned as loaded, with mode left null.
                    newCategories.add(it)
                }
            }
            // The order follows the loaded rows, with each row's expanded copies in place of that
            // row.
            return newCategories
        }
    }


}
