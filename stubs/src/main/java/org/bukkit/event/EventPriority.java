// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGH
}
