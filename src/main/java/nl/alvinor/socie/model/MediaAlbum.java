package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.ImageItem;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A photo album of a media page. type is "SOCIE" for albums kept by the community itself, or the
 * external source ("FLICKR", "ALLUNITED", ...) for albums read from a feed. editBy says who may
 * add photos to a SOCIE album: "ADMINS", "GROUPS" (members of groups) or "EVERYONE".
 */
public class MediaAlbum extends AbstractSavableObject {

    private String page_id;
    private String feed_id;
    private String type;
    private String title;
    private String summary;
    private String editBy;
    private List<KeyId> groups;
    /**
     * Cover photo of a SOCIE album.
     */
    private String image_id;
    /**
     * The album's id at its source; albums made in Socie have none and use their _id.
     */
    private String albumId;
    private String albumUrl;
    /**
     * Cover photo of an external album, in several sizes.
     */
    private List<ImageItem> imageRefs;
    private int photoCount;

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getEditBy() {
        return editBy;
    }

    public void setEditBy(String editBy) {
        this.editBy = editBy;
    }

    /**
     * The groups whose members may add photos when editBy is "GROUPS".
     */
    public List<KeyId> getGroups() {
        return groups;
    }

    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    /**
     * The id that names this album in the photos address and in the stored lists: the source's
     * albumId when there is one, otherwise the album's own _id.
     */
    public String getAlbumId() {
        if (albumId == null || albumId.length() == 0) {
            return get_id();
        }
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * The album's page at its external source.
     */
    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setAlbumUrl(String albumUrl) {
        this.albumUrl = albumUrl;
    }

    public List<ImageItem> getImageRefs() {
        return imageRefs;
    }

    public void setImageRefs(List<ImageItem> imageRefs) {
        this.imageRefs = imageRefs;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }
}
