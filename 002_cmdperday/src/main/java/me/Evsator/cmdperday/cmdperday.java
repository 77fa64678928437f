/*
 * Plugin entry point: it registers the command listener, creates config.yml and CommandData.yml
 * from the jar when they are missing, and owns the YAML store of daily command counts. Each count
 * setter changes the in-memory data, saves the file and reloads it, so the file on disk holds
 * every counted use. getCommandData loads the store on first use. resetCommandData restores the
 * bundled copy and stamps it with today's date, which checkDatecreated compares against on every
 * command. matchPermission and mayusetimespermission scan a player's effective permissions by name
 * prefix to find the limit grant.
 */
package me.Evsator.cmdperday;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class cmdperday extends JavaPlugin {
	
    private CommandProcessor commandProcessor;
    /**
     * In-memory copy of CommandData.yml; it stays null until the first reloadCommandData, which
     * getCommandData triggers on demand.
     */
    public FileConfiguration CommandData = null;
    public File CommandDataFile = null;
    
    @Override
	public void onEnable() {
		this.getLogger().info("[Cmdperday] Cmdperday is enabled!");
        PluginManager pm = this.getServer().getPluginManager();

        commandProcessor = new CommandProcessor(this);
        pm.registerEvents(commandProcessor, this);
        
        File configFile = new File(this.getDataFolder().getPath() + File.separatorChar + "config.yml");
        if(!configFile.exists()){
    		this.getLogger().info("[Cmdperday] There was no config.yml found, it will be created now.");
            this.saveDefaultConfig();
        }
        // This local shadows the field of the same name. The field gets its value from
        // saveDefaultCommandData when the file is missing, and otherwise from the first
        // reloadCommandData.
        File CommandDataFile = new File(this.getDataFolder().getPath() + File.separatorChar + "CommandData.yml");
        if(!CommandDataFile.exists()){
    		this.getLogger().info("[Cmdperday] There was no CommandData.yml found, it will be created now.");
            this.saveDefaultCommandData();
        }
	}
	
	@Override
	public void onDisable() {
		this.getLogger().info("[Cmdperday] Cmdperday is disabled!");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("reloadCommandData")) {
			// Players need cmdperday.reloadCommandData; any other sender, such as the console,
			// reloads without a permission check.
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (!player.hasPermission("cmdperday.reloadCommandData")) {
					player.sendMessage(ChatColor.RED + "[Cmdperday] You don't have permission to reload the CommandData.yml!");
					// Returning false also makes Bukkit show the command's usage text.
					return false;
				}
				this.reloadCommandData();
				this.getLogger().info(player.getName() + " reloaded the CommandData.yml");
				player.sendMessage(ChatColor.YELLOW + "[Cmdperday] Succesfully reloaded the CommandData.yml!");
				return true;
			}
			this.reloadCommandData();
			this.getLogger().info("[Cmdperday] Succesfully reloaded the CommandData.yml");
			return true;
		}
		else {
			return false;
		}
	}

	public void reloadCommandData() {
	    if (CommandDataFile == null) {
	    	CommandDataFile = new File(getDataFolder(), "CommandData.yml");
	    }
	    // Rereads the file from disk and discards any in-memory change that has not been saved.
	    CommandData = YamlConfiguration.loadConfiguration(CommandDataFile);
	    
	    // Look for defaults in the jar
	    InputStream defConfigStream = this.getResource("CommandData.yml");
	    // The bundled copy only answers reads of keys the file lacks; it is not written out on
	    // save.
	    if (defConfigStream != null) {
	        YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
	        CommandData.setDefaults(defConfig);
	    }
	}

	public FileConfiguration getCommandData() {
	    if (CommandData == null) {
	        reloadCommandData();
	    }
	    return CommandData;
	}
	
	public void saveCommandData() {
	    // Skips saving when nothing has been loaded yet or the file is unknown.
	    if (CommandData == null || CommandDataFile == null) {
	    return;
	    }
	    try {
	        getCommandData().save(CommandDataFile);
	    } 
	    catch (IOException ex) {
	        this.getLogger().log(Level.SEVERE, "[Cmdperday] Could not save CommandData to " + CommandDataFile, ex);
	    }
	}
	
	public void saveDefaultCommandData() {
	    if (CommandDataFile == null) {
	        CommandDataFile = new File(this.getDataFolder(), "CommandData.yml");
	    }
	    if (!CommandDataFile.exists()) {            
	         // With replace set to false, saveResource leaves an existing file untouched.
	         this.saveResource("CommandData.yml", false);
	     }
	}
	
	public void resetCommandData() {
		// Overwrites the file with the bundled copy and drops every player's count. The first
		// reload loads that copy before the date is stamped, and the final reload makes memory
		// match the saved file.
		this.saveResource("CommandData.yml", true);
        this.reloadCommandData();
		String datetowrite = this.todayDate();
		this.getCommandData().set("datecreated", datetowrite);
		this.saveCommandData();
		this.reloadCommandData();
		this.getLogger().info("Succesfully reset CommandData.yml");
		return;
	}
	public String todayDate() {
		Calendar cal = Calendar.getInstance();
		// Day, abbreviated month name and year in the default locale and time zone, so the stored
		// date rolls over at local midnight.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy");
		return sdf.format(cal.getTime());
	}
	/**
	 * Returns false when datecreated is missing or differs from today's string; only an exact
	 * string match keeps the current counts.
	 */
	public boolean checkDatecreated() {
		if (this.getCommandData().isSet("datecreated") == true) {
			String datetocheckwith = this.todayDate();
			String datecreated = this.getCommandData().getString("datecreated");
			if (datecreated.equals(datetocheckwith)) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}
	/**
	 * Writes an empty section at the path, then saves and reloads; until setnewtimesused stores a
	 * number, getInt treats this value as absent.
	 */
	public void makenewCommandDatapath(String timesusedpath) {
		this.getCommandData().createSection(timesusedpath);
        this.saveCommandData();
        this.reloadCommandData();
	}
	public boolean checkCommandDataPathHasNoValue(String timesusedpath) {
		// Unlike contains in checkifCommandDataPathDoesNotExist, isSet ignores keys that exist
		// only in the bundled defaults.
		if (this.getCommandData().isSet(timesusedpath) == true) {
			return false;
		}
		else {
			return true;
		}
	}
	public void settimesusedpathto0(String timesusedpath) {
		// Stores the string "0", not a number; like the empty section, getInt returns its default
		// for it.
		this.getCommandData().set(timesusedpath, "0");
        this.saveCommandData();
        this.reloadCommandData();
	}
	public boolean checkifCommandDataPathDoesNotExist(String timesusedpath) {
		if (this.getCommandData().contains(timesusedpath) == true) {
			return false;
		}
		else {
			return true;
		}
	}
	public void setnewtimesused(int newtimesused, String timesusedpath) {
		// Stores an int that getInt reads back directly; the file is saved on every counted use.
		this.getCommandData().set(timesusedpath, newtimesused);
        this.saveCommandData();
        this.reloadCommandData();
	}
	
	/**
	 * Compares permission names only and returns true at the first name that starts with the
	 * prefix.
	 */
	public boolean matchPermission(Player player, String halfpermissiontomatch) {
	    Iterator<PermissionAttachmentInfo> iterator = player.getEffectivePermissions().iterator();
	    PermissionAttachmentInfo permission;
	    while(iterator.hasNext()) {
	    	permission = iterator.next();
	    	if(permission.getPermission().startsWith(halfpermissiontomatch)) {
	    		return true;
	    	}
	    }
	    return false;
	}
	/**
	 * Runs the same scan as matchPermission but returns the matching name, or the literal ERROR
	 * when none matches; the listener calls it only after matchPermission has succeeded.
	 */
	public String mayusetimespermission(Player player, String halfpermissiontomatch, String newusedcommand) {
	    Iterator<PermissionAttachmentInfo> iterator = player.getEffectivePermissions().iterator();
	    PermissionAttachmentInfo permission;
	    while(iterator.hasNext()) {
	    	permission = iterator.next();
	    	if(permission.getPermission().startsWith(halfpermissiontomatch)) {
	    		return permission.getPermission();
	    	}
	    }
		return "ERROR";
	}
}
