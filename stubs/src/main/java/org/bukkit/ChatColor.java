// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit;

/** The colours the plugin uses; each prints as the colour code that Bukkit sends. */
public enum ChatColor {
    YELLOW('e'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
