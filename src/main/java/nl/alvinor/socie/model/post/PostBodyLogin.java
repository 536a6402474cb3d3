/*
 * Plain holder for email, password, app type, membership id and user id, all public and
 * unvalidated.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyLogin implements Serializable {

    public String email;
    public String password;
    public String appType;
    public String membership_id;
    public String user_id;

}
