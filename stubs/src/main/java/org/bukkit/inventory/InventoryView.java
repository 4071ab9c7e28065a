// Stand-in for Bukkit's InventoryView: the window a player has open.
package org.bukkit.inventory;

public interface InventoryView {
    /** The upper inventory of the window; null in the stand-in when no window is open. */
    Inventory getTopInventory();
}
