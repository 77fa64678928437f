// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired when a player types a command, before it runs; a cancelled command does not run. */
public class PlayerCommandPreprocessEvent {
    private final Player player;
    private final String message;
    private boolean cancelled;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
