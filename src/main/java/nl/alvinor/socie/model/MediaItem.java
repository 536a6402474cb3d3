package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.ImageItem;

/**
 * One photo of an album. A photo kept by Socie is loaded by its _id; an external photo has a url
 * or a list of sizes (images). The photo viewer also builds items holding only a url or an _id.
 */
public class MediaItem extends AbstractSavableObject {

    private String album_id;
    private String membership_id;
    private String title;
    private String url;
    private List<ImageItem> images;

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    /**
     * The membership that uploaded the photo; null for external photos.
     */
    public String getMembership_id() {
        return membership_id;
    }

    public void setMembership_id(String membership_id) {
        this.membership_id = membership_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }
}
