package com.Welbetix.menux;

import java.util.UUID;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;

/**
 * Reads and takes PlayerPoints balances and replaces %points% with them. Disabled when the server
 * has no PlayerPoints plug-in; points prices are then refused in executeShopActions.
 */
public class PlayerPointsIntegration {
    private PlayerPointsAPI api = null;

    public PlayerPointsIntegration(MenuX plugin) {
        if (plugin.getServer().getPluginManager().getPlugin("PlayerPoints") == null) {
            plugin.log("&ePlayerPoints not found. Points shop functionality will be disabled.");
            return;
        }

        api = ((PlayerPoints) plugin.getServer().getPluginManager().getPlugin("PlayerPoints")).getAPI();
        plugin.log("&aPlayerPoints hooked successfully!");
    }

    public boolean isEnabled() {
        return api != null;
    }

    public String parsePlaceholders(String text, String uuid) {
        return text.replace("%points%", String.valueOf(getPoints(uuid)));
    }

    public int getPoints(String uuid) {
        return api.look(UUID.fromString(uuid));
    }

    /** False when the player has too few points, and nothing is taken. */
    public boolean takePoints(String uuid, int amount) {
        return api.take(UUID.fromString(uuid), amount);
    }
}
