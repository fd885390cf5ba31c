package org.telreria.core.commons.tagger

import java.io.File
import java.util.Collections
import java.util.jar.JarFile

object ResourceRegistry {

    // Tags Map
    val imageToUnicode = mutableMapOf<String, String>()
    var tagsHash: ByteArray = ByteArray(0)
    // models Map: NomeJogo -> (NomePath -> ID)
    val gameModels = mutableMapOf<String, MutableMap<String, Int>>()
    val packHashes = mutableMapOf<String, ByteArray>()
    val packUrls = mutableMapOf<String, String>()
    var packHostUrlBase: String = ""

    fun loadResources(pluginClass: Class<*>) {

        val jarFile = try {
            JarFile(File(pluginClass.protectionDomain.codeSource.location.toURI()))
        } catch (e: Exception) {
            return
        }

        // Ordena as entradas para garantir que o Unicode seja o mesmo sempre
        val entries = Collections.list(jarFile.entries())
            .filter { !it.isDirectory }
            .sortedBy { it.name }

        var charCode = 0xE000
        var globalModelId = 1

        entries.forEach { entry ->
            val name = entry.name

            // Load Tags (tags/*.png)
            if (name.startsWith("tags/") && name.endsWith(".png")) {
                val internalPath = name.substringAfter("tags/") // ex: "pvp/bow.png"
                val nameWithoutExt = internalPath.removeSuffix(".png")
                imageToUnicode[nameWithoutExt] = charCode.toChar().toString()
                charCode++
            }

            // Load models (models/[game]/*.bbmodel)
            if (name.startsWith("models/") && name.endsWith(".bbmodel")) {
                val internalPath = name.substringAfter("models/") // ex: "pvp/weapons/glock.bbmodel"
                val pathSegments = internalPath.split("/")

                if (pathSegments.size >= 2) {
                    val gameName = pathSegments[0]
                    val modelPath = internalPath.substringAfter("$gameName/").removeSuffix(".bbmodel")

                    gameModels.putIfAbsent(gameName, mutableMapOf())
                    gameModels[gameName]!![modelPath] = globalModelId
                    globalModelId++
                }
            }
        }

        jarFile.close()
    }

    // Retorna Unicode do PNG
    fun getTagUnicode(name: String?): String? = name?.let { imageToUnicode[it.removeSuffix(".png")] }

    // Retorna ID do model sem extensão
    fun getModelId(game: String, modelPath: String): Int? {
        return gameModels[game]?.get(modelPath)
    }
}
