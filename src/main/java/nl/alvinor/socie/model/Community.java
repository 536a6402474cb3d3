package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.KeyId;

/**
 * A community (club, church, association). accountType is the subscription ("START", "TRIAL",
 * "PLUS", "PREMIUM" or "TERMINATED") and appType the app family it belongs to ("SOCIE", "TENNIS",
 * "ATHLETICS", "SPORT", "CHURCH", "RKK").
 */
public class Community extends AbstractSavableObject {

    private String name;
    private String accountType;
    private String appType;
    /**
     * Primitive, so a community is public unless the server says otherwise.
     */
    private boolean isPrivate;
    private Preferences preferences;
    private Info info;
    private List<Address> addresses;
    private List<KeyId> groups;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Contact details shown on the information screen; may be null.
     */
    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    /**
     * Groups shown on the information screen, by id.
     */
    public List<KeyId> getGroups() {
        return groups;
    }

    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }

    /**
     * Static, so Jackson can create it on its own. isAppAvailable tells whether the community has
     * its own app in the store; appIdAndroid is that app's package name.
     */
    public static class Preferences {

        private boolean isAppAvailable;
        private String appIdAndroid;

        public boolean isAppAvailable() {
            return isAppAvailable;
        }

        public void setAppAvailable(boolean appAvailable) {
            isAppAvailable = appAvailable;
        }

        public String getAppIdAndroid() {
            return appIdAndroid;
        }

        public void setAppIdAndroid(String appIdAndroid) {
            this.appIdAndroid = appIdAndroid;
        }
    }

    /**
     * About text (may contain HTML) and contact details; each part is optional.
     */
    public static class Info {

        private String about;
        private String phone;
        private String email;
        private String website;

        public String getAbout() {
            return about;
        }

        public void setAbout(String about) {
            this.about = about;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getWebsite() {
            return website;
        }

        public void setWebsite(String website) {
            this.website = website;
        }
    }
}
