// Stand-in for Vault's EconomyResponse: how a transaction ended.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    /**
     * Vault also has NOT_IMPLEMENTED; this stub lacks it.
     */
    public enum ResponseType { SUCCESS, FAILURE }

    public final ResponseType type;
    public final String errorMessage;

    public EconomyResponse(ResponseType type, String errorMessage) {
        this.type = type;
        this.errorMessage = errorMessage;
    }

    public boolean transactionSuccess() { return type == ResponseType.SUCCESS; }
}
