// Stand-in for Bukkit's Damageable item meta: how worn an item is.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    void setDamage(int damage);
}
