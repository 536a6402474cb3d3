package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Body that opens or closes the tennis park through the announcement widget. isOpenedManually
 * keeps a closed status from re-opening by itself on a new day.
 */
@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class PostBodyAnnouncementWidget implements Serializable {

    public boolean isOpened;
    public boolean isOpenedManually;

}
