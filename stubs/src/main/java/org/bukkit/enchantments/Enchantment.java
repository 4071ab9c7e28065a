// Stand-in for Bukkit's Enchantment: known by its key, such as minecraft:sharpness.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public class Enchantment {
    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }

    @Override
    public String toString() { return key.toString(); }
}
