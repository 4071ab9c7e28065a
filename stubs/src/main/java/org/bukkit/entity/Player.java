// Stand-in for Bukkit's Player: an online player as plug-ins see it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface Player extends CommandSender {
    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    /** Runs a command line, without its slash, as this player. */
    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);

    InventoryView getOpenInventory();

    /** Closes the window already open first. */
    void openInventory(Inventory inventory);

    void closeInventory();
}
