// Stand-in for Bukkit's ConfigurationSection: string keys in file order, to values or child sections.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(values.keySet()); }

    public boolean contains(String key) { return values.containsKey(key); }

    public Object get(String key) { return values.get(key); }

    /** null removes the key. */
    public void set(String key, Object value) {
        if (value == null) values.remove(key);
        else values.put(key, value);
    }

    /** A new empty section under the key, in place of what was there. */
    public ConfigurationSection createSection(String key) {
        ConfigurationSection section = new ConfigurationSection();
        values.put(key, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return values.get(key) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String key, String def) {
        Object value = values.get(key);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String key, int def) { return values.get(key) instanceof Number n ? n.intValue() : def; }

    public long getLong(String key, long def) { return values.get(key) instanceof Number n ? n.longValue() : def; }

    public boolean getBoolean(String key, boolean def) { return values.get(key) instanceof Boolean b ? b : def; }

    /** The list's strings, numbers and booleans as strings; empty when the key holds no list. */
    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        if (values.get(key) instanceof List<?> entries) {
            for (Object entry : entries) {
                if (entry instanceof String || entry instanceof Number || entry instanceof Boolean) list.add(entry.toString());
            }
        }
        return list;
    }
}
