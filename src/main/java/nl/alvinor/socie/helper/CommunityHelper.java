/*
 * Maps a community's app type to the Android package name of its app and classifies communities by
 * app type. An explicit Android app id in the community preferences takes priority over the type
 * mapping. A null community, a null type and an unknown type all fall back to the default package,
 * and the last two also log an error.
 */
package nl.alvinor.socie.helper;

import android.util.Log;

import nl.alvinor.socie.model.Community;

public class CommunityHelper {

    public static String getAppPackageName(Community community) {
        String appPackageName = "nl.alvinor.socie";

        if (community == null) {
            return appPackageName;
        } else if (community.getPreferences() != null && community.getPreferences().getAppIdAndroid() != null && community.getPreferences().getAppIdAndroid().length() > 0) {
            appPackageName = community.getPreferences().getAppIdAndroid();
        } else if (community.getAppType() == null) {
            Log.e("CommunityHelper", "NO APP FOR APP TYPE: " + community.getAppType());
        } else if (community.getAppType().equalsIgnoreCase("SOCIE")) {
            appPackageName = "nl.alvinor.socie";
        } else if (community.getAppType().equalsIgnoreCase("TENNIS")) {
            appPackageName = "nl.alvinor.socie.tennis";
        } else if (community.getAppType().equalsIgnoreCase("ATHLETICS")) {
            appPackageName = "nl.alvinor.socie.athletics";
        } else if (community.getAppType().equalsIgnoreCase("SPORT")) {
            appPackageName = "nl.alvinor.socie.sport";
        } else if (community.getAppType().equalsIgnoreCase("CHURCH")) {
            appPackageName = "nl.alvinor.socie.scipio";
        } else if (community.getAppType().equalsIgnoreCase("RKK")){
            appPackageName = "nl.alvinor.socie.mijnrkk";
        }else {
            Log.e("CommunityHelper", "NO APP FOR APP TYPE: " + community.getAppType());
        }

        return appPackageName;
    }

    public static boolean isAllUnitedCommunity(Community community) {
        boolean result = false;
        if (community == null || community.getAppType() == null)
            return result;

        // TENNIS, SPORT and ATHLETICS form this group in any letter case; a null community or type
        // gives false.
        result = community.getAppType().equalsIgnoreCase("TENNIS") ||
                community.getAppType().equalsIgnoreCase("SPORT") ||
                community.getAppType().equalsIgnoreCase("ATHLETICS");

        return result;
    }

    public static boolean isScipioCommunity(Community community) {
        if (community == null || community.getAppType() == null)
            return false;

        return community.getAppType().equalsIgnoreCase("CHURCH");
    }

}
