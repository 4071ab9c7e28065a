// Part of the stand-in Minecraft server: the one online player, who records what he hears and which window he has open.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInPlayer extends Sender implements Player {
    public final Set<String> permissions = new HashSet<>();
    private final StandInServer server;
    private final UUID uniqueId;
    private Inventory openInventory;

    public StandInPlayer(StandInServer server, String name) {
        super(name);
        this.server = server;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public World getWorld() { return () -> "world"; }

    /**
     * Always this fixed location.
     */
    @Override
    public Location getLocation() { return new Location(-12.7, 64, 5.3); }

    @Override
    public boolean hasPermission(String name) { return permissions.contains(name); }

    @Override
    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Sent as a chat line rather than played as a sound.
        sendMessage("(sound " + sound + " volume " + volume + " pitch " + pitch + ")");
    }

    /**
     * The top is null when nothing is open; in Bukkit a player always has a view, his own crafting
     * grid.
     */
    @Override
    public InventoryView getOpenInventory() { return () -> openInventory; }

    @Override
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
    }

    @Override
    public void closeInventory() {
        if (openInventory == null) return;
        openInventory = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this));
    }
}
