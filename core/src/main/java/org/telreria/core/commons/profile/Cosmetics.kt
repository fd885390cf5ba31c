/*
 * Maps one cosmetic row onto properties delegated to CosmeticsTable columns and turns its stored
 * texts into display strings. Descriptions are maps keyed by a game mode id or "GLOBAL". Both
 * description methods pick one entry, then swap {…} placeholders for profile statistics and
 * prices, and the level variant falls back to the item text for an unknown level. The companion
 * object loads SkyWars, BedWars or ValoWars cosmetics, either every row or only one category.
 */
package org.telreria.core.commons.profile

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.cosmetics.BedwarsCosmeticsTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategory
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsCategoryTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.CosmeticsTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.SkywarsCosmeticsTable
import org.telreria.core.commons.database.tables.mysql.cosmetics.ValoWarsCosmeticsTable
import org.telreria.core.commons.game.GameMode
import org.telreria.core.commons.utils.Rarity

class Cosmetics(val cmTable: CosmeticsTable):Model(cmTable){

    var uuid by cmTable.uuid

    var name by cmTable.name
    var rarity by cmTable.rarity
    var category by cmTable.category
    var icon by cmTable.icon
    var description by cmTable.description
    var coins by cmTable.coins
    var gems by cmTable.gems

    var additionalData:String? by cmTable.additionalData
    var permission by cmTable.permission
    var onlyFor by cmTable.onlyFor
    var levels by cmTable.levels

    var items by cmTable.items

    var script by cmTable.script

    /**
     * Null levels count as empty, so zero or one level both give false.
     */
    fun hasLevels():Boolean = levels.orEmpty().toList().size > 1

    fun rarityEnum():Rarity{
        return try {
            // The stored name is uppercased before lookup; an unknown name, or a null rarity
            // hitting !!, lands in the catch and yields COMUM.
            Rarity.valueOf( rarity!!.uppercase())
        }catch (e:Exception){
            Rarity.COMUM
        }
    }


    val cosmeticCategory:CosmeticsCategory? get() {
        // Throws if category is null; otherwise the category key is looked up, and the lookup may
        // give null.
        return CosmeticsCategoryTable[category!!]
    }

    val cosmeticsLevels:List<CosmeticsLevels> get() {
        return  levels ?: listOf<CosmeticsLevels>();
    }

    fun getReplacedDescription(profile: Profile, gameMode: GameMode? = null): String {
        // A missing description map acts as a map holding only an empty GLOBAL text.
        val descMap = description ?: mapOf("GLOBAL" to "")
        
        // 1. Pega a descrição da modalidade, ou GLOBAL, ou a primeira disponível
        var rawDesc = when {
            // Order: the mode's own entry, then GLOBAL, then the first value, then empty; e.g.
            // {GLOBAL:"a", SKYWARS:"b"} gives "b" for a mode with id SKYWARS and "a" with no mode.
            gameMode != null && descMap.containsKey(gameMode.id) -> descMap[gameMode.id] ?: ""
            else -> descMap["GLOBAL"] ?: descMap.values.firstOrNull() ?: ""
        }

        // 2. Substitui os stats do perfil
        if (profile.skywarsStatistics.coins != null) {
            // Each statistic placeholder is replaced only when its value is present; otherwise the
            // token stays in the text.
            rawDesc = rawDesc.replace("{skywars_coins}", profile.skywarsStatistics.coins.toString())
        }
        if (profile.bedWarsGameStatistics.coins != null) {
            rawDesc = rawDesc.replace("{bedwars_coins}", profile.bedWarsGameStatistics.coins.toString())
        }
        if (profile.gems != null) {
            rawDesc = rawDesc.replace("{gems}", profile.gems.toString())
        }

        // 3. Substitui as variáveis de preço do próprio item
        rawDesc = rawDesc.replace("{price_coins}", coins.toString())
            .replace("{price_gems}", gems.toString())
        
        // 4. Substitui variáveis de nome
        rawDesc = rawDesc.replace("{name}", name.toString())

        // Price and name tokens are replaced unconditionally, so a null coins, gems or name shows
        // as the text null.
        return rawDesc
    }

    fun getLevelDescription(level: Long, profile: Profile, gameMode: GameMode? = null): String {
        // Picks the first level with that number; a null levels list or no match falls back to the
        // item's own description.
        val levelData = levels?.firstOrNull { it.level == level }
        if (levelData == null) return getReplacedDescription(profile, gameMode)
        
        val descMap = levelData.description
        var rawDesc = when {
            gameMode != null && descMap.containsKey(gameMode.id) -> descMap[gameMode.id] ?: ""
            else -> descMap["GLOBAL"] ?: descMap.values.firstOrNull() ?: ""
        }

        if (profile.skywarsStatistics.coins != null) {
            rawDesc = rawDesc.replace("{skywars_coins}", profile.skywarsStatistics.coins.toString())
        }
        if (profile.bedWarsGameStatistics.coins != null) {
            rawDesc = rawDesc.replace("{bedwars_coins}", profile.bedWarsGameStatistics.coins.toString())
        }

        // Price, name and level tokens come from the level entry, not the item; a null level gem
        // price prints as null.
        return rawDesc.replace("{price_coins}", levelData.price.toString())
            .replace("{price_gems}", levelData.gems.toString())
            .replace("{name}", levelData.name)
            .replace("{level}", levelData.level.toString())
    }

    fun getItemStack(profile: Profile = Profile(), gameMode: GameMode? = null):String {
        // Joins icon, name and description with " : nome>" and " : desc>" separators, adding a
        // space and additionalData only when it is set.
        return "$icon : nome>$name : desc>${getReplacedDescription(profile, gameMode)}${additionalData?.let{" $it"} ?: ""}"
    }


    companion object{
        fun getSkyWarsCosmetics():List<Cosmetics>{
            return SkywarsCosmeticsTable.findAll()
        }
        fun getSkyWarsCosmetics(category:Long):List<Cosmetics>{
            // Filters on the category column, passing the id as a string.
            return SkywarsCosmeticsTable.getAll("category",category.toString())
        }

        fun getBedWarsCosmetics(category:Long):List<Cosmetics>{
            return BedwarsCosmeticsTable.getAll("category",category.toString())
        }

        fun getBedWarsCosmetics():List<Cosmetics>{
            return BedwarsCosmeticsTable.findAll()
        }
        fun getValoWarsCosmetics(category:Long):List<Cosmetics>{
            return ValoWarsCosmeticsTable.getAll("category",category.toString())
        }
        fun getValoWarsCosmetics():List<Cosmetics>{
            return ValoWarsCosmeticsTable.findAll()
        }
    }

}
