/*
 * Holds body text, images, a creation Date and community, module, group and membership ids;
 * created stores the Date reference it is given, so later changes to that Date show here.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyMoment implements Serializable {

    public String community_id;
    public String module_id;
    public String group_id;
    public String membership_id;
    public Date created;
    public String body;
    public List<KeyId> images;

}
