package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * The details a member enters to be looked up in the RKK member records.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyRKK implements Serializable {

    public String externalReference;
    public String name;
    // Text in the form yyyy-MM-dd, built from the date spinners.
    public String birthDate;
    public String postalCode;
    public String houseNumber;

}
