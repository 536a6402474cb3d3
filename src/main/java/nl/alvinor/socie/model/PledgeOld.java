package nl.alvinor.socie.model;

/**
 * A pledge in the older single-fund flow. Unlike Pledge it carries display texts: the fund name,
 * an explanatory content, the payment and term labels. amount is text as the administration
 * formats it. A reply without year means there is no pledge yet.
 */
public class PledgeOld {

    private String name;
    private String content;
    private String year;
    private String amount;
    private String terms;
    private String payment;
    private String iban;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }
}
