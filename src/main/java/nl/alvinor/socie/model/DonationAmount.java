package nl.alvinor.socie.model;

/**
 * Totals collected for one donation, in cents: today, in the donation's time span and of all
 * time. Each is null when the server did not compute it.
 */
public class DonationAmount {

    private Integer amount;
    private Integer amountToday;
    private Integer amountTimeSpan;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getAmountToday() {
        return amountToday;
    }

    public void setAmountToday(Integer amountToday) {
        this.amountToday = amountToday;
    }

    public Integer getAmountTimeSpan() {
        return amountTimeSpan;
    }

    public void setAmountTimeSpan(Integer amountTimeSpan) {
        this.amountTimeSpan = amountTimeSpan;
    }
}
