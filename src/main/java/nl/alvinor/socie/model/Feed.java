package nl.alvinor.socie.model;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

/**
 * An external source linked to a page (a Facebook page, a Flickr account, a calendar feed, ...).
 * url is the address opened when the feed is tapped.
 */
public class Feed extends AbstractSavableObject {

    private String name;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
