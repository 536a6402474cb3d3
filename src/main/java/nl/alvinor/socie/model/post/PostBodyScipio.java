package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Body of the pledge submit (communities/{id}/pledges/pledge). amount is in cents and terms the
 * month template of the chosen term; iban is "" for payment types that need none.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyScipio implements Serializable {

    public String pledgeId;
    public String year;
    public String externalReference;
    // A primitive, so an unset amount is 0.
    public int amount;
    public String paymentId;
    public String terms;
    public String iban;

}
