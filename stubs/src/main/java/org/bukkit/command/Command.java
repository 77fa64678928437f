// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.command;

/** A command that a plugin declares in its plugin.yml. */
public class Command {
    private final String name;
    private final String permission;
    private final String usage;

    public Command(String name, String permission, String usage) {
        this.name = name;
        this.permission = permission;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }

    public String getUsage() {
        return usage;
    }
}
