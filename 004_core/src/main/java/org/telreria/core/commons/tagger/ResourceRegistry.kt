package org.telreria.core.commons.tagger

import java.io.File
import java.util.Collections
import java.util.jar.JarFile

object ResourceRegistry {
    val imageToUnicode = mutableMapOf<String, String>()
    var tagsHash: ByteArray = byteArrayOf()

    // Guardamos Game -> Path -> CustomModelID
    val gameModels = mutableMapOf<String, MutableMap<String, Int>>()

    val packHashes = mutableMapOf<String, ByteArray>()
    val packUrls = mutableMapOf<String, String>()
    var packHostUrlBase: String = ""

    fun loadResources(pluginClass: Class<*>) {
        val jarFile =
            try {
                JarFile(File(pluginClass.protectionDomain.codeSource.location.toURI()))
            } catch(_: Exception) {
                return
            }

        // Ordenamos los archivos del JAR (sin directorios)
        val entries = Collections.list(jarFile.entries())
            .filter { !it.isDirectory }
            .sortedWith(ResourceRegistryLoadResourcesInlinedSortedByClosure())

        // Los tags usan caracteres del área de uso privado a partir de U+E000
        var charCode = 0xE000
        // Los IDs de modelo se asignan en secuencia a partir de 1
        var globalModelId = 1

        entries.forEach { entry ->
            val name = entry.name

            with(name) {
                when {
                    startsWith("tags/") && entry.name.endsWith(".png") -> {
                        // Ejemplo: tags/b/d/cool.png -> b/d/cool
                        val internalPath = entry.name.substringAfter("tags/")
                        val nameWithoutExt = internalPath.removeSuffix(".png")
                        imageToUnicode[nameWithoutExt] = charCode.toChar().toString()
                        charCode++
                    }

                    startsWith("models/") && endsWith(".bbmodel") -> {
                        // models/Game/sub/path/model.bbmodel -> game, sub/path/model
                        val internalPath = entry.name.substringAfter("models/")
                        val parts = internalPath.split("/")

                        if(parts.size >= 2) {
                            val game = parts[0].lowercase()
                            // Todo lo que esté después del nombre del juego y antes del .bbmodel
                            val fullPath = internalPath.substringAfter(parts[0] + "/").removeSuffix(".bbmodel").lowercase()

                            gameModels.getOrPut(game) { mutableMapOf() }[fullPath] = globalModelId
                            globalModelId++
                        }
                    }
                }
            }
        }
        jarFile.close()
    }

    fun getTagUnicode(name: String?): String? = name?.let { imageToUnicode[it.removeSuffix(".png")] }

    fun getModelId(game: String, modelPath: String): Int? = gameModels[game.lowercase()]?.get(modelPath.lowercase())
}
