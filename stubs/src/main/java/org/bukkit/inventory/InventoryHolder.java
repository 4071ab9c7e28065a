// Stand-in for Bukkit's InventoryHolder: what owns a window; MenuX's windows have none.
package org.bukkit.inventory;

public interface InventoryHolder {
}
