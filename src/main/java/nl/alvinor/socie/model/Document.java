/*
 * Holds one document page item as plain fields that the setters fill in and the getters read back,
 * with no checks or defaults. Identity and any saving come from AbstractSavableObject, whose
 * get_id() the other models use.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.KeyIdFile;

/**
 * A document page item: a text with optional images, attached files (id and title each), a link
 * to an external article and a video.
 */
public class Document extends AbstractSavableObject {

    private String title;
    private String body;
    private String articleUrl;
    private String videoUrl;
    private List<KeyId> images;
    /**
     * Each entry names a stored File, whose MIME type is passed to the download manager.
     */
    private List<KeyIdFile> files;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it change this document; null
     * until set.
     */
    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    public List<KeyIdFile> getFiles() {
        return files;
    }

    public void setFiles(List<KeyIdFile> files) {
        this.files = files;
    }
}
