// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plugin's main class. The server creates it, calls init, then onEnable. */
public class JavaPlugin {
    private Server server;
    private File dataFolder;
    private ClassLoader loader;
    private Map<String, Command> commands;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server before onEnable; commands are keyed by their lower-case name. */
    public void init(Server server, String name, File dataFolder, ClassLoader loader, Map<String, Command> commands) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.commands = commands;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** config.yml of the data folder, read on first use. */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public InputStream getResource(String name) {
        return loader.getResourceAsStream(name);
    }

    /** Copies a resource of the plugin into the data folder; without replace an existing file stays. */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        if (file.exists() && !replace) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getResource(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A command of this plugin's plugin.yml, ignoring case; null for any other. */
    public Command getCommand(String name) {
        return commands.get(name.toLowerCase());
    }
}
