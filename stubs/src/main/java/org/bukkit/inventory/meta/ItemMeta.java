// Stand-in for Bukkit's ItemMeta: an item's name, lore, model data, enchantments and flags.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public interface ItemMeta {
    void setDisplayName(String name);

    void setLore(List<String> lore);

    void setCustomModelData(Integer data);

    void setUnbreakable(boolean unbreakable);

    void addItemFlags(ItemFlag... itemFlags);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
}
