package nl.alvinor.socie;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "nl.alvinor.socie.groningen100";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "groningen100";
    public static final int VERSION_CODE = 150;
    public static final String VERSION_NAME = "3.6.4";
    public static final String SERVER = "PRODUCTIE";
}
