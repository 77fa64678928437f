// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {
}
