/*
 * Carries comment text, optional images, and ids for community, membership, group, module and
 * news, photo, moment or document items; nothing here requires any particular id to be set.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyComment implements Serializable {

    public String community_id;
    public String membership_id;
    public String news_id;
    public String photo_id;
    public String moment_id;
    public String document_id;
    public String module_id;
    public String group_id;
    public String body;
    public List<KeyId> images;

}
