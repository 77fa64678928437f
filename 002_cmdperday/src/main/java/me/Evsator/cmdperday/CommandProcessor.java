/*
 * Enforces a per-player daily limit on commands by inspecting each command before it runs. The
 * limit comes from a permission named cmdperday.<command>.<number>. The running count lives in the
 * plugin's CommandData store under the path <command>_<player name>. On each command the store is
 * reset if the stored date is not today, the count is set up if missing, and then the command is
 * either counted or cancelled.
 */
package me.Evsator.cmdperday;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandProcessor implements Listener {
	
	/**
	 * Owning plugin; every count read or write and every permission lookup goes through it.
	 */
	final cmdperday plugin;
	
	public CommandProcessor(cmdperday plugin) {
		this.plugin = plugin;
	}

    /**
     * With ignoreCancelled=false, already-cancelled events still arrive here, so the method checks
     * and skips them itself; HIGH priority runs it after lower-priority listeners have had their
     * chance to cancel.
     */
    @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=false)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event){
        if (event.isCancelled()) {
        	return;
        }
        // This runs before any count is read, so the first command of a new day, or of a store
        // with no datecreated entry, clears every stored count.
        if (plugin.checkDatecreated() == false) {
        	plugin.getLogger().info("Cmdperday is triggered for the first time today, reseting old CommandData.yml");
        	plugin.resetCommandData();
        }
        Player player = event.getPlayer();
        String usedcommandwithargs = event.getMessage();
        // Only the first word counts and every slash is stripped, so "/Home set" becomes "home"
        // and the count path becomes "home_" plus the player's name.
        String[] args = usedcommandwithargs.split(" ");
        String usedcommand = args[0];
        String newusedcommand = usedcommand.replace("/", "").toLowerCase(); 
        String timesusedpath = newusedcommand + "_" + player.getName();
        // The prefix ends with a dot, so a permission cmdperday.homes.2 does not limit command
        // home; a player with no matching permission skips the limiting entirely.
        if (plugin.matchPermission(player, "cmdperday." + newusedcommand + ".") == true) {
        	// A new path first gets an empty section; getInt below returns its default for a value
        	// that is not a number, so a new player's count starts from that default.
        	if (plugin.checkifCommandDataPathDoesNotExist(timesusedpath) == true) {
        		plugin.makenewCommandDatapath(timesusedpath);
        	}
        	if (plugin.checkCommandDataPathHasNoValue(timesusedpath) == true) {
        		plugin.settimesusedpathto0(timesusedpath);
        	}
        	int timesused = plugin.getCommandData().getInt(timesusedpath);
        	// Takes the first matching permission in the player's effective-permission iteration
        	// order, so with several cmdperday.home.* grants only one of them sets the limit.
        	String effectivepermission = plugin.mayusetimespermission(player, "cmdperday." + newusedcommand + ".", newusedcommand);
        	// The daily limit is the part of the permission after "cmdperday.<command>."
        	int amountoftimestousecommand = Integer.parseInt(effectivepermission.replace("cmdperday." + newusedcommand + ".", ""));
        	// Example with cmdperday.home.3: counts 0, 1 and 2 pass, are stored as 1, 2 and 3, and
        	// report 2, 1 and 0 left; at a count of 3 this branch cancels the command.
        	if (timesused == amountoftimestousecommand) {
        		event.setCancelled(true);
        		player.sendMessage(ChatColor.YELLOW + "You can't use this command anymore today, you have used it " + timesused + " times per day, " + amountoftimestousecommand + " is the maximum.");
        		return;
        	}
        	if (timesused < amountoftimestousecommand) {
        		int newtimesused = timesused + 1;
        		plugin.setnewtimesused(newtimesused, timesusedpath);
        		int timesleft = amountoftimestousecommand - newtimesused;
        		player.sendMessage(ChatColor.YELLOW + "You have " + timesleft + " times left to use this command today.");
        		return;
        	}
        	else {
                // Reached when the stored count is above the limit, for example a count of 3 after
                // the grant drops to cmdperday.home.2.
                event.setCancelled(true);
                player.sendMessage(ChatColor.RED +  "[Cmdperday] Error, could not limit or register the used-command, please report this! The command is blocked, so you can't cheat with the error!");
                plugin.getLogger().info("[Cmdperday] ERROR, could not limit or register the use of " + usedcommand + "which is used by " + player.getName() + ". The command is blocked, so " + player.getName() + " could't cheat.");
                return;
        	}
        }
        if (plugin.matchPermission(player, "cmdperday." + newusedcommand + ".") == false) {
        	return;
        }
        else {
            event.setCancelled(true);
            plugin.getLogger().info(" PERMISSION ERROR, command " + usedcommand + " issued by " + player.getName() + " is blocked!");
        }
    }
}
