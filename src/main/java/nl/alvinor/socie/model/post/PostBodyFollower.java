/*
 * Carries a membership id, a module id and ids of news, photo, moment and document items; unset
 * fields stay null.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyFollower implements Serializable {

    public String membership_id;
    public String module_id;
    public String news_id;
    public String photo_id;
    public String moment_id;
    public String document_id;

}
