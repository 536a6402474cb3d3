package nl.alvinor.socie.model;

/**
 * Server information about this app build. appType (for example "SOCIE", "TENNIS", "SPORT",
 * "CHURCH") is stored in the preferences at start-up.
 */
public class AppInfo {

    private String appType;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
