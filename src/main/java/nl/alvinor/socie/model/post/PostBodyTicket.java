package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * A report (ticket) about content or a member. ticketMembership_id is the reporter; exactly one of
 * the target ids (membership_id, moment_id, comment_id, album_id, photo_id) is normally set, and the
 * others stay null.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyTicket implements Serializable {

    public String ticketMembership_id;
    public String community_id;
    public String module_id;
    public String page_id;
    public String type;
    public String body;
    public String membership_id;
    public String moment_id;
    public String comment_id;
    public String album_id;
    public String photo_id;

}
