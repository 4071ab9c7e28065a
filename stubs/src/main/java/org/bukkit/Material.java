// Stand-in for Bukkit's Material: a short list of common items.
package org.bukkit;

public enum Material {
    STONE, DIRT, APPLE, ARROW, BOOK, PAPER, CHEST, COMPASS, CLOCK, BARRIER, DIAMOND, EMERALD, GOLD_INGOT,
    IRON_INGOT, DIAMOND_SWORD, IRON_SWORD, DIAMOND_PICKAXE, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE;

    /** The material of that exact name, or null for an unknown name. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
