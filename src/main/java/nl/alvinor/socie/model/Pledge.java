package nl.alvinor.socie.model;

/**
 * A member's pledge to a fund for one year, as the church administration returns it. id is the
 * fund (PledgeSettings) id. amount is text with a decimal comma, for example "12,50"; terms is the
 * chosen payment term value and paymentId the chosen payment type id. A reply without year means
 * there is no pledge.
 */
public class Pledge {

    private String id;
    private String year;
    private String amount;
    private String terms;
    private String paymentId;
    private String iban;
    /**
     * Id of the direct-debit mandate; null when none was given.
     */
    private String mandateId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getMandateId() {
        return mandateId;
    }

    public void setMandateId(String mandateId) {
        this.mandateId = mandateId;
    }
}
