/*
 * Base plugin that records each instance in a shared list and forwards the onLoad, onEnable and
 * onDisable callbacks to abstract hooks. start runs inside the base constructor, before subclass
 * initializers. The config helpers resolve paths under plugins/<plugin name>/.
 */
package org.telreria.core.plugins

import java.io.File
import org.bukkit.plugin.java.JavaPlugin
import org.telreria.core.commons.utils.FileUtils
import org.telreria.core.plugins.config.Config
import org.telreria.core.plugins.config.Writer

abstract class Plugin : JavaPlugin() {
    companion object {
        private val pluginCacheList = mutableListOf<Plugin>()
        /**
         * Read-only view over the same list, so instances added in init appear here.
         */
        val pluginCache: List<Plugin> = pluginCacheList
    }

    init {
        pluginCacheList.add(this)
        start()
    }

    abstract fun start()
    abstract fun load()
    abstract fun enable()
    abstract fun disable()

    override fun onLoad() {
        load()
    }

    override fun onEnable() {
        enable()
    }

    override fun onDisable() {
        disable()
    }

    fun getConfig(name: String): Config{
        // An empty path puts the config directly in plugins/<plugin name>/.
        return getConfig("",name)
    }

    fun getConfig(path: String, name: String): Config{
        return Config.getConfig(this, "plugins/${this.name}/$path", name, getFileUtils())
    }

    fun getWriter(file: File): Writer{
        return getWriter(file, "")
    }

    fun getWriter(file: File, header: String): Writer {
        return Writer(this, file, header)
    }

    fun getFileUtils(): FileUtils {
        return FileUtils
    }
}
