/*
 * Loads config.yml from a data directory into a typed settings object that the whole process
 * shares through this singleton. init must run first: it records the concrete settings type,
 * creates the directory, builds a YAML loader that copies defaults and maps annotated classes,
 * then calls reload. reload reads the file into that type and writes it straight back, so any
 * missing keys are filled from the class defaults. save writes the in-memory object, and the
 * accessors cast it to a platform-specific subtype.
 */
package org.telreria.core.commons.configuration

import java.nio.file.Path
import org.telreria.core.commons.Logger
import org.telreria.core.libs.configurate.objectmapping.ObjectMapper
import org.telreria.core.libs.configurate.yaml.YamlConfigurationLoader

object Configuration {

    lateinit var loader: YamlConfigurationLoader
    lateinit var file: Path
    lateinit var configType: Class<out ConfigurationData>
    lateinit var config: ConfigurationData
        private set

    /**
     * Reified, and therefore inline, so that T's class is available at runtime for the mapper and
     * the no-arg fallback.
     */
    inline fun <reified T : ConfigurationData> init(dataDirectory: Path) {
        configType = T::class.java

        if (!dataDirectory.toFile().exists()) {
            dataDirectory.toFile().mkdirs()
        }

        file = dataDirectory.resolve("config.yml")

        loader = YamlConfigurationLoader.builder()
            .path(file)
            .defaultOptions { opts ->
                opts.shouldCopyDefaults(true)
                    .serializers { it.registerAnnotatedObjects(ObjectMapper.factory()) }
            }
            .build()

        // Until this runs, any access to these lateinit fields throws
        // UninitializedPropertyAccessException.
        reload()
    }

    /**
     * Throws ClassCastException if init was given a different type.
     */
    fun velocity() = config as VelocityConfiguration
    fun spigot() = config as SpigotConfiguration

    fun save() {
        try {
            val root = loader.createNode()
            root.set(configType, config)
            loader.save(root)
        } catch (e: Exception) {
            Logger.error("Erro ao salvar o arquivo de configuração.", e)
        }
    }

    fun reload() {
        try {
            val root = loader.load()
            // If the file gives no value, a default instance is built from the type's no-arg
            // constructor, so every settings type must have one.
            config = root.get(configType) ?: configType.getDeclaredConstructor().newInstance()
            // Saving right after loading writes every default the file lacked, such as the whole
            // file on first start.
            root.set(configType, config)
            loader.save(root)
        } catch (e: Exception) {
            Logger.error("Erro ao recarregar o arquivo de configuração.", e)
            // On failure an earlier config is kept and nothing is saved; defaults are used only if
            // no load has ever succeeded.
            if (!::config.isInitialized) config = configType.getDeclaredConstructor().newInstance()
        }
    }
}
