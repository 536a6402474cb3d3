/*
 * Shared string constants: a date pattern, intent and key names, and the codes for app types,
 * roles, statuses, module and page types, preferences, platforms, groups, accounts and
 * registrations. The class has no methods or state; each member is a public static final String
 * literal, a compile-time constant copied into every class that uses it, so a changed value takes
 * effect only after those classes are recompiled. Being constants, they can also serve as switch
 * case labels.
 */
package nl.alvinor.socie.util;

@SuppressWarnings("SpellCheckingInspection")
public class Util {

    /**
     * Quoted T and Z are literal characters: a formatted time always ends in the letter Z whatever
     * zone the formatter uses, and parsing reads the time in the formatter's own zone; SSS gives
     * three millisecond digits, MM is month and mm minute.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String INTENT_CAN_GO_BACK = "INTENT_CAN_GO_BACK";

    /**
     * Where these strings serve as keys, altering one means a lookup by the new text no longer
     * finds values recorded under the old one.
     */
    public static final String KEY_SPLASH_PORT_1024 = "splash_picture_POR1024";
    public static final String KEY_OVERVIEW_LAND_1024 = "overview_picture_LAND1024";
    public static final String KEY_LOGO_500 = "logo_SQR500";
    public static final String KEY_LAST_LOGIN = "lastLogin";
    public static final String KEY_DEVICE_RESOLUTION_WIDTH = "deviceResW";
    public static final String KEY_DEVICE_RESOLUTION_HEIGHT = "deviceResH";
    public static final String KEY_APP_TYPE = "appType";
    /**
     * KEY_COMMUNITY_ID and KEY_MEMBERSHIP_ID hold the same text as the community_id and
     * membership_id fields of the post bodies, and KEY_APP_TYPE matches PostBodyLogin.appType.
     */
    public static final String KEY_COMMUNITY_ID = "community_id";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_IMAGE_STORED = "image_stored";
    public static final String KEY_ID = "_id";
    public static final String KEY_MEMBERSHIP_ID = "membership_id";
    public static final String KEY_FIREBASE_TOKEN_REGISTERED = "firebaseTokenRegistered";
    public static final String KEY_AVATAR_PROMPTED = "avatar_prompted";
    public static final String KEY_PUSH_NOTIFICATION_PROMPTED = "notification_prompted";
    public static final String KEY_PUSH_NOTIFICATION_SETTINGS_PROMPTED = "notification_settings_prompted";

    public static final String KEY_MATCHES_HOME = "matchesPlayedHome";
    public static final String KEY_MATCHES_AWAY = "matchesPlayedAway";
    public static final String KEY_MATCHES_ALL_TEAMS = "matchesTeams";
    public static final String KEY_MATCHES_ACTIVITY = "matchesActivity";

    public static final String KEY_TENNIS_SEARCH_TYPE = "tennisSearchType";
    public static final String KEY_TENNIS_SEARCH_DAY_PART = "tennisSearchDayPart";
    public static final String KEY_TENNIS_SEARCH_STRENGTH_MIN = "tennisSearchStrengthMin";
    public static final String KEY_TENNIS_SEARCH_STRENGTH_MAX = "tennisSearchStrengthMax";
    public static final String KEY_TENNIS_SEARCH_AGE_MIN = "tennisSearchAgeMin";
    public static final String KEY_TENNIS_SEARCH_AGE_MAX = "tennisSearchAgeMax";

    public static final String KEY_DONATION_AMOUNT = "donationAmount";
    public static final String KEY_DONATION_CHARGE_AMOUNT = "donationChargeAmount";

    /**
     * APP_TYPE_SOCIE and PLATFORM_SOCIE are both "SOCIE", so an equals test on a raw value matches
     * either constant; the field the value came from decides which meaning applies.
     */
    public static final String APP_TYPE_SOCIE = "SOCIE";
    public static final String APP_TYPE_RKK = "RKK";
    public static final String APP_TYPE_CHURCH = "CHURCH";
    public static final String APP_TYPE_SPORT = "SPORT";
    public static final String APP_TYPE_TENNIS = "TENNIS";
    public static final String APP_TYPE_ATHLETICS = "ATHLETICS";

    public static final String AUTH_USERNAME = "AUTH_USERNAME";
    public static final String AUTH_PASSWORD = "AUTH_PASSWORD";

    public static final String ROLE_USER = "user";
    public static final String ROLE_ADMIN = "admin";

    /**
     * MEMBERSHIP_STATUS_PENDING and USER_EMAIL_PENDING share the text "PENDING", and
     * MEMBERSHIP_STATUS_ACTIVE equals MODULE_PREFERENCE_MEMBERS_VISIBLE_ACTIVE.
     */
    public static final String MEMBERSHIP_STATUS_ACTIVE = "ACTIVE";
    public static final String MEMBERSHIP_STATUS_PENDING = "PENDING";
    public static final String MEMBERSHIP_STATUS_INVITED = "INVITED";

    public static final String USER_EMAIL_PENDING = "PENDING";
    public static final String USER_EMAIL_VERIFIED = "VERIFIED";

    /**
     * Each page type except EVENT has a module type of the same text, so
     * PAGE_TYPE_NEWS.equals(MODULE_TYPE_NEWS) is true; PAGE_TYPE_EVENT instead equals
     * GROUP_TYPE_EVENT, while the module code is "EVENTS".
     */
    public static final String PAGE_TYPE_EVENT = "EVENT";
    public static final String PAGE_TYPE_MEDIA = "MEDIA";
    public static final String PAGE_TYPE_NEWS = "NEWS";
    public static final String PAGE_TYPE_SOCIAL = "SOCIAL";

    /**
     * Module codes are upper case, with BARTAB and LADDERLEAGUE written without the underscore
     * their constant names have; equals matches them exactly and case sensitively.
     */
    public static final String MODULE_TYPE_OVERVIEW = "OVERVIEW";
    public static final String MODULE_TYPE_INFORMATION = "INFORMATION";
    public static final String MODULE_TYPE_NEWS = "NEWS";
    public static final String MODULE_TYPE_TEAMS = "TEAMS";
    public static final String MODULE_TYPE_MATCHES = "MATCHES";
    public static final String MODULE_TYPE_STATISTICS = "STATISTICS";
    public static final String MODULE_TYPE_EVENTS = "EVENTS";
    public static final String MODULE_TYPE_MOMENTS = "MOMENTS";
    public static final String MODULE_TYPE_MEDIA = "MEDIA";
    public static final String MODULE_TYPE_DOCUMENTS = "DOCUMENTS";
    public static final String MODULE_TYPE_WEBSITES = "WEBSITES";
    public static final String MODULE_TYPE_MEMBERS = "MEMBERS";
    public static final String MODULE_TYPE_SOCIAL = "SOCIAL";
    public static final String MODULE_TYPE_BAR_TAB = "BARTAB";
    public static final String MODULE_TYPE_LADDER_LEAGUE = "LADDERLEAGUE";
    public static final String MODULE_TYPE_SCIPIO_PLEDGES = "SCIPIO_PLEDGES";
    public static final String MODULE_TYPE_CHURCH_PLEDGES = "CHURCH_PLEDGES";
    public static final String MODULE_TYPE_SPONSORS = "SPONSORS";
    public static final String MODULE_TYPE_DONATIONS = "DONATIONS";
    public static final String MODULE_TYPE_NOTIFICATIONS = "NOTIFICATIONS";
    public static final String MODULE_TYPE_RKK_MEMBER = "RKK_MEMBER";
    public static final String MODULE_TYPE_TENNIS_COURT_RESERVATION = "TENNIS_COURT_RESERVATION";
    public static final String MODULE_TYPE_TENNIS_KNLTB = "TENNIS_KNLTB";
    public static final String MODULE_TYPE_SURVEYS = "SURVEYS";

    public static final String MODULE_PREFERENCE_MEMBERS_VISIBLE_ALL = "ALL";
    public static final String MODULE_PREFERENCE_MEMBERS_VISIBLE_ACTIVE = "ACTIVE";

    public static final String MODULE_PREFERENCE_FIRST_NAME = "FIRST_NAME";
    public static final String MODULE_PREFERENCE_LAST_NAME = "LAST_NAME";

    public static final String MODULE_PREFERENCE_BIRTH_DATE_AGE = "AGE";
    public static final String MODULE_PREFERENCE_BIRTH_DATE_DATE = "DATE";
    /**
     * Same text as COLLECTED_HIDE.
     */
    public static final String MODULE_PREFERENCE_BIRTH_DATE_HIDE = "HIDE";
    public static final String MODULE_PREFERENCE_BIRTH_DATE_AGE_DATE = "AGE_DATE";

    /**
     * Every other value extends PACKAGE_NAME_SOCIE by one segment. A startsWith test on
     * "nl.alvinor.socie" therefore matches all six.
     */
    public static final String PACKAGE_NAME_SOCIE = "nl.alvinor.socie";
    /**
     * Because each variant starts with PACKAGE_NAME_SOCIE, a prefix-based choice among these must
     * test the longer names first; testing the base first matches every variant.
     */
    public static final String PACKAGE_NAME_MIJNRKK = "nl.alvinor.socie.mijnrkk";
    public static final String PACKAGE_NAME_SCIPIO = "nl.alvinor.socie.scipio";
    public static final String PACKAGE_NAME_SPORT = "nl.alvinor.socie.sport";
    public static final String PACKAGE_NAME_TENNIS = "nl.alvinor.socie.tennis";
    public static final String PACKAGE_NAME_ATHLETICS = "nl.alvinor.socie.athletics";

    public static final String GENDER_FEMALE = "FEMALE";
    public static final String GENDER_MALE = "MALE";
    public static final String GENDER_UNKNOWN = "UNKNOWN";

    public static final String PLATFORM_SOCIE = "SOCIE";
    public static final String PLATFORM_ALLUNITED = "ALLUNITED";
    public static final String PLATFORM_FLICKR = "FLICKR";
    public static final String PLATFORM_TWITTER = "TWITTER";

    public static final String FEED_TYPE_FACEBOOK_POSTS = "FACEBOOK_POSTS";
    public static final String FEED_TYPE_FACEBOOK_MEDIA = "FACEBOOK_MEDIA";

    public static final String GROUP_TYPE_DEFAULT = "DEFAULT";
    public static final String GROUP_TYPE_TEAM = "TEAM";
    public static final String GROUP_TYPE_EVENT = "EVENT";
    public static final String GROUP_TYPE_DISTRICT = "DISTRICT";

    public static final String ADVERTISEMENT_STATUS_VISIBLE = "VISIBLE";
    public static final String ADVERTISEMENT_STATUS_HIDDEN = "HIDDEN";
    public static final String ADVERTISEMENT_STATUS_CUSTOM = "CUSTOM";

    /**
     * No ordering of account levels is defined here; comparing these codes as Strings gives PLUS,
     * PREMIUM, START, TERMINATED, TRIAL, which is only alphabetical.
     */
    public static final String ACCOUNT_TRIAL = "TRIAL";
    public static final String ACCOUNT_TERMINATED = "TERMINATED";
    public static final String ACCOUNT_START = "START";
    public static final String ACCOUNT_PLUS = "PLUS";
    public static final String ACCOUNT_PREMIUM = "PREMIUM";

    public static final String ACTION_MENU_TYPE_TENNIS_BUDDY_SEARCH = "TENNIS_BUDDY_SEARCH";

    public static final String COLLECTED_HIDE = "HIDE";
    public static final String COLLECTED_TIME_SPAN = "TIME_SPAN";
    public static final String COLLECTED_ALL_TIME = "ALL_TIME";
    public static final String COLLECTED_TODAY = "TODAY";

    public static final String ALBUM_EDIT_BY_GROUPS = "GROUPS";
    public static final String ALBUM_EDIT_BY_EVERYONE = "EVERYONE";
    public static final String ALBUM_EDIT_BY_ADMINS = "ADMINS";

    /**
     * CALENDAR_VIEW_SELECTED reads as a key, while month and week are lower case, unlike the
     * upper-case codes elsewhere, so equals against "MONTH" fails.
     */
    public static final String CALENDAR_VIEW_SELECTED = "calendarViewSelected";
    public static final String CALENDAR_VIEW_MONTH = "month";
    public static final String CALENDAR_VIEW_WEEK = "week";

    public static final String PAYMENT_TYPE_CHARGE = "CHARGE";
    public static final String PAYMENT_TYPE_DONATION = "DONATION";

    public static final String EVENT_REGISTRATION_TYPE_NONE = "NONE";
    public static final String EVENT_REGISTRATION_TYPE_APP = "APP";
    public static final String EVENT_REGISTRATION_TYPE_URL = "URL";

    /**
     * A value outside these three matches none of them under equals, so code choosing among them
     * needs its own fallback branch.
     */
    public static final String EVENT_REGISTRATION_CATEGORY_PRESENT = "PRESENT";
    public static final String EVENT_REGISTRATION_CATEGORY_ABSENT = "ABSENT";
    public static final String EVENT_REGISTRATION_CATEGORY_MAYBE = "MAYBE";

}
