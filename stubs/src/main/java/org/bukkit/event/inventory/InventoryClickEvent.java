// Stand-in for Bukkit's InventoryClickEvent: a player clicked a raw slot of the open window.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Only the clicker, raw slot and click type; Bukkit's event also holds the view, the action and
 * the items.
 */
public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, int rawSlot, ClickType click) {
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public Player getWhoClicked() { return whoClicked; }

    public int getRawSlot() { return rawSlot; }

    public ClickType getClick() { return click; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
