// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.command;

/** A player or the console, who can be sent messages. */
public interface CommandSender {
    void sendMessage(String message);
}
