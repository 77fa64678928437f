// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.permissions;

/** One permission that a player holds. */
public class PermissionAttachmentInfo {
    private final String permission;

    public PermissionAttachmentInfo(String permission) {
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }
}
