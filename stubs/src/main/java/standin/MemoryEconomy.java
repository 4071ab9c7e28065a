// Stand-in for an economy plug-in behind Vault: a balance a player, in memory.
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.entity.Player;

/**
 * Balances live in a map keyed by player UUID; unknown players hold zero, and withdrawing more
 * than the balance fails and changes nothing.
 */
public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public void setBalance(UUID playerId, double balance) { balances.put(playerId, balance); }

    @Override
    public double getBalance(Player player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    @Override
    public EconomyResponse withdrawPlayer(Player player, double amount) {
        double balance = getBalance(player);
        if (amount > balance) return new EconomyResponse(ResponseType.FAILURE, "Insufficient funds");
        setBalance(player.getUniqueId(), balance - amount);
        return new EconomyResponse(ResponseType.SUCCESS, null);
    }

    @Override
    public String format(double amount) { return String.format(Locale.ROOT, "$%.2f", amount); }
}
