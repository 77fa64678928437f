// Stand-in for the Bukkit API, written for this project since no registry here serves it.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values under dotted paths such as "groups.vip.home", keys in file order. Getters and contains
 * fall back on the defaults; isSet looks at this section's own values only.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();
    protected ConfigurationSection defaults;

    private Object own(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object child = values.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).own(path.substring(dot + 1)) : null;
    }

    public Object get(String path) {
        Object value = own(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean isSet(String path) {
        return own(path) != null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** This section's own keys; deep keys are not listed. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (get(path) instanceof List) {
            for (Object value : (List<?>) get(path)) {
                strings.add(String.valueOf(value));
            }
        }
        return strings;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            values.put(key, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection();
        set(path, section);
        return section;
    }

    /** Takes the values of a YAML mapping, each nested mapping as a section. */
    protected void read(Map<?, ?> map) {
        map.forEach((key, value) -> {
            if (value instanceof Map) {
                createSection(String.valueOf(key)).read((Map<?, ?>) value);
            } else {
                values.put(String.valueOf(key), value);
            }
        });
    }

    /** The values as a YAML mapping, each section as a nested mapping. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value));
        return map;
    }
}
