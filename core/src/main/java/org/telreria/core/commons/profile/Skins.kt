package org.telreria.core.commons.profile

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.telreria.core.commons.configuration.Configuration
import java.util.UUID

/**
 * Holds no copy of the skins: every read parses profile.skins again, and every change writes the
 * whole list back as JSON and saves it asynchronously.
 */
data class Skins(val profile: Profile) {
    val gson = Gson()

    /**
     * Retrieves all skins stored as a list of SkinData objects.
     */
    fun getAllSkins(): MutableList<SkinData> {
        val json = profile.skins
        return if (!json.isNullOrBlank()) {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds SkinData
            // objects rather than generic maps.
            val type = object : TypeToken<MutableList<SkinData>>() {}.type
            gson.fromJson<MutableList<SkinData>>(json, type)!!
        } else {
            mutableListOf()
        }
    }

    /**
     * Retrieves a specific skin by its UUID.
     */
    fun getSkinByUUID(skinUuid: String): SkinData? {
        return getAllSkins().find { it.uuid == skinUuid }
    }

    /**
     * Retrieves the currently selected skin UUID.
     */
    fun getSelectedSkin(): String? {
        return profile.selectedSkin
    }

    /**
     * Adds a new skin to the skin list.
     */
    fun addSkin(newSkin: SkinData) {
        val currentSkins = getAllSkins()
        // Check if skin already exists before adding
        if (currentSkins.none { it.uuid == newSkin.uuid }) {
            currentSkins.add(newSkin)
            profile.skins = gson.toJson(currentSkins)
            profile.saveAsync()
        }
    }

    /**
     * Sets the selected skin UUID if it is not already selected.
     */
    fun setSkin(skinUuid: String) {
        if (profile.selectedSkin !== skinUuid) {
            profile.selectedSkin = skinUuid
            profile.saveAsync()
        }
    }

    /**
     * Removes a skin from the list based on its UUID.
     */
    fun removeSkin(skinUuid: String) {
        val currentSkins = getAllSkins()
        val removed = currentSkins.removeIf { it.uuid == skinUuid }
        
        if (removed) {
            // If the removed skin was selected, reset selected skin
            if (profile.selectedSkin == skinUuid) {
                profile.selectedSkin = null
            }
            profile.skins = gson.toJson(currentSkins)
            profile.saveAsync()
        }
    }

    /**
     * Updates an existing skin in the list with a new SkinData object.
     */
    fun updateSkin(skinUuid: String, newSkin: SkinData) {
        val currentSkins = getAllSkins()
        val index = currentSkins.indexOfFirst { it.uuid == skinUuid }
        
        // An unknown uuid changes nothing; a match is replaced in place, keeping list order.
        if (index != -1) {
            currentSkins[index] = newSkin
            profile.skins = gson.toJson(currentSkins)
            profile.saveAsync()
        }
    }

    /**
     * Helper to get a default Skin Data object.
     */
    fun getDefaultSkin(): SkinData {
        // Each call makes a new random UUID and timestamp, so adding two defaults stores two
        // entries.
        return SkinData(
            UUID.randomUUID().toString(),
            "Steve",
            Configuration.velocity().defaultSkin.value,
            Configuration.velocity().defaultSkin.signature,
            System.currentTimeMillis()
        )
    }
}
