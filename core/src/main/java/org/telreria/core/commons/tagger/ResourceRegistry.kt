/*
 * Scans the plugin's own jar and fills global lookup tables. PNG tags under tags/ get consecutive
 * private-use characters starting at U+E000. JSON models directly under models/ and .bbmodel files
 * under models/<game>/ get consecutive custom model data numbers starting at 1. Entries are sorted
 * by name first, so the same jar contents always give the same assignments. The lookup methods
 * strip the extension and read those maps. loadResources must run before them, and it adds to the
 * maps without clearing them.
 */
package org.telreria.core.commons.tagger

import java.io.File
import java.util.jar.JarFile

object ResourceRegistry {
    val imageToUnicode = mutableMapOf<String, String>()
    val modelToCustomData = mutableMapOf<String,Int>()
    var packHash: ByteArray = byteArrayOf()
    var resourcePackUrl: String = ""
    var tagsHash: ByteArray = byteArrayOf()
    val gameModels = mutableMapOf<String, MutableMap<String, Int>>()
    val packHashes = mutableMapOf<String, ByteArray>()
    val packUrls = mutableMapOf<String, String>()
    var packHostUrlBase: String = ""

    fun loadResources(pluginClass: Class<*>) {
        val jarFile = try {
            // If the jar cannot be located or opened, every map stays unchanged and no error is
            // raised.
            JarFile(File(pluginClass.protectionDomain.codeSource.location.toURI()))
        } catch (e: Exception) {
            return
        }

        val allEntries = jarFile.entries().toList().filter { !it.isDirectory }.sortedBy { it.name }

        var currentUnicode = 0xE000
        var currentCustomModelData = 1

        allEntries.forEach { entry ->
            val entryName = entry.name

            if (entryName.startsWith("tags/")) {
                if (entryName.endsWith(".png")) {
                    val relativePath = entryName.substringAfter("tags/")
                    val keyName = relativePath.removeSuffix(".png")

                    // For example, tags/ranks/vip.png maps the key "ranks/vip" to the next free
                    // character.
                    imageToUnicode[keyName] = currentUnicode.toChar().toString()
                    currentUnicode++
                }
            }

            if (entryName.startsWith("models/")) {
                if (entryName.endsWith(".json")) {
                    val relativePath = entryName.substringAfter("models/")
                    // Only top-level JSON models are numbered, and nested ones are skipped.
                    if (!relativePath.contains("/")) {
                        val modelName = relativePath.removeSuffix(".json")
                        // JSON and bbmodel files share one counter, so their numbers never collide
                        // within one load.
                        modelToCustomData[modelName] = currentCustomModelData
                        currentCustomModelData++
                    }
                }
                if (entryName.endsWith(".bbmodel")) {
                    val internalPath = entryName.substringAfter("models/")
                    val parts = internalPath.split("/")
                    if (parts.size >= 2) {
                        val game = parts[0].lowercase()
                        // For example, models/Arcade/Hats/Crown.bbmodel gives the game "arcade"
                        // and the path "hats/crown".
                        val fullPath = internalPath.substringAfter(parts[0] + "/").removeSuffix(".bbmodel").lowercase()
                        gameModels.getOrPut(game) { mutableMapOf() }[fullPath] = currentCustomModelData
                        currentCustomModelData++
                    }
                }
            }
        }

        jarFile.close()
    }

    fun getTagUnicode(name: String?): String? {
        if (name == null) return null
        // Accepts names with or without the .png suffix.
        val cleanName = name.removeSuffix(".png")
        return imageToUnicode[cleanName]
    }

    fun getModelId(name: String?): Int? {
        if (name == null) return null
        val cleanName = name.removeSuffix(".json")
        return modelToCustomData[cleanName]
    }

    /**
     * Both parts are lowercased to match the lowercased keys stored during loading.
     */
    fun getModelId(game: String, modelPath: String): Int? = gameModels[game.lowercase()]?.get(modelPath.lowercase())
}
