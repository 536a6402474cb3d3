package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;

/**
 * The pledge form of the older single-fund flow, including the member's previous pledge as the
 * church administration reports it. id is the collector (incassant) id the submit sends.
 * defaultAmount is in cents.
 */
public class PledgeSettingsOld {

    private String id;
    private String name;
    private String year;
    private int defaultAmount;
    private List<PledgeTermType> paymentTerms;
    private List<PledgePaymentType> paymentTypes;
    private PreviousPledge previousPledge;
    private boolean showPrevious;
    private boolean showProposal;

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

    public int getDefaultAmount() {
        return defaultAmount;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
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

    /**
     * The form reads it without a null check, so the reply is expected to hold one.
     */
    public PreviousPledge getPreviousPledge() {
        return previousPledge;
    }

    public void setPreviousPledge(PreviousPledge previousPledge) {
        this.previousPledge = previousPledge;
    }

    public boolean isShowPrevious() {
        return showPrevious;
    }

    public void setShowPrevious(boolean showPrevious) {
        this.showPrevious = showPrevious;
    }

    public boolean isShowProposal() {
        return showProposal;
    }

    public void setShowProposal(boolean showProposal) {
        this.showProposal = showProposal;
    }

    /**
     * Last year's pledge with the administration's Dutch field names: jaar (year), bedrag (the
     * amount as text with a decimal comma, "0,00" for none), machtigingsid (mandate id, null
     * without a mandate) and machtigingsbanknr (the mandate's account number).
     */
    public static class PreviousPledge {

        private String jaar;
        private String bedrag;
        private String machtigingsid;
        private String machtigingsbanknr;

        public String getJaar() {
            return jaar;
        }

        public void setJaar(String jaar) {
            this.jaar = jaar;
        }

        public String getBedrag() {
            return bedrag;
        }

        public void setBedrag(String bedrag) {
            this.bedrag = bedrag;
        }

        public String getMachtigingsid() {
            return machtigingsid;
        }

        public void setMachtigingsid(String machtigingsid) {
            this.machtigingsid = machtigingsid;
        }

        public String getMachtigingsbanknr() {
            return machtigingsbanknr;
        }

        public void setMachtigingsbanknr(String machtigingsbanknr) {
            this.machtigingsbanknr = machtigingsbanknr;
        }
    }
}
