package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Holds only the image_id, used to set the cover image of a media album.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyImageId implements Serializable {

    public String image_id;

}
