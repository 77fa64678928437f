// Stand-in for a Bukkit server, written for this project since no registry here serves one.
// It loads one plugin, fires what players type at it and prints what is sent to them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final File folder;
    private final PrintStream out;
    private final CommandSender console;
    private JavaPlugin plugin;

    /** A server in the folder, printing what players and the console are sent on out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.console = message -> out.println("[console] " + message);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Gives a player permissions, as a permissions plugin would; a player not added holds none. */
    public void addPlayer(String name, String... permissions) {
        players.put(name, new Player(name, Arrays.asList(permissions), out));
    }

    /** Reads plugin.yml through the loader, creates the main class it names and enables it. */
    public void load(ClassLoader loader) throws ReflectiveOperationException {
        YamlConfiguration description = YamlConfiguration.loadConfiguration(loader.getResourceAsStream("plugin.yml"));
        Map<String, Command> commands = new HashMap<>();
        for (String name : description.getConfigurationSection("commands").getKeys(false)) {
            String path = "commands." + name + ".";
            commands.put(name.toLowerCase(), new Command(name, description.getString(path + "permission"), description.getString(path + "usage")));
        }
        String name = description.getString("name");
        plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader, commands);
        plugin.onEnable();
    }

    /** Runs a line "<player> <what the player types>" or "console <command>". */
    public void type(String line) {
        String[] parts = line.trim().split(" ", 2);
        if (parts.length < 2) {
            return;
        }
        CommandSender sender = console;
        if (!parts[0].equals("console")) {
            Player player = players.computeIfAbsent(parts[0], name -> new Player(name, List.of(), out));
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, parts[1]);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return;
            }
            sender = player;
        }
        String[] words = parts[1].replaceFirst("^/", "").split(" ");
        Command command = plugin.getCommand(words[0]);
        if (command == null) {
            out.println(parts[0] + " ran " + parts[1]);
        } else if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.getUsage());
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    /** java -jar stubs.jar <plugin jar> [Alex=group.default,cmdperday.home.3 ...], lines on standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (String player : Arrays.copyOfRange(args, 1, args.length)) {
            String[] nameAndPermissions = player.split("=", 2);
            server.addPlayer(nameAndPermissions[0], nameAndPermissions.length < 2 ? new String[0] : nameAndPermissions[1].split(","));
        }
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.type(line);
        }
        server.stop();
    }
}
