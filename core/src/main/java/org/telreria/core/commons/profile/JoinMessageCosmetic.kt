/*
 * Exposes join-message cosmetics as database models whose columns are read and written through
 * delegated properties. Companion functions treat the profile's joinMessages map as owned message
 * UUIDs mapped to a selected flag. Selecting and buying both clear every flag before setting one,
 * then save the profile asynchronously.
 */
package org.telreria.core.commons.profile

import org.telreria.core.commons.database.orm.interfaces.Model
import org.telreria.core.commons.database.tables.mysql.cosmetics.JoinMessageCosmeticTable

class JoinMessageCosmetic(
    val cmTable: JoinMessageCosmeticTable,
) : Model(cmTable) {

    var uuid by cmTable.uuid

    var name by cmTable.name

    var description by cmTable.description

    var rarity by cmTable.rarity

    var price by cmTable.price

    var message by cmTable.message

    fun getReplacedJoinMessage(
        profile: Profile,
    ): String {
        return this.message!!
            .replace("{player}", profile.prefixedPlayerName)
    }

    /**
     * The price line is left out when the price is below 1.
     */
    val cosmeticDescription: String get() {
        return this.description + "\n" +
            "\n" +
            "§fPré-visualização:\n" +
            this.message +
            if (this.price!! < 1) "" else
                "\n" +
                    "\n" +
                    "§fPreço: §d$price Gems"
    }


    companion object {

        fun getAllJoinMessages(): List<JoinMessageCosmetic> {
            return JoinMessageCosmeticTable.findAll()
        }

        fun getJoinMessages(
            profile: Profile
        ): Map<String, Boolean> {
            return profile.joinMessages ?: mapOf()
        }

        fun setJoinMessage(
            profile: Profile,
            messageUuid: String,
        ) {
            // Requires joinMessages to be non-null. The given UUID is set to true whether or not
            // it was already a key.
            val last = profile.joinMessages!!.mapValues { false }.toMutableMap()
            last[messageUuid] = true
            profile.joinMessages = last
            profile.saveAsync()
        }

        fun getReplacedJoinMessage(
            profile: Profile,
            messageUuid: String
        ): String {
            // Fails with an exception when no row matches, unlike getByUUID, which returns null.
            return (JoinMessageCosmeticTable.get("uuid", messageUuid)!!)
                .getReplacedJoinMessage(profile)
        }

        fun getSelectedJoinMessageUUID(
            profile: Profile,
        ): String {
            // Returns the first key whose flag is true, or the fixed UUID when nothing is selected
            // or the map is null.
            return profile.joinMessages?.entries
                ?.filter { it.value }
                ?.firstNotNullOfOrNull { it.key }
                ?: "05c8fecf-12e9-426e-ba76-29fabb2301d3"
        }

        fun getByUUID(
            messageUuid: String,
        ): JoinMessageCosmetic? {
            // Loads every row and searches the list in memory.
            return JoinMessageCosmetic.getAllJoinMessages()
                .firstOrNull { it.uuid == messageUuid }
        }

        fun buy(
            profile: Profile,
            messageUuid: String
        ): Boolean {
            // Returns false for an unknown UUID, too few gems, or a message already owned.
            // Otherwise, with 100 gems and a price of 30, the profile keeps 70 gems and the new
            // message becomes the selected one. Null gems or price count as 0.
            val joinMessage = getByUUID(messageUuid)
                ?: return false

            val gems = profile.gems ?: 0L
            val price = joinMessage.price ?: 0L
            if (gems < price) {
                return false
            }

            val messages = profile.joinMessages?.toMutableMap()
                ?: mutableMapOf()

            if (messages.containsKey(messageUuid)) {
                return false
            }

            profile.gems = gems - price
            messages.replaceAll { _ , _ -> false }
            messages[messageUuid] = true
            profile.joinMessages = messages
            profile.saveAsync()
            return true
        }

    }

}
