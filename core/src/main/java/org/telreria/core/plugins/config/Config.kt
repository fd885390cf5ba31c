/*
 * Loads YAML files into configurate nodes and keeps one Config per path and name pair. When the
 * file is missing, getConfig first writes the plugin's bundled resource of that name to disk, or
 * an empty file if no such resource exists, and then loads it. Later calls with the same key
 * return the cached instance without reading the file again.
 */
package org.telreria.core.plugins.config

import java.io.File
import org.bukkit.plugin.Plugin
import org.telreria.core.commons.utils.FileUtils
import org.telreria.core.libs.configurate.CommentedConfigurationNode
import org.telreria.core.libs.configurate.yaml.YamlConfigurationLoader

class Config private constructor(val file: File) {

    val node: CommentedConfigurationNode = YamlConfigurationLoader.builder().path(file.toPath()).build().load()

    companion object {
        private val configs = mutableMapOf<String, Config>()

        fun getConfig(plugin: Plugin, path: String, name: String, fileUtils: FileUtils): Config =
            configs.getOrPut("$path/$name") {
                val file = File(path, "$name.yml")
                if (!file.exists()) {
                    val text = plugin.getResource("$name.yml")?.use { it.reader().readText() } ?: ""
                    fileUtils.writeFileText(file.path, text)
                }
                Config(file)
            }
    }
}
