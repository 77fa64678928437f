/*
 * Main plugin class that owns config.yml and the per-day usage store CommandData.yml, registers
 * the command listener and handles the reloadCommandData command. The listener calls these helpers
 * for each command use. It first compares the stored date with today and resets the store when
 * they differ. It then creates, zeroes, reads and increments a counter keyed by the lower-cased
 * command, an underscore and the player name. Each write helper saves the file and then reloads
 * it. Groups are tested through permissions named group.<name>, and limits come from the groups
 * and bypassgroups sections of config.yml.
 */
package me.Evsator.cmdperday;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class cmdperday extends JavaPlugin{
	
	
    private CommandProcessor commandProcessor;
		
	/**
	 * Loaded lazily by getCommandData; stays null until the first reload.
	 */
	public FileConfiguration CommandData = null;
	public File CommandDataFile = null;

	/**
	 * Registers the listener before the files are checked, so they only need to exist by the time
	 * a player runs a command.
	 */
	public void onEnable(){
		getLogger().info("Cmdperday is enabled!");
		getLogger().info("Cmdperday is made by PluginAuthor!");
		
		// Make a CommandProcessor, which makes 1 instance of the CommandProcessor, instead of making a new instance every command. 
		// This line registers the EventHandler, the parameter "this" is used because it represents the plugin. 
		PluginManager pm = getServer().getPluginManager();
        this.commandProcessor = new CommandProcessor(this);
        pm.registerEvents(commandProcessor, this);
		
		// Check if there is a config.yml, if not, create it.
		File configFile = new File(getDataFolder().getPath()+File.separatorChar+"config.yml");
	    if (!configFile.exists()){
	    	getLogger().info("There was no config.yml found, it will be created now.");
	    	getLogger().info("It's highly recommended to change the default config, you can find information and an example there!");
			saveDefaultConfig();
	    }
		
	    // Check if there is a CommandData.yml, if not, create it.
		File CommandDataFile = new File(getDataFolder().getPath()+File.separatorChar+"CommandData.yml");
	    if (!CommandDataFile.exists()){
	    	getLogger().info("There was no CommandData.yml found, it will be created now.");
			saveDefaultCommandData();
		}
	}
	
	public void onDisable(){
		getLogger().info(" Cmdperday is disabled!");
	}
	
	/**
	 * Players need the cmdperday.reloadCommandData permission, but any sender that is not a
	 * player, such as the console or a command block, reloads without a check.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String args[]){
		
		// If a sender used this command
		if (cmd.getName().equalsIgnoreCase("reloadCommandData")){
			if (sender instanceof Player){
				Player player = (Player) sender;
				if (player.hasPermission("cmdperday.reloadCommandData")) {
					reloadCommandData();
					getLogger().info(player.getName()+" reloaded the CommandData.yml");
					player.sendMessage(ChatColor.YELLOW+"[Cmdperday] Succesfully reloaded the CommandData.yml!");
					return true;
				} else {
					player.sendMessage(ChatColor.RED+"[Cmdperday] You don't have permission to reload the CommandData.yml!");
					return false;
				}
			}
			// If the sender is the command block or the console
			reloadCommandData();
			getLogger().info("[Cmdperday] Succesfully reloaded the CommandData.yml");
			return true;
		}
		return false;
	}
	
	// CommandData - get the file.
	public void reloadCommandData(){
		if (CommandDataFile == null) {
		CommandDataFile = new File(getDataFolder(), "CommandData.yml");
		}
		// Rereads the file from disk, so edits not yet saved in memory are dropped.
		CommandData = YamlConfiguration.loadConfiguration(CommandDataFile);
		
		// The bundled CommandData.yml is attached as defaults, so getters fall back to its values
		// for keys missing from the file.
		InputStream defConfigStream = this.getResource("CommandData.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			CommandData.setDefaults(defConfig);
		}
	}
	
	public FileConfiguration getCommandData(){
		if (CommandData == null) {
		reloadCommandData();
		}
		return CommandData;
	}
	
	public void saveCommandData() {
		// Does nothing until reloadCommandData or saveDefaultCommandData has set both the file and
		// the loaded data.
		if (CommandData == null || CommandDataFile == null) {
		return;
		}
		try {
		getCommandData().save(CommandDataFile);
		} catch (IOException ex) {
		this.getLogger().log(Level.SEVERE, "[Cmdperday] Could not save CommandData to " + CommandDataFile, ex);
		}
	}

	public void saveDefaultCommandData() {
		if (CommandDataFile == null) {
		CommandDataFile = new File(getDataFolder(), "CommandData.yml");
		}
		if (!CommandDataFile.exists()) {            
		     this.saveResource("CommandData.yml", false);
		 }
	}
	
	public void resetCommandData() {
		// Passing true overwrites the file with the bundled copy, discarding every counter. The
		// reload that follows makes memory match, before today's date is stamped and saved.
		this.saveResource("CommandData.yml", true);
		reloadCommandData();
		String datetowrite = todayDate();
		getCommandData().set("datecreated", datetowrite);
		saveCommandData();
		reloadCommandData();
		getLogger().info("Succesfully reset CommandData.yml");
	}
	
	public String todayDate(){
		Calendar cal = Calendar.getInstance();
		// Day, short month name and four-digit year. checkDatecreated compares it as plain text,
		// so the text must be produced the same way on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy");
		return sdf.format(cal.getTime());
	}
	
	/**
	 * Returns false when datecreated is absent, so the first command after a fresh install also
	 * triggers a reset.
	 */
	public boolean checkDatecreated (){
		if (getCommandData().isSet("datecreated")==true){
			String datetocheckwith = todayDate();
			String datecreated = getCommandData().getString("datecreated");
			if (datecreated.equals(datetocheckwith)){
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	public void makenewCommandDatapath(String timesusedpath){
		getCommandData().createSection(timesusedpath);			
		saveCommandData();
		reloadCommandData();
	}
	
	public boolean checkCommandDataPathHasNoValue (String timesusedpath){
		if (getCommandData().isSet(timesusedpath)==true){
			return false;
		} else {
			return true;
		}
	}
	
	public void settimesusedpathto0(String timesusedpath){
			// The counter starts as the text "0", and later reads get zero from it through getInt.
			getCommandData().set(timesusedpath, "0");
			saveCommandData();
			reloadCommandData();
	}
	
	public boolean checkifCommandDataPathDoesNotExist (String timesusedpath){
		if (getCommandData().contains(timesusedpath)==true){
			return false;
		} else {
			return true;
		}
	}
	
	public void setnewtimesused(int newtimesused, String timesusedpath){
		getCommandData().set(timesusedpath, newtimesused);
		saveCommandData();
		reloadCommandData();
	}
	
	/**
	 * A command is limited when any group the player is in lists it as a key under groups. It is
	 * then unlimited if any bypass group the player is in lists it. For example, a player with
	 * group.vip and group.admin, where groups.vip has home: 3 and bypassgroups.admin is [home],
	 * gets false. A bypass wins whatever the group order.
	 */
	public boolean commandislimited(Player player, String commandname){
		boolean uselimit = false;
		Set<String> listofgroups = getConfig().getConfigurationSection("groups").getKeys(false);
		for (String groupname : listofgroups){
			if (player.hasPermission("group."+groupname)){
				Set<String> limitedcommandsofgroup = getConfig().getConfigurationSection("groups."+groupname).getKeys(false);
				for (String limitedcommand : limitedcommandsofgroup){
					if (limitedcommand.equalsIgnoreCase(commandname)){
						uselimit=true;
					} 
				}
			}
		}
		// The bypass lookup runs only when some group set a limit.
		if (uselimit==true) {
			Set<String> bypassgrouplist = getConfig().getConfigurationSection("bypassgroups").getKeys(false);
			for (String bypassgroupname : bypassgrouplist) {
				if (player.hasPermission("group."+bypassgroupname)) {
					List<String>commandstobypassofgroup = getConfig().getStringList("bypassgroups."+bypassgroupname);
					for (String commandtobypass : commandstobypassofgroup ) {
						if (commandtobypass.equalsIgnoreCase(commandname)){
							uselimit=false;
						}
					}
				}
			}
		}
		return uselimit;
	}
	
	/**
	 * Returns 0 when no group of the player lists the command. When several do, the value from the
	 * last matching group in key order is kept rather than the largest. So with groups a home: 3
	 * and b home: 5, in that order, the result is 5.
	 */
	public int mayusetimes(Player player, String commandname){
		Set<String> listofgroups = getConfig().getConfigurationSection("groups").getKeys(false);
		int commandlimit = 0;
		for (String groupname : listofgroups){
			if (player.hasPermission("group."+groupname)){
				Set<String> limitedcommandsofgroup = getConfig().getConfigurationSection("groups."+groupname).getKeys(false);
				for (String limitedcommand : limitedcommandsofgroup){
					if (limitedcommand.equalsIgnoreCase(commandname)){
						commandlimit=getConfig().getInt("groups."+groupname+"."+limitedcommand);
					} 
				}
			}
		}
		return commandlimit;
	}
	
	public boolean playerhaspermission(Player player, String commandname){
		// With the check turned off, every command counts as permitted and goes on to the limit
		// checks.
		if (getConfig().getBoolean("check_permission_before_limiting_it")==true){
			Command usedcommandascommandtype = getCommand(commandname);
			if (usedcommandascommandtype != null){
				String permissionofusedcommand = usedcommandascommandtype.getPermission();
					if (player.hasPermission(permissionofusedcommand)) {
						return true;
					} else {
						return false;
					}
				} else {
					// When the plugin finds no command by that name, this flag alone decides
					// whether limiting continues.
					if (getConfig().getBoolean("continue_limiting_if_no_permission_was_found")==true){
						return true;
					} else {
						return false;
					}
				}
		} else {
			return true;
		}
	}

}
