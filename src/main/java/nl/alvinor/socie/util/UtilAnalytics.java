/*
 * Sends usage hits to Google Analytics: logScreen records a screen view and logEvent records an
 * event, each through a tracker newly built from the R.xml.analytics configuration on every call.
 * Both read the current community id from the default shared preferences under the key
 * community_id, which ties each hit to a community: screen views carry it in custom dimension 1,
 * events carry it as their category. The public string constants are the labels callers pass in.
 * No state is kept between calls, so the two methods can be called in any order.
 */
package nl.alvinor.socie.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import nl.alvinor.socie.R;

public class UtilAnalytics {

    /**
     * Event action labels: a value passed to logEvent is sent unchanged as the event's action, and
     * the community id becomes its category. Some values repeat screen names below, e.g. Tennis
     * Reservation, Tennis Search and RKK Member Validate; they are still kept apart in reports
     * because one arrives as an event hit and the other as a screen view hit.
     */
    public static final String ACTION_CALENDAR_ITEM_ADDED = "Calendar Item Saved";
    public static final String ACTION_MEMBERLIST_SEARCH = "Member List Search";
    public static final String ACTION_TENNIS_RESERVATION = "Tennis Reservation";
    public static final String ACTION_TENNIS_SEARCH = "Tennis Search";
    public static final String ACTION_PLEDGE_SUBMIT = "Pledge Submit";
    public static final String ACTION_USER_AVATAR_UPLOADED = "User Avatar Uploaded";
    public static final String ACTION_USER_PROFILE_SAVED = "User Profile Saved";
    public static final String ACTION_USER_PASSWORD_CHANGED = "User Password Changed";
    public static final String ACTION_KNLTB_EVENT_SAVED = "KNLTB Event Saved";
    public static final String ACTION_KNLTB_OPENED = "KNLTB Opened";
    public static final String ACTION_KNLTB_MATCH_SHARED = "KNLTB Match Shared";
    public static final String ACTION_TICKET_ADDED = "Ticket Added";
    public static final String ACTION_MEDIA_FEED_OPENED = "Media Feed Opened";
    public static final String ACTION_MEDIA_ITEM_SAVED = "Media Item Saved";
    public static final String ACTION_MEDIA_ALBUM_ADDED = "Media Album Added";
    public static final String ACTION_MEDIA_ALBUM_UPDATED = "Media Album Updated";
    public static final String ACTION_MEDIA_ITEM_SHARED = "Media Item Shared";
    public static final String ACTION_TEAM_FOLLOW = "Team Follow";
    public static final String ACTION_TEAM_UNFOLLOW = "Team Unfollow";
    public static final String ACTION_MODULE_FOLLOW = "Module Follow";
    public static final String ACTION_MODULE_UNFOLLOW = "Module Unfollow";
    public static final String ACTION_COMMENTS_FOLLOW = "Comments Follow";
    public static final String ACTION_COMMENT_UPDATED = "Comment Updated";
    public static final String ACTION_COMMENTS_UNFOLLOW = "Comments Unfollow";
    public static final String ACTION_COMMENT_ADDED = "Comment Added";
    public static final String ACTION_NOTIFICATION_OPENED = "Notification Opened";
    public static final String ACTION_ADMIN_OPENED = "Admin Opened";
    public static final String ACTION_FILE_DOWNLOADED = "File Downloaded";
    public static final String ACTION_SOCIAL_FEED_OPENED = "Social Feed Opened";
    public static final String ACTION_SOCIAL_ITEM_OPENED = "Social Item Opened";
    public static final String ACTION_MEDIA_ALBUM_EXTERNAL = "Media Album External Opened";
    public static final String ACTION_MEDIA_ALBUM_EXTERNAL_FLICKR = "Media Album External Flickr Opened";
    public static final String ACTION_ADVERTISEMENT_OPENED = "Advertisement Opened";
    public static final String ACTION_MOMENT_ADDED = "Moment Added";
    public static final String ACTION_MOMENT_UPDATED = "Moment Updated";
    public static final String ACTION_TENNIS_STATUS_CHANGED = "Tennis Status Changed";
    public static final String ACTION_DONATION_CHARGE = "Donation Charge";
    public static final String ACTION_DONATION_DONATE = "Donation Donate";
    public static final String ACTION_CALENDAR_REGISTRATION = "Calendar Registration";
    public static final String ACTION_CALENDAR_REGISTRATION_EXTERNAL = "Calendar Registration External";
    public static final String ACTION_RKK_MEMBER_VALIDATE = "RKK Member Validate";
    public static final String ACTION_SURVEY_VOTE = "Survey Vote";

    /**
     * Screen names for logScreen. The string value, not the constant name, is what reports show:
     * SCREEN_EVENTS is sent as Calendar, SCREEN_LADDERLEAGUE_STANDINGS as Ladder League and
     * SCREEN_WEB_VIEW as Webview. Changing a value makes later hits report under the new name
     * while earlier hits keep the old one.
     */
    public static final String SCREEN_ACCOUNT = "Account";
    public static final String SCREEN_ACCOUNT_DETAILS = "Account Details";
    public static final String SCREEN_BAR_TAB = "Bar Tab";
    public static final String SCREEN_COMMUNITIES = "Communities";
    public static final String SCREEN_COMMUNITY = "Community";
    public static final String SCREEN_COMMUNITIES_SEARCH = "Community Search";
    public static final String SCREEN_DOCUMENTS = "Documents";
    public static final String SCREEN_EVENTS = "Calendar";
    public static final String SCREEN_EVENTS_GROUP = "Calendar Grouop";
    public static final String SCREEN_EVENTS_ITEM = "Calendar Item";
    public static final String SCREEN_GROUPS = "Groups";
    public static final String SCREEN_GROUP = "Group";
    public static final String SCREEN_INFORMATION = "Information";
    public static final String SCREEN_KNLTB = "KNLTB";
    public static final String SCREEN_KNLTB_CLUB = "KNLTB Club";
    public static final String SCREEN_KNLTB_PLAYER = "KNLTB Player";
    public static final String SCREEN_KNLTB_TEAM = "KNLTB Team";
    public static final String SCREEN_KNLTB_TOURNAMENT = "KNLTB Tournament";
    public static final String SCREEN_KNLTB_TEAM_MATCH = "KNLTB Team Match";
    public static final String SCREEN_KNLTB_SEARCH = "KNLTB Search";
    public static final String SCREEN_LADDERLEAGUE_MATCHES = "Ladder League Matches";
    public static final String SCREEN_LADDERLEAGUE_STANDINGS = "Ladder League";
    public static final String SCREEN_LOGIN = "Login";
    public static final String SCREEN_MEDIA = "Media Albums";
    public static final String SCREEN_MEDIA_ALBUM = "Media Album";
    public static final String SCREEN_MEDIA_ALBUM_ADD = "Media Album Add";
    public static final String SCREEN_MEDIA_ITEM = "Media Item";
    public static final String SCREEN_MEMBERS = "Members";
    public static final String SCREEN_MEMBERS_MEMBER = "Member";
    public static final String SCREEN_MEMBERS_SEARCH = "Members Search";
    public static final String SCREEN_MEMBERS_UPDATE = "Member Update";
    public static final String SCREEN_MOMENT = "Moment";
    public static final String SCREEN_MOMENTS = "Moments";
    public static final String SCREEN_MOMENTS_ADD = "Moments Add";
    public static final String SCREEN_NEWS = "News";
    public static final String SCREEN_NEWS_ITEM = "News Item";
    public static final String SCREEN_NOTIFICATIONS = "Notifications";
    public static final String SCREEN_NOTIFICATIONS_SETTINGS = "Notifications Settings";
    public static final String SCREEN_OVERVIEW = "Overview";
    public static final String SCREEN_PLEDGE = "Pledge";
    public static final String SCREEN_PLEDGES = "Pledges";
    public static final String SCREEN_PLEDGE_CONFIRM = "Pledge Confirm";
    public static final String SCREEN_SOCIAL = "Social Media";
    public static final String SCREEN_SPLASHSCREEN = "Splashscreen";
    public static final String SCREEN_START = "Start";
    public static final String SCREEN_DONATION = "Donation";
    public static final String SCREEN_DONATION_ITEM = "Donation Item";
    public static final String SCREEN_CHARGE = "Charge";
    public static final String SCREEN_TEAM = "Team";
    public static final String SCREEN_TEAMS = "Teams";
    public static final String SCREEN_TEAM_GROUPS = "Team Groups";
    public static final String SCREEN_TENNIS_COURTS = "Tennis Courts";
    public static final String SCREEN_TENNIS_RESERVATION = "Tennis Reservation";
    public static final String SCREEN_TENNIS_SEARCH = "Tennis Search";
    public static final String SCREEN_TENNIS_SEARCH_RESULT = "Tennis Search Result";
    public static final String SCREEN_TENNIS_SEARCH_SETTINGS = "Tennis Search Settings";
    public static final String SCREEN_TICKET = "Ticket";
    public static final String SCREEN_PASSWORD_CHANGE = "Password Change";
    public static final String SCREEN_TEAM_STANDINGS = "Team Standings";
    public static final String SCREEN_TEAM_RESULTS = "Team Results";
    public static final String SCREEN_TEAM_SCHEDULE = "Team Schedule";
    public static final String SCREEN_MATCHES = "Matches";
    public static final String SCREEN_RKK_MEMBER_DETAILS = "RKK Member Details";
    public static final String SCREEN_RKK_MEMBER_EDIT = "RKK Member Edit";
    public static final String SCREEN_WEB_VIEW = "Webview";
    public static final String SCREEN_SPORT_TYPES = "Sport Types";
    public static final String SCREEN_REGISTRATIONS = "Registrations";
    public static final String SCREEN_REGISTER = "Register";
    public static final String SCREEN_RKK_MEMBER_VALIDATE = "RKK Member Validate";
    public static final String SCREEN_TENNIS_RESERVATIONS = "Tennis Reservations";
    public static final String SCREEN_DOCUMENTS_ITEM = "Documents Item";
    public static final String SCREEN_SURVEYS = "Surveys";
    public static final String SCREEN_SURVEY = "Survey";
    public static final String SCREEN_PAYMENTS = "Payments";


    @SuppressWarnings("UnusedDeclaration")
    private final static String TAG = UtilAnalytics.class.getSimpleName();

    /**
     * Records one screen view. The screen name is set on the tracker before the hit is built,
     * because ScreenViewBuilder carries no name of its own and the tracker adds its current screen
     * name to the hits it sends.
     */
    public static void logScreen(Context context, String screen) {
        // A fresh tracker is built from the XML configuration on each call, so the screen name set
        // below applies to this call's tracker only.
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics);
        tracker.setScreenName(screen);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The community id stored under community_id. When none has been stored, the empty default
        // is sent, so screen views logged before a community is known carry an empty dimension.
        String customDimension = preferences.getString("community_id", "");

        if (!UtilServer.SERVER_PRODUCTIE.equalsIgnoreCase(UtilServer.SERVER_PRODUCTIE)) {
            customDimension = "_BETA " + customDimension;
        }

        // Index 1 must match the custom dimension index defined in the Analytics property. The
        // value is set on this hit's builder, so it goes into this hit only and is not kept on the
        // tracker.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, customDimension).build());
    }

    /**
     * Records one event whose action is the given label and whose category is the current
     * community id, so events are grouped per community in reports. No screen name or custom
     * dimension is set here. When no GoogleAnalytics instance is returned, nothing is sent, and
     * the failure goes to the Crashlytics log instead unless UtilServer.inDebugMode returns true.
     */
    public static void logEvent(Context context, String event) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        if (analytics != null) {
            Tracker tracker = analytics.newTracker(R.xml.analytics);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // An empty string becomes the category when no community id is stored.
            String category = preferences.getString("community_id", "");

            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(event).build());

            // Written after send has handed the hit to the Analytics library; it confirms the
            // call, not delivery to the server.
            Log.d("UtilAnalytics", "Event logged: " + event);
        } else {
            // Crashlytics.log only adds a line to the log attached to a later crash report; it
            // does not report anything on its own.
            if (!UtilServer.inDebugMode()) {
                Crashlytics.log("Failed to get GoogleAnalytics instance");
            }
        }
    }

}
