// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

/** A player holding the permissions given to the server; messages print as "[name] message". */
public class Player implements CommandSender {
    private final String name;
    private final Set<PermissionAttachmentInfo> permissions = new LinkedHashSet<>();
    private final PrintStream out;

    public Player(String name, List<String> permissions, PrintStream out) {
        this.name = name;
        this.out = out;
        for (String permission : permissions) {
            this.permissions.add(new PermissionAttachmentInfo(permission.toLowerCase()));
        }
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    /** Permission names match ignoring case, as on a Bukkit server. */
    public boolean hasPermission(String permission) {
        return permissions.stream().anyMatch(held -> held.getPermission().equalsIgnoreCase(permission));
    }

    /** The held permissions in lower case, as a server keeps them, in the order they were given. */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissions;
    }
}
