// Stand-in for Bukkit's JavaPlugin: name, server and data folder come from the loader (JavaPluginLoader) that creates it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    static String nextName;
    static Server nextServer;
    static File nextDataFolder;
    private final String name = nextName;
    private final Server server = nextServer;
    private final File dataFolder = nextDataFolder;
    private final Logger logger = Logger.getLogger(nextName);
    private volatile boolean enabled;

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override public String getName() { return name; }
    @Override public Server getServer() { return server; }
    @Override public File getDataFolder() { return dataFolder; }
    @Override public Logger getLogger() { return logger; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public java.io.InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }
}
