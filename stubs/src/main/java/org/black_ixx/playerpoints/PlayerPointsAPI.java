// Stand-in for PlayerPoints' API: each player's points, in memory.
package org.black_ixx.playerpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new HashMap<>();

    public int look(UUID playerId) { return points.getOrDefault(playerId, 0); }

    /** Refused, with false, when the player has fewer points than the amount. */
    public boolean take(UUID playerId, int amount) {
        if (amount > look(playerId)) return false;
        points.put(playerId, look(playerId) - amount);
        return true;
    }

    public boolean set(UUID playerId, int amount) {
        points.put(playerId, amount);
        return true;
    }
}
