// Stand-in for Bukkit's Registry: the enchantments the stand-in server knows, looked up by key.
package org.bukkit;

import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T> {
    Registry<Enchantment> ENCHANTMENT = Stream.of("protection", "sharpness", "efficiency", "unbreaking", "mending")
            .map(name -> new Enchantment(NamespacedKey.minecraft(name)))
            .collect(Collectors.toMap(Enchantment::getKey, Function.identity()))::get;

    /** The entry of that key, or null when there is none. */
    T get(NamespacedKey key);
}
