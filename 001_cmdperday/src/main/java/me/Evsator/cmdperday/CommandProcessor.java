package me.Evsator.cmdperday;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandProcessor implements Listener {
	
	final cmdperday plugin;
	
	public CommandProcessor(cmdperday plugin){
		this.plugin = plugin;
		
	}

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
	public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
		
		// Events cancelled by an earlier handler are skipped, so they are neither counted nor
		// answered with a message.
		if (event.isCancelled()) return;
		// If the current day isn't the day the CommandData was created, reset the CommandData.
		if (plugin.checkDatecreated() == false) {
			plugin.getLogger().info("Cmdperday is triggered for the first time today, reseting old CommandData.yml");
			// Resetting drops the counts of every player from the previous day, not just this
			// player's.
			plugin.resetCommandData();
		}
		
		Player player = event.getPlayer();
		
		// Only the first word counts, so arguments never change the counter. For example, "/home
		// set" by a player named Alex uses the key "home_Alex".
		String usedcommandwithargs = event.getMessage();
		// Get the word before the first spaces of the command. This is te command itself.
		String [] args = usedcommandwithargs.split(" ");
		// Remove the "/" which can be in the first part of the command. 
		String usedcommand = args[0].replace("/", "");
		
		// This is the path to the way the amount of the usage of this command will be written to and red from in CommandData.yml.
		String timesusedpath = usedcommand.toLowerCase()+"_"+player.getName();
		
		// This method will check if the player has permission to use this command. The config determines if the plugin should check this. 
		if (plugin.playerhaspermission(player, usedcommand)==true) {
			
			// First check if the used command is one to limit.
			if (plugin.commandislimited(player, usedcommand)==true) {
				
				// Check if the yet limited command has already been initialized in the CommandData file and created it if this isn't done yet.
				if (plugin.checkifCommandDataPathDoesNotExist(timesusedpath)==true) {
					plugin.makenewCommandDatapath(timesusedpath);
				}
				
				// Check if the Data in the CommandData file hasn't been set yet, this is checked after creating a new path, so no "section is null"-error can occur.
				if (plugin.checkCommandDataPathHasNoValue(timesusedpath)==true){
					plugin.settimesusedpathto0(timesusedpath);
				}
				
				// Get the amount of times this command has been used.
				int timesused = plugin.getCommandData().getInt(timesusedpath);
				
				// Get the maximum uses for this command for the player, from the config file.
				int amountoftimestousecommand = plugin.mayusetimes(player, usedcommand);
				
				// Now update the times used
				int newtimesused = timesused+1;
				// The count is raised before the limit test, so blocked attempts are counted and
				// saved too.
				plugin.setnewtimesused(newtimesused, timesusedpath);
				
				// Check if the maximum uses are reached, and cancel the event if that is true. If the uses are not reached, send a message that there are x amount of uses left.
				if (timesused>=amountoftimestousecommand){
					// Cancelling stops the command from running. With a limit of 3, the fourth and
					// every later use of the day land here.
					event.setCancelled(true);
					player.sendMessage(ChatColor.YELLOW+"You can't use this command anymore today, you have used it "+timesused+" times per day, "+amountoftimestousecommand+" is the maximum.");
				} else {
					if (timesused<amountoftimestousecommand) {
						// newtimesused already includes this use. With a limit of 3 and 0 earlier
						// uses, 2 are left.
						int timesleft = amountoftimestousecommand-newtimesused;
						player.sendMessage(ChatColor.YELLOW+"You have "+timesleft+" times left to use this command today.");
					} else {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED+"[Cmdperday] Error, could not limit the used-command, please report this! The command is blocked, so you can't cheat with the error!");
						plugin.getLogger().info("[Cmdperday] ERROR, could not limit the use of /"+usedcommand+"which is used by "+player.getName()+". The command is blocked, so "+player.getName()+" could't cheat.");
					}
				}		
			}
		}
	}

}
