/*
 * Gives each PNG under "tags/" in the plugin's own jar a character, counting up from 0xE000 in
 * sorted path order, and looks characters up by relative path without ".png". getUnicode finds
 * nothing until loadUnicodes has run; packHash and resourcePackUrl are not used by these methods.
 */
package org.telreria.core.commons.tagger

import java.io.File
import java.util.jar.JarFile

object TagRegistry {

    val imageToUnicode = mutableMapOf<String, String>()

    var packHash: ByteArray = byteArrayOf()
    var resourcePackUrl: String = ""

    fun loadUnicodes(pluginClass: Class<*>) {
        val jarFile = try {
            JarFile(File(pluginClass.protectionDomain.codeSource.location.toURI()))
        } catch (e: Exception) {
            // If the code source can't be opened as a jar, loading stops and the map keeps its
            // earlier entries.
            return
        }

        // Filtra apenas as imagens de tags
        val tagImages = jarFile.entries().toList()
            .filter { !it.isDirectory && it.name.startsWith("tags/") && it.name.endsWith(".png") }
            .sortedBy { it.name } // Ordena para manter o Unicode fixo


        // The first sorted image gets U+E000, the third gets U+E002.
        var charCode = 0xE000

        tagImages.forEach { entry ->
            // Pega exatamente como é o nome interno após "tags/"
            val internalRelativePath = entry.name.substringAfter("tags/")
            // Registra: "admin/ceo.png" -> Unicode
            val nameWithoutExt = internalRelativePath.removeSuffix(".png")
            val unicodeChar = charCode.toChar().toString()


            // The map is never cleared, so a repeat load overwrites matching keys.
            imageToUnicode[nameWithoutExt] = unicodeChar

            charCode++
        }
        jarFile.close()
    }

    fun getUnicode(imagePath: String?): String? {
        if (imagePath == null) return null
        // "admin/ceo" and "admin/ceo.png" both find the same entry.
        return imageToUnicode[imagePath.removeSuffix(".png")]
    }
}
