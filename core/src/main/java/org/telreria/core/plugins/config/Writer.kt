/*
 * Writes text to a file, turning each header line into a YAML comment first, e.g. header "a\nb"
 * gives "# a\n# b\n".
 */
package org.telreria.core.plugins.config

import java.io.File
import org.telreria.core.plugins.Plugin

class Writer(private val plugin: Plugin, private val file: File, private val header: String) {

    fun write(text: String) {
        val comments = if (header.isEmpty()) "" else header.lines().joinToString("") { "# $it\n" }
        plugin.getFileUtils().writeFileText(file.path, comments + text)
    }
}
