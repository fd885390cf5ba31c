/*
 * Runs the core plugin's lifecycle and offers a helper that moves a player to another server.
 * start stores the singleton that sendServer uses. load prepares the YAML config file, the utility
 * implementation and the database connections, and registers the outgoing BungeeCord channel.
 * enable sets up the sounds, levels, rewards, listeners, commands, message builders and holograms,
 * and disable shuts down the databases, PvP handling, ping forcing and NBS playback.
 */
package org.telreria.core

import com.google.common.io.ByteStreams
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.telreria.core.commands.SpigotCommand
import org.telreria.core.commons.Logger
import org.telreria.core.commons.configuration.Configuration
import org.telreria.core.commons.configuration.SpigotConfiguration
import org.telreria.core.commons.database.DatabaseInstances
import org.telreria.core.commons.sounds.AbstractSounds
import org.telreria.core.commons.sounds.NBSPlayer
import org.telreria.core.commons.utils.AbstractUtils
import org.telreria.core.commons.utils.MessageBuilder
import org.telreria.core.holograms.Hologram
import org.telreria.core.implementations.SpigotMessageBuilder
import org.telreria.core.implementations.utils.SpigotUtils
import org.telreria.core.level.LevelManager
import org.telreria.core.level.LevelRewardsManager
import org.telreria.core.libs.configurate.ConfigurationOptions
import org.telreria.core.libs.configurate.objectmapping.ObjectMapper
import org.telreria.core.libs.configurate.yaml.YamlConfigurationLoader
import org.telreria.core.listeners.Listeners
import org.telreria.core.listeners.redis.GoToPlayerListener
import org.telreria.core.listeners.redis.SpawnFireworkListener
import org.telreria.core.mail.Rewards
import org.telreria.core.player.ProfileExtending
import org.telreria.core.plugins.Plugin
import org.telreria.core.pvp.OldPvP
import org.telreria.core.sounds.SpigotSounds
import org.telreria.core.tagger.PackSpigotAPI
import org.telreria.core.utils.PingForcer

class Main : Plugin() {
    /**
     * Created with the plugin, and its onLoad, onEnable and onDisable are called from load, enable
     * and disable.
     */
    val pingForcer = PingForcer(this)
    companion object {
        @JvmStatic
        lateinit var instance: Main

        fun sendServer(player: Player, name: String) {

            // Returns without doing anything while the plugin is disabled, because Bukkit refuses
            // to schedule tasks for a disabled plugin.
            if (!instance.isEnabled) return

            // Runs on the main server thread, so it can be called from async code. The online
            // check sits inside the task because the player may leave before the task runs.
            Bukkit.getScheduler().runTask(instance, Runnable {
                if (player.isOnline) {
                    player.closeInventory()
                    player.sendMessage("§aConectando...")
                    val out =
                        ByteStreams.newDataOutput()
                    // A BungeeCord plugin message made of the "Connect" subchannel and the target
                    // server name. It goes out through the player's connection on the channel
                    // registered in load.
                    out.writeUTF("Connect")
                    out.writeUTF(name)
                    player.sendPluginMessage(instance, "BungeeCord", out.toByteArray())
                }
            })

        }
    }

    override fun start() {
        instance = this
    }

    override fun load() {
        Logger.info("Carregando plugin...")
        val dataDirectory = dataFolder.toPath()
        // Sets the config class before the loader is built and before reload runs.
        Configuration.configType = SpigotConfiguration::class.java
        // Creates the data folder, so config.yml can be written into it.
        if (!dataDirectory.toFile().exists()) dataDirectory.toFile().mkdirs()
        Configuration.file = dataDirectory.resolve("config.yml")
        Configuration.loader = YamlConfigurationLoader.builder()
            .path(Configuration.file)
            .defaultOptions { options: ConfigurationOptions ->
                options.shouldCopyDefaults(true).serializers { it.registerAnnotatedObjects(ObjectMapper.factory()) }
            }.build()
        Configuration.reload()
        pingForcer.onLoad()
        AbstractUtils.setInstance(SpigotUtils())
        Logger.info("Inicializando conexões com bancos de dados...")
        // A database failure is logged but does not stop loading, so the plugin can still come up
        // without database connections.
        try {
            DatabaseInstances.initAll()
            Logger.success("Conexões com bancos de dados inicializadas com sucesso.")
        } catch (e: Exception) {
            Logger.error("Falha ao inicializar conexões com bancos de dados.", e)
        }
        // This registration must happen before sendServer is used, otherwise Bukkit rejects the
        // plugin message.
        server.messenger.registerOutgoingPluginChannel(this, "BungeeCord")
    }

    override fun enable() {
        AbstractSounds.init(SpigotSounds())
        Rewards.init()
        LevelManager.loadLevelsWithRanges()
        pingForcer.onEnable()
        LevelRewardsManager.init()

        Listeners.registerAll()
        OldPvP.onEnable(this)
        SpigotCommand.registerAll()
        ProfileExtending.init()
        Logger.success("Plugin habilitado com sucesso.")
        Logger.info("Detectado plugins [" + pluginCache.joinToString(", ") { it.name } + "] que dependem do core.")
        PackSpigotAPI.init(this)
        // A null text uses the no-argument create, and any other text goes to create(text).
        MessageBuilder.setFactory { text: String? ->
            if (text != null) SpigotMessageBuilder.create(text) else SpigotMessageBuilder.create()
        }

        // Refreshes every active hologram off the main thread, with no initial delay and a 20-tick
        // period, which is about one second at 20 TPS.
        server.scheduler.runTaskTimerAsynchronously(this, Runnable {
            Hologram.activeHolograms.forEach { it.updateAll()  }
        }, 0L, 20L)

        Hologram.setup()

        SpawnFireworkListener()
        GoToPlayerListener()
    }

    override fun disable() {
        // Closes the database connections first, then stops the other subsystems that enable
        // started.
        DatabaseInstances.shutdown()
        OldPvP.onDisable()
        pingForcer.onDisable()
        NBSPlayer.shutdown()
        Logger.info("Plugin desabilitado.")
    }

}
