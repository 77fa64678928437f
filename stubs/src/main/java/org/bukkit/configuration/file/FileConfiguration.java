// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration kept in a file. */
public abstract class FileConfiguration extends ConfigurationSection {

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    public abstract void save(File file) throws IOException;
}
