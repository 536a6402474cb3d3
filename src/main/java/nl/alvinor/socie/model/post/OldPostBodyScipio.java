package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Body of the old church pledge submit (communities/{id}/pledge). amount is in cents; iban is "" for
 * payment types that need none.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class OldPostBodyScipio implements Serializable {

    public String incassantId;
    public String externalReference;
    // A primitive, so an unset amount is 0.
    public int amount;
    public String paymentType;
    public String terms;
    public String iban;

}
