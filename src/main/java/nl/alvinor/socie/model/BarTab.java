package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.USCTransaction;

/**
 * A member's bar tab as the bar-tab server reports it: the current balance (saldo, in euros) and
 * the latest transactions (mutations).
 */
public class BarTab {

    private Double saldo;
    private List<USCTransaction> mutations;

    /**
     * Boxed, so it is null when the server sent no balance.
     */
    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public List<USCTransaction> getMutations() {
        return mutations;
    }

    public void setMutations(List<USCTransaction> mutations) {
        this.mutations = mutations;
    }
}
