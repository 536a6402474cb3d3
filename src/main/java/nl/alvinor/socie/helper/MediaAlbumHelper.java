package nl.alvinor.socie.helper;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * Helper methods for MediaAlbums
 *
 */

public class MediaAlbumHelper {

    /**
     * Returns true if the mediaItem is owned by the user
     */
    public static boolean isImageOwner(MediaItem mediaItem) {

        // Ownership is a case-insensitive match on the user's membership id. A user membership
        // must be loaded whenever the item has a membership id.
        if (mediaItem != null) {
            if (mediaItem.getMembership_id() != null &&
                    mediaItem.getMembership_id().equalsIgnoreCase(DataController.getInstance().getUserMembership().get_id())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the user is in the role admin
     */
    public static boolean isAlbumModerator() {
        return SocieAuthHandler.getInstance().hasRole("admin");
    }

    /**
     * returns true if the user is allowed by the album to upload images
     * Or is in the role admin
     */
    public static boolean canAddMediaItems(MediaAlbum mediaAlbum) {
        // The admin role overrides the album's own edit setting.
        if(isAlbumModerator()) {
            return true;
        }else if (mediaAlbum != null && mediaAlbum.getEditBy() != null) {
            // check if the user has any of these permissions
            if (mediaAlbum.getEditBy().equalsIgnoreCase("GROUPS") &&
                    mediaAlbum.getGroups() != null && mediaAlbum.getGroups().size() > 0) {
                // has permission if user is in one of the groups
                String membershipId = DataController.getInstance().getUserMembership().get_id();
                // One group membership in any listed group is enough.
                for (KeyId keyId : mediaAlbum.getGroups()) {
                    if(DataController.getInstance().getGroupMembership(keyId.get_id(), membershipId) != null) {
                        return true;
                    }
                }
            } else {
                // Any editBy other than GROUPS with a non-empty group list grants access only when
                // it is EVERYONE.
                return mediaAlbum.getEditBy().equalsIgnoreCase("EVERYONE");
            }

        }
        return false;
    }
}
