package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * Body that adds or edits a media album. editBy is "ADMINS", "GROUPS" or "EVERYONE"; with "GROUPS",
 * groups lists who may add photos. Any field left unset stays null.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyMediaAlbum implements Serializable {

    public String community_id;
    public String page_id;
    public String type;
    public String title;
    public String summary;
    public String image_id;
    public String editBy;
    public List<KeyId> groups;

}
