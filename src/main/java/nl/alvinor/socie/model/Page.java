package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A page of a module (a calendar, a news list, an album list, ...). items lists the ids of the
 * content items on it and feeds the ids of the external feeds it shows.
 */
public class Page extends AbstractSavableObject {

    private String name;
    private List<KeyId> items;
    private List<KeyId> feeds;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<KeyId> getItems() {
        return items;
    }

    public void setItems(List<KeyId> items) {
        this.items = items;
    }

    public List<KeyId> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<KeyId> feeds) {
        this.feeds = feeds;
    }
}
