package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * A change of a membership's balance. type is "DONATION" (then donation_id names the donation)
 * or another kind such as a charge. amount is in cents.
 */
public class Payment extends AbstractSavableObject {

    private String type;
    private String donation_id;
    private int amount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDonation_id() {
        return donation_id;
    }

    public void setDonation_id(String donation_id) {
        this.donation_id = donation_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
