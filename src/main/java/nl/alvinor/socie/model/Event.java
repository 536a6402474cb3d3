package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A calendar event of an events page (or, from All United, of the member's own agenda). endDate
 * may be null for an event without an end. The calendars copy events field by field, so every
 * field has a setter.
 */
public class Event extends AbstractSavableObject {

    private String module_id;
    private String page_id;
    private String feed_id;
    private String name;
    private String description;
    private String location;
    private Date beginDate;
    private Date endDate;
    private String articleUrl;
    private String imageUrl;
    private List<KeyId> images;
    private Registration registration;

    public String getModule_id() {
        return module_id;
    }

    public void setModule_id(String module_id) {
        this.module_id = module_id;
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    /**
     * Set for events imported from an external calendar feed, null for events made in Socie.
     */
    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May contain HTML.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    /**
     * An external image address; images, when present, take precedence over it.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<KeyId> getImages() {
        return images;
    }

    public void setImages(List<KeyId> images) {
        this.images = images;
    }

    /**
     * Null when members cannot sign up for this event.
     */
    public Registration getRegistration() {
        return registration;
    }

    public void setRegistration(Registration registration) {
        this.registration = registration;
    }

    /**
     * How members sign up. type is "APP" (sign up in the app, into the group group_id, with the
     * enabled categories present / maybe / absent) or "URL" (sign up on the web page url).
     * Sign-up opens at beginDate and closes at endDate; either may be null.
     */
    public static class Registration {

        private String type;
        private String url;
        private String group_id;
        private Date beginDate;
        private Date endDate;
        private boolean isCategoryPresent;
        private boolean isCategoryMaybe;
        private boolean isCategoryAbsent;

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

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(Date beginDate) {
            this.beginDate = beginDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = endDate;
        }

        public boolean isCategoryPresent() {
            return isCategoryPresent;
        }

        public void setCategoryPresent(boolean categoryPresent) {
            isCategoryPresent = categoryPresent;
        }

        public boolean isCategoryMaybe() {
            return isCategoryMaybe;
        }

        public void setCategoryMaybe(boolean categoryMaybe) {
            isCategoryMaybe = categoryMaybe;
        }

        public boolean isCategoryAbsent() {
            return isCategoryAbsent;
        }

        public void setCategoryAbsent(boolean categoryAbsent) {
            isCategoryAbsent = categoryAbsent;
        }
    }
}
