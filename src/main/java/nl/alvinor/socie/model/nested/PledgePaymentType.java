package nl.alvinor.socie.model.nested;

/**
 * One way of paying a pledge. id is what the submit sends as paymentId (or paymentType in the old
 * flow) and name the label in the spinner.
 */
public class PledgePaymentType {

    private String id;
    private String name;
    // When set, an IBAN must be entered and validated before submitting.
    private boolean requiresIban;
    // When set, a new mandate is asked for unless the previous pledge already has one for the same IBAN.
    private boolean requiresMandate;
    // Preselected in the payment spinner for a new pledge; the last flagged type wins.
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRequiresIban() {
        return requiresIban;
    }

    public boolean isRequiresMandate() {
        return requiresMandate;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
