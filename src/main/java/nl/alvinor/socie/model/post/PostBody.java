/*
 * Holds request parameters for community membership, sign-in, images and donations in public
 * fields with no logic; fields never assigned stay null, while register defaults to false and
 * amount to 0.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

@SuppressWarnings({"CanBeFinal", "WeakerAccess", "SpellCheckingInspection"})
public class PostBody implements Serializable {

    public String community_id;
    public String membership_id;
    public String email;
    public String iban;
    public String password;
    public boolean register;

    public String type;
    public String category;

    public List<KeyId> images;
    public String platform;
    public int amount;

    public String donation_id;
    public String emailAddress;

}
