package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;

/**
 * A fund members can pledge to for one year, with the choices offered on the pledge form.
 * Amounts are in cents. amountIncrease is the factor applied to last year's amount for the
 * proposal (for example 1.05); null means no increase.
 */
public class PledgeSettings {

    private String id;
    private String name;
    private String year;
    private String content;
    private String imageUrl;
    private int defaultAmount;
    private Double amountIncrease;
    private List<PledgeTermType> paymentTerms;
    private List<PledgePaymentType> paymentTypes;
    /**
     * Whether an existing pledge may still be changed.
     */
    private boolean allowEdits;
    /**
     * A demo fund: the form works but a banner says nothing is really pledged.
     */
    private boolean isDemo;
    private boolean showPrevious;
    private boolean showProposal;
    private boolean showTermAmount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Explanation shown with an existing pledge.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDefaultAmount() {
        return defaultAmount;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public Double getAmountIncrease() {
        return amountIncrease;
    }

    public void setAmountIncrease(Double amountIncrease) {
        this.amountIncrease = amountIncrease;
    }

    public List<PledgeTermType> getPaymentTerms() {
        return paymentTerms;
    }

    public void setPaymentTerms(List<PledgeTermType> paymentTerms) {
        this.paymentTerms = paymentTerms;
    }

    public List<PledgePaymentType> getPaymentTypes() {
        return paymentTypes;
    }

    public void setPaymentTypes(List<PledgePaymentType> paymentTypes) {
        this.paymentTypes = paymentTypes;
    }

    public boolean isAllowEdits() {
        return allowEdits;
    }

    public void setAllowEdits(boolean allowEdits) {
        this.allowEdits = allowEdits;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    /**
     * Whether last year's pledge is shown on the form.
     */
    public boolean isShowPrevious() {
        return showPrevious;
    }

    public void setShowPrevious(boolean showPrevious) {
        this.showPrevious = showPrevious;
    }

    /**
     * Whether the amount field is prefilled with a proposal.
     */
    public boolean isShowProposal() {
        return showProposal;
    }

    public void setShowProposal(boolean showProposal) {
        this.showProposal = showProposal;
    }

    /**
     * Whether the amount per payment term is shown.
     */
    public boolean isShowTermAmount() {
        return showTermAmount;
    }

    public void setShowTermAmount(boolean showTermAmount) {
        this.showTermAmount = showTermAmount;
    }
}
