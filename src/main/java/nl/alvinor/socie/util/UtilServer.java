/*
 * Chooses the API base URL and builds request URLs on it: getHost returns the base, path constants
 * follow it, and the addUrl helpers then attach query parameters. A value in the system property
 * socie.server overrides the built-in base in getHost and the host part of the bar tab URL in
 * getBarTabUrl. Each helper strips one trailing slash from the URI before appending its
 * parameters. All of them except addUrlQueryParam use '&' when a query string is already present;
 * addUrlQueryParam always starts one with '?'. Sort and query values are sent as URL-encoded JSON,
 * and nothing is stored between calls.
 */
package nl.alvinor.socie.util;

import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilServer {

    // Compares the build type against the debug build type
    @SuppressWarnings("ConstantConditions")
    public static boolean inDebugMode() {
        return "release".equalsIgnoreCase("debug");
    }

    public static final String APP_INFO = "app_info";
    public static final String PING = "ping";

    public static final String SERVER_PRODUCTIE = "PRODUCTIE";
    public static final String SERVER_ACCEPTATIE = "ACCEPTATIE";
    public static final String SERVER_LOCALHOST = "LOCALHOST";

    /**
     * System property that, when set, points the app at another server (e.g. http://127.0.0.1:8080/).
     */
    public static final String SERVER_PROPERTY = "socie.server";

    public static final String URL_LOCALHOST = "http://192.168.2.125:5000/";

    public static final String URL_AWS = "https://api.community-app.example/";

    public static final String URL_USC_BAR_TAP = "http://remote.sports-centre.example:8080//DebtorTransactions/api/DebtorTransactions/TransAction/20/_DEBI_/_GUID_/?type=json";

    /** URL_USC_BAR_TAP, on the server of SERVER_PROPERTY when that is set. */
    public static String getBarTabUrl() {
        // The property is read on every call, so setting it at run time affects later calls.
        String host = System.getProperty(SERVER_PROPERTY);
        // The replaced prefix includes the double slash after the port, so a property value ending
        // in one slash leaves exactly one slash before DebtorTransactions. The _DEBI_ and _GUID_
        // tokens are left in the returned string.
        return host == null ? URL_USC_BAR_TAP : URL_USC_BAR_TAP.replace("http://remote.sports-centre.example:8080//", host);
    }

    /**
     * The system property SERVER_PROPERTY, when set, takes precedence over the selection below.
     * Only the LOCALHOST selection yields URL_LOCALHOST. Every other branch, including the
     * fallback, returns URL_AWS. Both URLs end in '/', so path constants without a leading slash
     * can be appended directly.
     */
    public static String getHost() {
        String host;
        // An empty property value is not null, so it counts as set and an empty host is returned.
        if (System.getProperty(SERVER_PROPERTY) != null) {
            host = System.getProperty(SERVER_PROPERTY);

        } else if (SERVER_LOCALHOST.equalsIgnoreCase(SERVER_PRODUCTIE)) {
            host = URL_LOCALHOST;

        } else if (SERVER_ACCEPTATIE.equalsIgnoreCase(SERVER_PRODUCTIE)) {
            host = URL_AWS;

        } else if (SERVER_PRODUCTIE.equalsIgnoreCase(SERVER_PRODUCTIE)) {
            host = URL_AWS;

        } else {
            host = URL_AWS;
        }

        return host;
    }


    // Connections
    public static final String COMMUNITIES = "communities/";
    /**
     * These root segments have no leading slash and end in '/', so they follow a '/'-terminated
     * host directly.
     */
    public static final String USERS = "users/";
    public static final String PUBLIC = "public/";

    // Most used directories
    public static final String NEWS = "/news/";
    /**
     * Unlike the root segments, these start with '/'. Some end in '/' and others do not, e.g.
     * /news/ versus /pictures. Joining one right after a string that ends in '/' gives a double
     * slash, and the URL helpers below strip only a single trailing slash.
     */
    public static final String EVENTS = "/events/";
    public static final String SURVEYS = "/surveys/";
    public static final String MEMBERSHIPS = "/memberships/";
    public static final String MEMBERSHIPSAVAILABLE = "/membershipsavailable";
    public static final String SOCIAL_MEDIA = "/social_media/";
    public static final String FILES = "/files/";
    public static final String PAGES = "/pages/";
    public static final String GROUPS = "/groups/";
    public static final String ALBUMS = "/albums/";
    public static final String PICTURES = "/pictures";
    public static final String PHOTOS = "/photos";
    public static final String FEEDS = "/feeds";
    public static final String COMMENTS = "/comments";
    public static final String COMMENTS_COUNT = "/comments/count";
    public static final String FOLLOWERS = "/followers";
    public static final String MODULES = "/modules/";
    public static final String MOMENTS = "/moments/";
    public static final String DOCUMENTS = "/documents/";
    public static final String DONATIONS = "/donations/";
    public static final String PAYMENTS = "/payments";
    public static final String EXTRA_FIELDS = "/extrafields/";
    public static final String TENNIS_COURTS = "/tennis_courts";
    public static final String TICKETS = "/tickets";
    public static final String CUSTOMIZATIONS = "/customizations/";
    public static final String ANNOUNCEMENT_WIDGET_TENNIS = "/announcement_widget_tennis";
    public static final String NOTIFICATIONS = "/notifications/";
    public static final String TENNIS_RESERVATIONS_REGISTERED = "/tennis_reservations_registered";
    public static final String TENNIS_PLAYER_SEARCH = "/tennis_player_search";
    public static final String TENNIS_PLAYER_AVAILABILITY = "/tennis_player_availability";
    public static final String TENNIS_PLAYER_AVAILABILITY_EDIT = "/tennis_player_availability_edit";
    public static final String TENNIS_RESERVATION_VIEW = "/tennis_reservation_view";
    public static final String TENNIS_RESERVATION_EDIT = "/tennis_reservation_edit";
    public static final String SURVEY_ANSWERS = "/answers/";
    public static final String AMOUNT = "/amount";
    public static final String ALLUNITED_USER_DATA = "/allunited_user_data/";
    public static final String ALLUNITED_TEAM = "/allunited_team/";
    public static final String ALLUNITED_FAVORITE = "/allunited_favorite/";
    public static final String ALLUNITED_MATCHES_PLAYED = "/allunited_matches_played";
    public static final String ALLUNITED_MATCHES_UPCOMING = "/allunited_matches_upcoming";
    public static final String ADVERTISEMENTS = "/advertisements/";
    public static final String SURVEY_VOTE = "/vote";

    // KNLTB
    public static final String TENNIS_KNLTB_CLUBS = "/knltb_clubs";
    public static final String TENNIS_KNLTB_TEAMS = "/knltb_teams";
    public static final String TENNIS_KNLTB_TEAM_PROGRAM = "/knltb_team_program";
    public static final String TENNIS_KNLTB_PLAYERS = "/knltb_players";
    public static final String TENNIS_KNLTB_PLAYER_TOURNAMENTS = "/knltb_player_tournaments";
    public static final String TENNIS_KNLTB_PLAYER_TOURNAMENT_CATEGORIES = "/knltb_player_tournament_categories";
    public static final String TENNIS_KNLTB_PLAYER_TEAMS = "/knltb_player_teams";
    public static final String TENNIS_KNLTB_PLAYER_TOURNAMENT_MATCHES = "/knltb_player_tournament_matches";
    public static final String TENNIS_KNLTB_TEAM_STANDINGS = "/knltb_team_standings";
    public static final String TENNIS_KNLTB_TEAM_MATCH_RESULTS = "/knltb_team_match_results";
    public static final String TENNIS_KNLTB_TEAM_MATCHES = "/knltb_team_matches";


    // Ladder League
    public static final String LADDER_LEAGUES = "/ladder_leagues/";
    public static final String LADDER_LEAGUES_SCORE = "/score";
    public static final String LADDER_LEAGUES_CHALLENGE = "/challenge";
    public static final String MEMBERSHIPS_SEARCH = "/memberships_search";

    // Donations
    public static final String PLEDGE = "/pledge";
    public static final String PLEDGES = "/pledges";
    public static final String PLEDGE_PREVIOUS = "/pledge_previous";

    public static final String AMAZON_FILES = "/amazon_files";
    public static final String REGISTER = "/register";

    public static final String DEVICES = "/devices";
    public static final String RKK_MEMBER = "/rkk_member";

    /**
     * Builds the sort query from each key as its own JSON object, comma-joined and then
     * URL-encoded. Example: keys name and date give {"sort":"name"},{"sort":"date"}, so the URI
     * communities/ becomes
     * communities?sort=%7B%22sort%22%3A%22name%22%7D%2C%7B%22sort%22%3A%22date%22%7D. Keys are
     * inserted unescaped. At least one key is required: with none the string stays empty and the
     * substring below throws StringIndexOutOfBoundsException.
     */
    public static String addUrlSortParams(String uri, String... sortParams) {
        String paramString = "";
        for (String param : sortParams) {
            paramString += "{\"sort\":\"" + param + "\"},";
        }

        // Drops the comma after the last object.
        paramString = paramString.substring(0, paramString.length() - 1);

        try {
            // If encoding fails, the error is logged and the raw JSON is appended unencoded.
            paramString = URLEncoder.encode(paramString, "UTF-8");
        } catch (Exception e) {
            Log.e("UtilServer", e.getMessage());
        }

        // Only one trailing slash is removed, so the query follows the last path segment directly.
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }

        // An existing query string is extended with '&' instead of getting a second '?'.
        if (uri.contains("?")) {
            uri += "&sort=" + paramString;
        } else {
            uri += "?sort=" + paramString;
        }

        return uri;
    }

    /**
     * Appends paging parameters. Example: (communities/5/events/, 20, 40) gives
     * communities/5/events?limit=20&skip=40. The numbers are not checked, so zero or negative
     * values are sent as given.
     */
    public static String addUrlParamLimit(String uri, int limit, int skip) {
        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }

        if (uri.contains("?")) {
            uri += "&limit=" + limit + "&skip=" + skip;
        } else {
            uri += "?limit=" + limit + "&skip=" + skip;
        }

        return uri;
    }

    /**
     * Appends a from/until range. Both ends are formatted in UTC at millisecond precision with a
     * literal Z suffix, and from is not checked to lie before until.
     */
    public static String addUrlParamFromUntil(String uri, Date from, Date until) {
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared. Dates are formatted in UTC with milliseconds.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }

        // The formatted values contain ':' and are appended without URL encoding.
        if (uri.contains("?")) {
            uri += "&from=" + df.format(from) + "&until=" + df.format(until);
        } else {
            uri += "?from=" + df.format(from) + "&until=" + df.format(until);
        }

        return uri;
    }

    /**
     * Appends a q parameter holding a JSON object with a single key. Example: param name and value
     * a"b give {"name":"a\"b"} before URL encoding. Only the value is escaped; param is inserted
     * as is. A null value is concatenated as the text null, so the server receives the string
     * "null" rather than a JSON null.
     */
    public static String addUrlQueryParam(String uri, String param, String value) {
        // Escape the value so it stays a single JSON string
        String escapedValue = value != null ? value.replace("\\", "\\\\").replace("\"", "\\\"") : value;
        String paramString = "";
        paramString += "{\"" + param + "\":\"" + escapedValue + "\"}";

        try {
            paramString = URLEncoder.encode(paramString, "UTF-8");
        } catch (Exception e) {
            Log.e("UtilServer", e.getMessage());
        }

        if (uri.endsWith("/")) {
            uri = uri.substring(0, uri.length() - 1);
        }

        // Unlike the other helpers there is no check for an existing '?', so the URI passed in is
        // expected to have no query string yet.
        uri += "?q=" + paramString;

        return uri;
    }
}
