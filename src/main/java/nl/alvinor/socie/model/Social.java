/*
 * Carries one post from a social network as a plain bean: each of the eleven fields has a matching
 * getter and setter, nothing is computed or validated, and the object fields start null while the
 * two counts start at 0 until set.
 */
package nl.alvinor.socie.model;

import java.util.Date;
import java.util.List;

/**
 * A post from a social network linked to a social page. platform names the network ("TWITTER",
 * ...). userId and postId identify the post there; images holds image addresses.
 */
public class Social {

    private String platform;
    private String userId;
    private String postId;
    private String userName;
    private String profileName;
    private String avatarUrl;
    private String message;
    /**
     * A mutable Date kept and returned as the same object, so changing a returned Date changes
     * this post; null until set.
     */
    private Date publishDate;
    /**
     * The counts are primitive ints, so a count that is never set reads as 0, not as missing.
     */
    private int retweetCount;
    private int favoriteCount;
    /**
     * Null until set, so check it before iterating.
     */
    private List<String> images;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * The display name of the author.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The author's handle, used in the profile address.
     */
    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public void setRetweetCount(int retweetCount) {
        this.retweetCount = retweetCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in this post
     * and in getImages.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }
}
