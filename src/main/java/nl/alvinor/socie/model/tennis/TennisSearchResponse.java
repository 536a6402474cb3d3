/*
 * One search result: an external reference, a single strength value kept as text and free remarks,
 * with plain accessors and no validation. It implements Serializable and its three fields are
 * Strings, so Java serialization handles an instance as is.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

public class TennisSearchResponse implements Serializable {

    private String externalReference;
    private String strength_single;
    private String remarks;

    public String getExternalReference() {
        return externalReference;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getStrength_single() {
        return strength_single;
    }

    public void setStrength_single(String strength_single) {
        this.strength_single = strength_single;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
