// Stand-in for Bukkit's ItemStack: a material, an amount and the item's meta, printed with all of its data.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    /**
     * Every stack starts with a meta, air included, so getItemMeta never gives null here; Bukkit
     * gives null for air.
     */
    private Meta meta = new Meta();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    /** A copy: changes show only once it is handed to setItemMeta. */
    public ItemMeta getItemMeta() { return meta.copy(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // A null meta throws here, where Bukkit clears the item's meta.
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    @Override
    public String toString() { return type + " x" + amount + meta; }

    private static final class Meta implements Damageable {
        private String displayName;
        private List<String> lore;
        private Integer customModelData;
        private boolean unbreakable;
        private int damage;
        private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        private Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);

        @Override
        public void setDisplayName(String name) { displayName = name; }

        @Override
        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

        @Override
        public void setCustomModelData(Integer data) { customModelData = data; }

        @Override
        public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

        @Override
        public void setDamage(int damage) { this.damage = damage; }

        @Override
        public void addItemFlags(ItemFlag... flags) { itemFlags.addAll(Arrays.asList(flags)); }

        @Override
        public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            // Stores the level whatever ignoreLevelRestriction says and returns true; Bukkit
            // refuses a level outside the enchantment's range unless that flag is set.
            enchantments.put(enchantment, level);
            return true;
        }

        Meta copy() {
            Meta copy = new Meta();
            copy.displayName = displayName;
            copy.setLore(lore);
            copy.customModelData = customModelData;
            copy.unbreakable = unbreakable;
            copy.damage = damage;
            copy.enchantments = new LinkedHashMap<>(enchantments);
            copy.itemFlags = EnumSet.copyOf(itemFlags);
            return copy;
        }

        @Override
        public String toString() {
            return (displayName == null ? "" : " name=" + displayName) + (lore == null ? "" : " lore=" + lore)
                    + (customModelData == null ? "" : " model=" + customModelData) + (damage == 0 ? "" : " damage=" + damage)
                    + (unbreakable ? " unbreakable" : "") + (enchantments.isEmpty() ? "" : " enchantments=" + enchantments)
                    + (itemFlags.isEmpty() ? "" : " flags=" + itemFlags);
        }
    }
}
