/*
 * Builds REST requests for the community server, queues them on one Volley RequestQueue shared by
 * every loader, and hands each decoded result to the object passed in as listener. Each public
 * method builds a URL from UtilServer.getHost(), this loader's community_id and the path ids it is
 * given. Some methods also send a request body. Each request pairs a success listener with either
 * the shared resultErrorListener or its own error listener. Success listeners mostly store the
 * result in the DataController singleton first and then call a method on the listener, chosen by
 * testing its runtime class. init() runs in both constructors and prepares the preferences, the
 * shared queue and a header map that every request from that loader carries.
 */
package nl.alvinor.socie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import nl.alvinor.socie.ActCommunitySearch;
import nl.alvinor.socie.ActLogin;
import nl.alvinor.socie.ActRegistration;
import nl.alvinor.socie.ActRegistrationPending;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActUserAccountDetails;
import nl.alvinor.socie.ActUserMemberships;
import nl.alvinor.socie.ActUserPasswordChange;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppInfo;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.model.nested.SearchWrapper;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyLogin;
import nl.alvinor.socie.util.UtilServer;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import com.android.volley.TimeoutError;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import nl.alvinor.socie.ActCharge;
import nl.alvinor.socie.ActDetailDocument;
import nl.alvinor.socie.ActDetailDonation;
import nl.alvinor.socie.ActDetailEvent;
import nl.alvinor.socie.ActDetailGroup;
import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActDetailMoment;
import nl.alvinor.socie.ActDetailNews;
import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.ActDetailSurvey;
import nl.alvinor.socie.ActDetailTeam;
import nl.alvinor.socie.ActMediaAlbumEditor;
import nl.alvinor.socie.ActMembershipNotifications;
import nl.alvinor.socie.ActMembershipNotificationsSettings;
import nl.alvinor.socie.ActMembershipsSearch;
import nl.alvinor.socie.ActMessageEditor;
import nl.alvinor.socie.ActPayments;
import nl.alvinor.socie.ActPhotoViewer;
import nl.alvinor.socie.ActPledgeConfirm;
import nl.alvinor.socie.ActPledgeConfirmOld;
import nl.alvinor.socie.ActTennisCourtReservation;
import nl.alvinor.socie.ActTennisCourts;
import nl.alvinor.socie.ActTennisLadderLeagueMatches;
import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.ActUserMembership;
import nl.alvinor.socie.ActUserMembershipEdit;
import nl.alvinor.socie.act_tennis.ActKnltbClub;
import nl.alvinor.socie.act_tennis.ActKnltbPlayer;
import nl.alvinor.socie.act_tennis.ActKnltbSearch;
import nl.alvinor.socie.act_tennis.ActKnltbTeam;
import nl.alvinor.socie.act_tennis.ActKnltbTeamMatch;
import nl.alvinor.socie.act_tennis.ActKnltbTournament;
import nl.alvinor.socie.act_tennis.ActTennisSearch;
import nl.alvinor.socie.act_tennis.ActTennisSearchSettings;
import nl.alvinor.socie.adapter.RecyclerAdapterMediaItems;
import nl.alvinor.socie.fragment.FragmentBarTab;
import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentDistricts;
import nl.alvinor.socie.fragment.FragmentDocuments;
import nl.alvinor.socie.fragment.FragmentDonations;
import nl.alvinor.socie.fragment.FragmentEventsMonth;
import nl.alvinor.socie.fragment.FragmentEventsWeek;
import nl.alvinor.socie.fragment.FragmentGroups;
import nl.alvinor.socie.fragment.FragmentInformation;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentKnltbPlayerOverview;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.FragmentMediaAlbums;
import nl.alvinor.socie.fragment.FragmentMemberships;
import nl.alvinor.socie.fragment.FragmentMoments;
import nl.alvinor.socie.fragment.FragmentNews;
import nl.alvinor.socie.fragment.FragmentOverview;
import nl.alvinor.socie.fragment.FragmentPhoto;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.fragment.FragmentRkkMember;
import nl.alvinor.socie.fragment.FragmentSocialMedia;
import nl.alvinor.socie.fragment.FragmentSportGroups;
import nl.alvinor.socie.fragment.FragmentSportTeams;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.fragment.FragmentTennisCourtReservations;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AllUnitedUserData;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.CommentCount;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.LadderLeague;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeOld;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.PledgeSettingsOld;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;
import nl.alvinor.socie.model.nested.CommunitySearch;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.nested.MembershipPreferences;
import nl.alvinor.socie.model.post.OldPostBodyScipio;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.model.post.PostBodyAnnouncementWidget;
import nl.alvinor.socie.model.post.PostBodyComment;
import nl.alvinor.socie.model.post.PostBodyDevice;
import nl.alvinor.socie.model.post.PostBodyFollower;
import nl.alvinor.socie.model.post.PostBodyImageId;
import nl.alvinor.socie.model.post.PostBodyKnltb;
import nl.alvinor.socie.model.post.PostBodyMediaAlbum;
import nl.alvinor.socie.model.post.PostBodyMoment;
import nl.alvinor.socie.model.post.PostBodyRKK;
import nl.alvinor.socie.model.post.PostBodyScipio;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlots;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;

/**
 * Sends network requests through Volley and routes the results back to the calling screen.
 */
public class VolleyFeedLoader {

    /**
     * Log tag used by every Log call in this class, including those inside the anonymous listeners
     * and SortMembershipsTask.
     */
    private String TAG = "VolleyFeedLoader";

    /**
     * The object that receives results, typed as Object, so every callback tests its class before
     * casting. Most tests use getClass() ==, which matches only that exact class and never a
     * subclass. A few use instanceof, which also matches subclasses. A listener of an unlisted
     * class gets no callback at all, although any DataController storing still happens.
     */
    private Object listener;
    /**
     * Static, so every VolleyFeedLoader shares one queue. The first init() that finds it null
     * creates it, and it is reused for the life of the process. Because the queue is shared,
     * cancelAll() also reaches requests queued by other loader instances.
     */
    private static RequestQueue volleyRequestQueue;

    /**
     * Community id used in most URLs. It is fixed when the loader is built: the two-argument
     * constructor reads it from the preferences once. A loader created before the community_id
     * preference is written therefore keeps the older value.
     */
    private String community_id;
    private Context context;
    /**
     * Header map built by init() and passed to every request this loader creates. It is filled
     * once, so a token stored in SocieAuthHandler after construction is not sent by this loader.
     * getSocieToken() writes into the same map, which changes the headers of any later request
     * from this instance.
     */
    private Map<String, String> headers;
    /**
     * Default shared preferences. init() assigns this field, and both constructors call init()
     * before any request method can read it.
     */
    private SharedPreferences prefs;

    /**
     * Uses the community stored under the community_id preference. init() must run before the
     * lookup because init() is what assigns prefs; reading first would dereference a null field.
     */
    public VolleyFeedLoader(Object listener, Context context) {
        this.listener = listener;
        this.context = context;
        init();
        community_id = prefs.getString("community_id", null);
    }

    /**
     * Takes the community id from the caller instead of the preferences. init() never touches
     * community_id, so assigning it before init() is harmless.
     */
    public VolleyFeedLoader(Object listener, Context context, String community_id) {
        this.listener = listener;
        this.context = context;
        this.community_id = community_id;
        init();
    }

    /**
     * Sets up the state every request depends on: preferences, the shared queue and this loader's
     * header map. The Authorization header is added only when SocieAuthHandler already holds a
     * token, so a loader created before login sends requests without one.
     */
    private void init() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The queue is created lazily, with the context of whichever loader gets here first. Later
        // loaders reuse it, whatever context they were given.
        if (volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(context);
        }

        headers = new HashMap<>();

        if (SocieAuthHandler.getInstance().getSocieToken() != null)
            headers.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());

        // Accept, Platform and Language are sent on every request. Language is
        // Locale.getDefault().toString(), for example en_US for a US English device.
        headers.put("Accept", "vnd.socie.eu.v1+json");
        headers.put("Platform", "Android");
        headers.put("Language", Locale.getDefault().toString());

        // Bundle name and version come from the package manager. If the lookup throws, the error
        // is only logged, and this loader's requests simply lack the AppBundle and AppVersion
        // headers.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            headers.put("AppBundle", pInfo.packageName);
            headers.put("AppVersion", pInfo.versionName);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        // This is the check to see if we should refresh
        SocieAuthHandler.getInstance().shouldRefreshToken(context);
    }

    /**
     * Cancels every request in the shared static queue, including those queued by other
     * VolleyFeedLoader instances, because the filter accepts any request.
     */
    public void cancelAll() {
        volleyRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Reachability check. The response is decoded as Void, so only success or failure matters.
     * Both outcomes are reported only when the listener is exactly ActSplashscreen.
     */
    public void getServerPing() {
        String url = UtilServer.getHost() + "public/ping";

        volleyRequestQueue.add(new GsonRequest<>(url, Void.class, headers,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void stubResult) {
                        Log.d(TAG, "Server Ping");
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onPingSuccess();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Failed to ping: " + error.getMessage());
                        // Crashlytics logging is skipped whenever UtilServer.inDebugMode() is
                        // true. The same guard appears everywhere this class logs to Crashlytics.
                        if (!UtilServer.inDebugMode())
                            Crashlytics.log("Failed to ping to the server");
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onPingFailed();
                        }
                    }
                }));
    }

    /**
     * Fetches the public app info and passes it unchanged to ActSplashscreen. This call has its
     * own error listener, so a failure shows no connection toast from resultErrorListener.
     */
    public void getAppInfo() {

        String url = UtilServer.getHost() + "public/app_info";

        volleyRequestQueue.add(new GsonRequest<>(url, AppInfo.class, headers,
                new Response.Listener<AppInfo>() {
                    @Override
                    public void onResponse(AppInfo appInfo) {
                        Log.d(TAG, "App Info");
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onAppInfoResult(appInfo);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Failed to get App Info: " + error.getMessage());
                        if (!UtilServer.inDebugMode())
                            Crashlytics.log("Failed to connect to the server");
                        // The splash screen receives the parsed error body. It is null when there
                        // was no network response or the body did not parse as an ErrorMessage.
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onAppInfoFailed(getParsedErrorMessage(error));
                        }
                    }
                }));
    }

    /**
     * Posts email, password and the stored appType to the public registration endpoint. This call
     * has its own error listeners, so a failure shows none of the shared toasts. The registration
     * screens get the parsed ErrorMessage instead, which may be null.
     */
    public void registerUser(String email, String password) {

        String url = UtilServer.getHost() + "public/socie_user_register";

        PostBodyLogin postUserRegistration = new PostBodyLogin();
        postUserRegistration.email = email;
        postUserRegistration.password = password;
        // appType is read from preferences on every call and is null if it was never stored.
        // registerUser, migrateUser, sendRecoverEmail, changeUserPassword and loginSocie all read
        // it the same way.
        postUserRegistration.appType = prefs.getString("appType", null);

        try {

            // The seven-argument GsonRequest form takes a method, URL, response class, headers, a
            // body object and the two listeners. The five-argument form used by the lookups below
            // has neither method nor body.
            volleyRequestQueue.add(new GsonRequest<>(1, url, Void.class, headers, postUserRegistration,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void stubResult) {
                            Log.i(TAG, "registration success");
                            // Success and failure are both routed with instanceof, so subclasses
                            // of the two registration screens also receive these calls.
                            if (listener instanceof ActRegistration) {
                                ((ActRegistration) listener).onRegisterUserSuccess();
                            } else if (listener instanceof ActRegistrationPending) {
                                ((ActRegistrationPending) listener).onRegisterUserSuccess();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Request failed: " + error.getMessage());
                            if (listener instanceof ActRegistration) {
                                ((ActRegistration) listener).onRegisterUserFailed(getParsedErrorMessage(error));
                            }
                            if (listener instanceof ActRegistrationPending) {
                                ((ActRegistrationPending) listener).onRegisterUserFailed(getParsedErrorMessage(error));
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Sends only the password and appType to the migrate endpoint. The SocieToken in the response
     * is not stored here. The login or splash screen is just told that the call succeeded or
     * failed, and failure carries no status or error body.
     */
    public void migrateUser(String password) {

        String url = UtilServer.getHost() + "public/socie_user_migrate";

        PostBodyLogin postUserRegistration = new PostBodyLogin();
        postUserRegistration.password = password;
        postUserRegistration.appType = prefs.getString("appType", null);

        try {

            volleyRequestQueue.add(new GsonRequest<>(1, url, SocieToken.class, headers, postUserRegistration,
                    new Response.Listener<SocieToken>() {
                        @Override
                        public void onResponse(SocieToken societoken) {
                            Log.i(TAG, "Socie migrate success");
                            if (listener instanceof ActLogin) {
                                ((ActLogin) listener).onMigrateUserSuccess();
                            } else if (listener instanceof ActSplashscreen) {
                                ((ActSplashscreen) listener).onMigrateUserSuccess();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Failed to login: " + error.getMessage());
                            if (listener instanceof ActLogin) {
                                ((ActLogin) listener).onMigrateUserFailed();
                            } else if (listener instanceof ActSplashscreen) {
                                ((ActSplashscreen) listener).onMigrateUserFailed();
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Requests a recovery mail for the given address. On failure ActLogin gets both the HTTP
     * status and the parsed error body, so it can react to specific codes.
     */
    public void sendRecoverEmail(String email) {
        String url = UtilServer.getHost() + "public/socie_user_recover";

        PostBodyLogin recoverEmail = new PostBodyLogin();
        recoverEmail.email = email;
        recoverEmail.appType = prefs.getString("appType", null);

        try {

            volleyRequestQueue.add(new GsonRequest<>(1, url, Void.class, headers, recoverEmail,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void stubResult) {
                            Log.i(TAG, "Recover email sent");
                            if (listener instanceof ActLogin) {
                                ((ActLogin) listener).onRecoverEmailSuccess();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Failed recover email: " + error.getMessage());
                            // http_code is 0 when the error carries no network response, for
                            // example when no connection could be made. This lets ActLogin tell
                            // that case apart from an HTTP status such as 404.
                            final int http_code;
                            if (error.networkResponse != null) {
                                http_code = error.networkResponse.statusCode;
                            } else {
                                http_code = 0;
                            }
                            if (listener instanceof ActLogin) {
                                ((ActLogin) listener).onRecoverEmailFailed(http_code, getParsedErrorMessage(error));
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Posts the new password together with the user id that SocieAuthHandler holds at call time.
     * On failure only ActUserPasswordChange is told, and it receives the parsed error body.
     */
    public void changeUserPassword(String password) {
        String url = UtilServer.getHost() + "public/socie_user_reset";

        PostBodyLogin postResetPassword = new PostBodyLogin();
        postResetPassword.user_id = SocieAuthHandler.getInstance().getUser_id();
        postResetPassword.password = password;
        postResetPassword.appType = prefs.getString("appType", null);

        try {

            volleyRequestQueue.add(new GsonRequest<>(1, url, Void.class, headers, postResetPassword,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void stubResult) {
                            Log.i(TAG, "Password changed");
                            if (listener instanceof ActUserPasswordChange) {
                                ((ActUserPasswordChange) listener).onChangeUserPasswordSuccess();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Failed to change password");
                            if (listener instanceof ActUserPasswordChange) {
                                ((ActUserPasswordChange) listener).onChangeUserPasswordFailed(getParsedErrorMessage(error));
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Exchanges a Firebase token for a Socie token. The Firebase token is written into this
     * loader's Authorization header, replacing any Socie token from init(), and the Firebase
     * project id is added. Any later request from the same loader carries both values as well.
     */
    public void getSocieToken(String firebaseToken, String email, String membership) {

        String url = UtilServer.getHost() + "login/firebase";

        PostBody postBodyLoginAuthToken = new PostBody();
        postBodyLoginAuthToken.platform = "Android";
        postBodyLoginAuthToken.email = email;
        postBodyLoginAuthToken.membership_id = membership;

        headers.put("Authorization", "bearer " + firebaseToken);
        headers.put("firebaseProjectId", FirebaseApp.getInstance().getOptions().getProjectId());

        try {
            GsonRequest<SocieToken> gsonRequest = new GsonRequest<>(
                    1,
                    url,
                    SocieToken.class,
                    headers,
                    postBodyLoginAuthToken,
                    getSocieTokenResult(), getSocieTokenFailed());

            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }

    /**
     * Stores the received token in SocieAuthHandler before notifying the screen. Loaders built
     * from that point on pick the token up in init() as their Authorization header; existing
     * loaders keep their old headers.
     */
    private Response.Listener<SocieToken> getSocieTokenResult() {
        return new Response.Listener<SocieToken>() {
            @Override
            public void onResponse(SocieToken response) {
                Log.i(TAG, "Socie token success");
                //store the token
                SocieAuthHandler.getInstance().setSocieToken(response);
                if (listener instanceof ActLogin) {
                    ((ActLogin) listener).onSocieTokenSuccess();
                } else if (listener instanceof ActSplashscreen) {
                    ((ActSplashscreen) listener).onSocieTokenSuccess();
                }
            }
        };
    }

    /**
     * Error path for getSocieToken(). ActLogin receives the HTTP status, which is 0 when no
     * response arrived. ActSplashscreen's handler takes no arguments.
     */
    private Response.ErrorListener getSocieTokenFailed() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Get Socie token failed: " + error.getMessage());
                final int http_code;
                if (error.networkResponse != null) {
                    http_code = error.networkResponse.statusCode;
                } else {
                    http_code = 0;
                }

                // Show a toast when we have no connection (so the user knows why)
                if (context != null && error.getClass() == NoConnectionError.class) {
                    // Volley delivers error callbacks on the main thread, which is what allows the
                    // toast to be shown directly here. The context null check covers loaders built
                    // with a null context.
                    Toast.makeText(context, R.string.toast_error_failed_to_connect, Toast.LENGTH_SHORT).show();
                    if (!UtilServer.inDebugMode())
                        Crashlytics.log("Failed to connect to the server");
                }
                if (listener instanceof ActLogin) {
                    ((ActLogin) listener).onSocieTokenFailed(http_code);
                } else if (listener instanceof ActSplashscreen) {
                    ((ActSplashscreen) listener).onSocieTokenFailed();
                }

            }
        };
    }

    /**
     * Logs in without asking for a specific membership.
     */
    public void loginSocie() {
        loginSocie(null);
    }

    /**
     * Repeats the login with the membership id kept in preferences. It is null if none was ever
     * stored or if an earlier failed login removed it.
     */
    public void loginSocieRefresh() {
        String membership = prefs.getString("membership_id", null);

        loginSocie(membership);
    }

    /**
     * Logs in with the credentials stored in preferences under AUTH_USERNAME and AUTH_PASSWORD,
     * plus appType and the optional membership id. Success stores the returned token in
     * SocieAuthHandler and then notifies whichever of four screens is the listener.
     */
    public void loginSocie(String membership_id) {

        String url = UtilServer.getHost() + "login/socie";

        PostBodyLogin postLoginSocie = new PostBodyLogin();
        postLoginSocie.email = prefs.getString("AUTH_USERNAME", null);
        postLoginSocie.password = prefs.getString("AUTH_PASSWORD", null);
        postLoginSocie.appType = prefs.getString("appType", null);
        postLoginSocie.membership_id = membership_id;

        try {

            volleyRequestQueue.add(new GsonRequest<>(1, url, SocieToken.class, headers, postLoginSocie,
                    new Response.Listener<SocieToken>() {
                        @Override
                        public void onResponse(SocieToken response) {
                            Log.i(TAG, "Socie token success");
                            //store the token
                            SocieAuthHandler.getInstance().setSocieToken(response);
                            if (listener instanceof ActLogin) {
                                ((ActLogin) listener).onLoginSocieSuccess();
                            } else if (listener instanceof ActRegistrationPending) {
                                ((ActRegistrationPending) listener).onLoginSocieSuccess();
                            } else if (listener instanceof ActUserMemberships) {
                                ((ActUserMemberships) listener).onLoginSocieSuccess();
                            } else if (listener instanceof ActSplashscreen) {
                                ((ActSplashscreen) listener).onLoginSocieSuccess();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Request failed: " + error.getMessage());

                            // Starts at 0 and stays 0 when the error has no network response.
                            int http_code = 0;
                            if (error.networkResponse != null) {
                                http_code = error.networkResponse.statusCode;
                            }
                            // Any status other than 412 clears the stored membership id, including
                            // 0 for a failure without a response. For example, a 401 or a lost
                            // connection removes it, so the next loginSocieRefresh() sends null,
                            // while a 412 keeps it.
                            if (http_code != 412) {
                                // Something went wrong relating to this membership_id, remove it
                                // so it won't be used anymore
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("membership_id");
                                editor.apply();
                            }

                            // ActUserMemberships receives only the error body; the other three
                            // screens also get the status code.
                            if (listener instanceof ActLogin) {
                                ((ActLogin) listener).onLoginSocieFailed(http_code, getParsedErrorMessage(error));
                            } else if (listener instanceof ActRegistrationPending) {
                                ((ActRegistrationPending) listener).onLoginSocieFailed(http_code, getParsedErrorMessage(error));
                            } else if (listener instanceof ActSplashscreen) {
                                ((ActSplashscreen) listener).onLoginSocieFailed(http_code, getParsedErrorMessage(error));
                            } else if (listener instanceof ActUserMemberships) {
                                ((ActUserMemberships) listener).onLoginSocieFailed(getParsedErrorMessage(error));
                            }
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Deletes the account whose id SocieAuthHandler holds. Failures go through
     * resultErrorListener, which calls requestFailed() on ActUserAccountDetails.
     */
    public void deleteUser() {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id();

        try {
            volleyRequestQueue.add(new GsonRequest<>(
                    Request.Method.DELETE,
                    url,
                    Void.class,
                    headers,
                    null,
                    resultDeleteUser(),
                    resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ActUserAccountDetails is told that the deletion succeeded, and it receives no data.
     */
    private Response.Listener<Void> resultDeleteUser() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void stubResult) {
                Log.d(TAG, "User deleted");
                if (listener.getClass() == ActUserAccountDetails.class) {
                    ((ActUserAccountDetails) listener).onUserDeletedResult();
                }
            }
        };
    }

    /**
     * Fetches the membershipsavailable list for the user id held by SocieAuthHandler.
     * ActUserMemberships receives it as a List view over the returned array.
     */
    public void getMembershipsAvailable() {
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id()
                + "/membershipsavailable";

        volleyRequestQueue.add(new GsonRequest<>(
                url,
                SearchWrapper[].class,
                headers,
                resultMembershipsAvailable(),
                resultErrorListener(url)));
    }

    private Response.Listener<SearchWrapper[]> resultMembershipsAvailable() {
        return new Response.Listener<SearchWrapper[]>() {
            @Override
            public void onResponse(SearchWrapper[] response) {
                Log.d(TAG, "Memberships Available: " + response.length);
                if (listener.getClass() == ActUserMemberships.class) {
                    ((ActUserMemberships) listener).onMembershipsAvailable(Arrays.asList(response));
                }
            }
        };
    }

    /**
     * Posts the community id and email to the memberships of the user id given by the caller, not
     * the one in SocieAuthHandler. Failures go through resultErrorListener, where
     * ActCommunitySearch receives registerMembershipFailed with the status code.
     */
    public void registerUserMemberships(String user_id, String communityId, String emailAddress) {

        String url = UtilServer.getHost() + "users/" + user_id + "/memberships/";

        PostBody postData = new PostBody();
        postData.community_id = communityId;
        postData.emailAddress = emailAddress;

        try {
            volleyRequestQueue.add(new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    Void.class,
                    headers,
                    postData,
                    resultRegisterMembership(),
                    resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Three screens can receive this success, each through a no-argument callback. Nothing is
     * cached here.
     */
    private Response.Listener<Void> resultRegisterMembership() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.i(TAG, "register membership success");
                if (listener.getClass() == ActUserMemberships.class) {
                    ((ActUserMemberships) listener).onRegisterMembershipSuccess();
                } else if (listener.getClass() == ActCommunitySearch.class) {
                    ((ActCommunitySearch) listener).onRegisterMembershipSuccess();
                } else if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onRegisterMembershipSuccess();
                }
            }
        };
    }

    // Register the device with Socie
    public void registerUserDevice(String firebaseToken) {

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices";

        // The device body repeats the user id that is already in the URL. It adds the OS release,
        // manufacturer, model, the Firebase token and the Firebase project id.
        PostBodyDevice body = new PostBodyDevice();
        body.user_id = SocieAuthHandler.getInstance().getUser_id();
        body.osName = "Android";
        body.osVersion = Build.VERSION.RELEASE;
        body.deviceManufacturer = Build.MANUFACTURER;
        body.deviceName = Build.MODEL;
        body.firebaseToken = firebaseToken;
        body.firebaseProjectId = FirebaseApp.getInstance().getOptions().getProjectId();

        // The package lookup shares the try block with the request. If the lookup throws, no
        // request is queued and the failure is only logged.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            body.appBundle = packageInfo.packageName;
            body.appVersion = packageInfo.versionName;

            // Perform request
            GsonRequest<Object> objectRequest = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    Object.class,
                    headers,
                    body,
                    resultRegisterUserDevice(),
                    resultErrorListener(url)
            );

            volleyRequestQueue.add(objectRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Records success in preferences under firebaseTokenRegistered; no listener is called. A
     * failed registration goes through resultErrorListener and leaves the flag as it was.
     */
    private Response.Listener<Object> resultRegisterUserDevice() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.d(TAG, "Device Registration completed!");

                // Store flag device is registered
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firebaseTokenRegistered", true);
                editor.apply();
            }
        };
    }

    // Unregister the device from Socie
    public void unRegisterUserDevice(String firebaseToken) {

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices?firebaseToken=" + firebaseToken;

        // Both callbacks below only log, so callers learn nothing about the outcome. The Firebase
        // token is added to the query string exactly as given.
        try {
            // Perform request
            GsonRequest<Void> voidRequest = new GsonRequest<>(
                    Request.Method.DELETE,
                    url,
                    Void.class,
                    headers,
                    null,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void result) {
                            Log.d(TAG, "Device delete success");
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "Device delete failed");
                        }
                    });

            volleyRequestQueue.add(voidRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    // Update membership (including membership preferences)
    public void updateMembership(Membership membership) {

        // The URL uses the id of the membership DataController currently holds, not the argument's
        // id. DataController must therefore already hold the user's membership before this is
        // called.
        String membership_id = DataController.getInstance().getUserMembership().get_id();

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/" + membership_id;

        try {
            // Perform request
            GsonRequest<Object> membershipUserProfileRequest = new GsonRequest<>(
                    Request.Method.PATCH,
                    url,
                    Object.class,
                    headers,
                    membership,
                    resultUpdateMembership(),
                    resultErrorListener(url)
            );

            volleyRequestQueue.add(membershipUserProfileRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ActUserMembershipEdit is notified, and it receives no data.
     */
    private Response.Listener<Object> resultUpdateMembership() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object resultMembership) {
                Log.i(TAG, "Membership update completed!");

                if(listener.getClass() == ActUserMembershipEdit.class) {
                    ((ActUserMembershipEdit) listener).updateMembershipResult();
                }
            }
        };
    }

    // Update membership preferences
    public void updateMembershipPreferences(MembershipPreferences membershipPreferences) {

        // Create requestBody
        Membership membership = new Membership();

        // A fresh Membership carries only the preferences. This is what sets the body apart from
        // updateMembership(), which sends a complete membership.
        membership.setPreferences(membershipPreferences);

        // As in updateMembership(), the target id comes from DataController's current membership,
        // which must already be loaded.
        String membership_id = DataController.getInstance().getUserMembership().get_id();

        // API Request
        String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/" + membership_id;

        try {
            // Perform request
            GsonRequest<Object> membershipRequest = new GsonRequest<>(
                    Request.Method.PATCH,
                    url,
                    Object.class,
                    headers,
                    membership,
                    resultUpdateMembershipPreferences(),
                    resultErrorListener(url)
            );

            volleyRequestQueue.add(membershipRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Any of four screens may have started this update, and each gets a no-argument callback.
     */
    private Response.Listener<Object> resultUpdateMembershipPreferences() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object resultMembership) {
                Log.i(TAG, "Membership update completed!");

                if(listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).updateMembershipPreferencesResult();
                } else if(listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).updateMembershipPreferencesResult();
                } else if(listener.getClass() == ActMembershipNotifications.class) {
                    ((ActMembershipNotifications) listener).updateMembershipPreferencesResult();
                } else if(listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).updateMembershipPreferencesResult();
                }
            }
        };
    }

    // Retrieve the communities
    public void getCommunities() {

        // API Request
        String url = UtilServer.getHost() + "registration/search";

        // Perform request
        GsonRequest<CommunitySearch[]> communityRequest = new GsonRequest<>(
                url,
                CommunitySearch[].class,
                headers,
                resultCommunities(),
                resultErrorListener(url)
        );

        // Unlike most calls here, this URL contains no community id.
        volleyRequestQueue.add(communityRequest);
    }

    /**
     * Passes the search list to ActCommunitySearch. Nothing is cached.
     */
    private Response.Listener<CommunitySearch[]> resultCommunities() {
        return new Response.Listener<CommunitySearch[]>() {
            @Override
            public void onResponse(CommunitySearch[] results) {
                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);

                if(listener.getClass() == ActCommunitySearch.class) {
                    ((ActCommunitySearch) listener).getCommunitiesResult(Arrays.asList(results));
                }
            }
        };
    }

    // Get the current community
    public void getCommunity() {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id;

        // Perform request
        GsonRequest<Community> communityRequest = new GsonRequest<>(
                url,
                Community.class,
                headers,
                resultCommunity(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(communityRequest);
    }

    /**
     * Stores the community in DataController before notifying ActSplashscreen. Any screen that
     * reads DataController afterwards sees it, even when the listener is not the splash screen.
     */
    private Response.Listener<Community> resultCommunity() {
        return new Response.Listener<Community>() {
            @Override
            public void onResponse(Community result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");

                // Set community in DataController
                DataController.getInstance().setCommunity(result);

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onCommunityResult(result);
                }
            }
        };
    }

    // Get a community by application Id
    public void getCommunityByAppId(String appIdAndroid) {

        // API Request
        String url = UtilServer.getHost() + "communities/?appIdAndroid=" + appIdAndroid;

        // Perform request
        GsonRequest<Community[]> communityRequest = new GsonRequest<>(
                url,
                Community[].class,
                headers,
                resultCommunityByAppId(),
                resultErrorListener(url)
        );

        // Filters the community list by appIdAndroid and decodes an array, since the query can
        // match more than one community.
        volleyRequestQueue.add(communityRequest);
    }

    /**
     * ActUserMemberships gets every matching community. An empty array becomes an empty list.
     */
    private Response.Listener<Community[]> resultCommunityByAppId() {
        return new Response.Listener<Community[]>() {
            @Override
            public void onResponse(Community[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");

                if(listener.getClass() == ActUserMemberships.class) {
                    ((ActUserMemberships) listener).onCommunityByAppIdResult(Arrays.asList(result));
                }
            }
        };
    }

    // Get the user's membership by the stored membership Id
    public void getUserMembership() {

        // Membership identifier
        String membership_id = prefs.getString("membership_id", null);

        // API Request
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/memberships/" + membership_id;

        // Perform request
        GsonRequest<Membership> membershipRequest = new GsonRequest<>(
                url,
                Membership.class,
                headers,
                new Response.Listener<Membership>() {
                    // Stores the membership in DataController before checking the listener, so the
                    // stored copy is updated whatever screen asked.
                    @Override
                    public void onResponse(Membership membership) {
                        Log.d(TAG, membership.getClass().getSimpleName() + " fetched");

                        // Set user's membership in DataController
                        DataController.getInstance().setUserMembership(membership);

                        // Nine listener classes are tested in turn by exact class. Some receive
                        // the membership and others only a signal to read it from DataController.
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onUserMembershipResult(membership);

                        } else if(listener.getClass() == ActUserMembershipEdit.class) {
                            ((ActUserMembershipEdit) listener).onMembershipResult();

                        } else if(listener.getClass() == ActMembershipNotificationsSettings.class) {
                            ((ActMembershipNotificationsSettings) listener).onUserMembershipResult(membership);

                        } else if (listener.getClass() == FragmentDonations.class) {
                            ((FragmentDonations) listener).onMembershipResult(membership);

                        } else if (listener.getClass() == ActDetailDonation.class) {
                            ((ActDetailDonation) listener).onMembershipResult();

                        } else if (listener.getClass() == ActPayments.class) {
                            ((ActPayments) listener).onMembershipResult(membership);

                        } else if(listener.getClass() == FragmentComments.class) {
                            ((FragmentComments) listener).onMembershipResult();

                        } else if(listener.getClass() == FragmentOverview.class) {
                            ((FragmentOverview) listener).onMembershipResult();

                        } else if(listener.getClass() == ActMembershipNotifications.class) {
                            ((ActMembershipNotifications) listener).onMembershipResult();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This request has its own error listener. getErrorStatusCode still logs
                        // and reports to Crashlytics, but resultErrorListener's connection toast
                        // and per-screen callbacks do not run, and only ActSplashscreen hears of
                        // the failure. url is final so this anonymous class can read it.
                        int statusCode = getErrorStatusCode(error, url);

                        if(listener instanceof ActSplashscreen) {
                            ((ActSplashscreen) listener).onMembershipFailed(statusCode);
                        }
                    }
                }
        );

        volleyRequestQueue.add(membershipRequest);
    }

    // Get memberships of the current community
    public void getMemberships() {

        // API Request
        String urlBase = UtilServer.getHost() + "communities/" + this.community_id + "/memberships/";

        // Get members module
        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        // Default order is first name, then last name. When the MEMBERS module's orderBy
        // preference is LAST_NAME (in any case) the two keys swap. Each step of the null chain
        // falls back to the default if the module, its preferences or orderBy is missing.
        String sortPrimary = "person.firstName";
        String sortSecondary = "person.lastName";
        if(module != null && module.getPreferences() != null && module.getPreferences().getOrderBy() != null && module.getPreferences().getOrderBy().equalsIgnoreCase("LAST_NAME")) {
            sortPrimary = "person.lastName";
            sortSecondary = "person.firstName";
        }
        // The module is looked up in DataController, so unless getModules() has already stored the
        // module list, the default order is used.
        String url = UtilServer.addUrlSortParams(urlBase, sortPrimary, sortSecondary);

        // Perform request
        GsonRequest<Membership[]> membershipRequest = new GsonRequest<>(
                url,
                Membership[].class,
                headers,
                resultMemberships(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(membershipRequest);
    }

    private Response.Listener<Membership[]> resultMemberships() {

        // The unsorted list is stored first and then handed to SortMembershipsTask. The task sorts
        // the list DataController returns by full name off the main thread, stores it again, and
        // only then notifies the listener.
        return new Response.Listener<Membership[]>() {
            @Override
            public void onResponse(Membership[] memberships) {
                Log.d(TAG, memberships.getClass().getSimpleName() + " fetched");

                // Set list with memberships in DataController
                DataController.getInstance().setMemberships(Arrays.asList(memberships));

                new SortMembershipsTask(DataController.getInstance().getMemberships()).execute();
            }
        };
    }

    // Get membership's by search
    public void getMembershipsSearch(String query) {

        // API Request
        String urlBase = UtilServer.getHost() + "communities/" + this.community_id + "/memberships_search";
        // The query text is added through UtilServer.addUrlQueryParam instead of being
        // concatenated directly.
        String url = UtilServer.addUrlQueryParam(urlBase, "query", query);

        // Perform request
        GsonRequest<Membership[]> membershipRequest = new GsonRequest<>(
                url,
                Membership[].class,
                headers,
                resultMembershipsSearch(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(membershipRequest);
    }

    private Response.Listener<Membership[]> resultMembershipsSearch() {

        // Search results go straight to ActMembershipsSearch and are not cached, unlike
        // getMemberships().
        return new Response.Listener<Membership[]>() {
            @Override
            public void onResponse(Membership[] results) {
                Log.d(TAG, results.getClass().getSimpleName() + " fetched");

                if(listener.getClass() == ActMembershipsSearch.class) {
                    ((ActMembershipsSearch) listener).onMembershipsSearchResult(Arrays.asList(results));
                }
            }
        };
    }

    // Get a group by id
    public void getGroup(String group_id) {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/groups/" + group_id;

        // Perform request
        GsonRequest<Group> groupRequest = new GsonRequest<>(
                url,
                Group.class,
                headers,
                resultGroup(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(groupRequest);
    }

    private Response.Listener<Group> resultGroup() {
        // addGroup puts the single group into DataController before ActDetailEvent is told.
        return new Response.Listener<Group>() {
            @Override
            public void onResponse(Group group) {
                Log.d(TAG, group.getClass().getSimpleName() + " fetched");

                // Set group in DataController
                DataController.getInstance().addGroup(group);

                if(listener.getClass() == ActDetailEvent.class) {
                    ((ActDetailEvent) listener).onGroupResult(group);
                }
            }
        };
    }

    // Get all groups
    public void getGroups() {

        // API Request
        String urlBase = UtilServer.getHost() + "communities/" + this.community_id + "/groups/";

        // Add sort parameters
        String url = UtilServer.addUrlSortParams(urlBase, "name");

        // Perform request
        GsonRequest<Group[]> groupsRequest = new GsonRequest<>(
                url,
                Group[].class,
                headers,
                resultGroups(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(groupsRequest);
    }

    private Response.Listener<Group[]> resultGroups() {
        // Replaces the group list in DataController, then gives the same results to whichever of
        // six screens asked. The splash screen gets a no-argument call and reads DataController
        // instead.
        return new Response.Listener<Group[]>() {
            @Override
            public void onResponse(Group[] results) {
                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);

                // Set groups in DataController
                DataController.getInstance().setGroups(Arrays.asList(results));

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onGroupsResult();

                } else if(listener.getClass() == FragmentGroups.class) {
                    ((FragmentGroups) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentDistricts.class) {
                    ((FragmentDistricts) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentSportTeams.class) {
                    ((FragmentSportTeams) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentSportGroups.class) {
                    ((FragmentSportGroups) listener).onGroupsResult(Arrays.asList(results));

                } else if(listener.getClass() == FragmentInformation.class) {
                    ((FragmentInformation) listener).onGroupsResult(Arrays.asList(results));

                }
            }
        };
    }

    // Get the customization for the community
    public void getCustomization() {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/customizations/";

        // Perform request
        GsonRequest<Customization[]> customizationRequest = new GsonRequest<>(
                url,
                Customization[].class,
                headers,
                resultCustomization(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(customizationRequest);
    }

    private Response.Listener<Customization[]> resultCustomization() {
        return new Response.Listener<Customization[]>() {
            @Override
            public void onResponse(Customization[] results) {
                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);

                // Get first customization from the list
                Customization customization = null;
                // Only the first customization is used. An empty array stores null in
                // DataController and passes null to the splash screen, so readers of the
                // customization must allow for null.
                if(results.length > 0) {
                    customization = results[0];
                }

                // Set customization in DataController
                DataController.getInstance().setCustomization(customization);

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onCustomizationResult(customization);
                }
            }
        };
    }

    // Get modules
    public void getModules() {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/";

        // Perform request
        GsonRequest<Module[]> modulesRequest = new GsonRequest<>(
                url,
                Module[].class,
                headers,
                resultModules(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(modulesRequest);
    }

    private Response.Listener<Module[]> resultModules() {
        // Replaces DataController's module list. getMemberships() later reads the MEMBERS module
        // from this list to choose its sort order.
        return new Response.Listener<Module[]>() {
            @Override
            public void onResponse(Module[] modules) {
                Log.d(TAG, modules.getClass().getSimpleName() + " fetched: " + modules.length);

                // Set list with modules in DataController
                DataController.getInstance().setModules(Arrays.asList(modules));

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onModulesResult(Arrays.asList(modules));
                }
            }
        };
    }

    // Get module
    public void getModule(String moduleId) {

        // API Request
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + moduleId;

        // Perform request
        GsonRequest<Module> moduleRequest = new GsonRequest<>(
                url,
                Module.class,
                headers,
                resultModule(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(moduleRequest);
    }

    private Response.Listener<Module> resultModule() {
        // Stores the single module, then tells FragmentOverview without passing it.
        return new Response.Listener<Module>() {
            @Override
            public void onResponse(Module module) {
                Log.d(TAG, "Module fetched");

                // Set module in DataController
                DataController.getInstance().setModule(module);

                if(listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).onModuleResult();
                }
            }
        };
    }

    /**
     * Start loading the content of the primary modules
     * @param communityModules - List of primary modules
     * @return number of news and event requests started
     */
    public int getPrimaryModuleContent(List<nl.alvinor.socie.model.Module> communityModules) {
        String communityURL = UtilServer.getHost() + "communities/" + community_id; // base community url

        // Ensures that only the first EVENTS module that has pages queues an event request. Every
        // later EVENTS module is skipped.
        boolean eventLoaded = false;
        // Counts the queued news and event requests. If the listener is ActSplashscreen, each of
        // these requests that succeeds calls onModuleNewsResult or onModuleEventResult once.
        // Ladder league requests are not counted, and their result calls no listener.
        int count = 0;
        for (nl.alvinor.socie.model.Module module: communityModules) {
            if(module.getType() != null) {
                // NEWS
                if(module.getType().equalsIgnoreCase("NEWS")) {
                    // Only the first page of each NEWS module is loaded, and only when the module
                    // has at least one page and that page is not null.
                    if (module.getPages() != null && module.getPages().size() > 0) {
                        if (module.getPages() != null && module.getPages().get(0) != null) {
                            // load news from first page in newsmodule
                            getPageItemsNews(module.get_id(), module.getPages().get(0).get_id()); // load news from first page in module
                            count ++;
                        }

                    }
                }
                // EVENTS
                else if(module.getType().equalsIgnoreCase("EVENTS")) {
                    if (module.getPages() != null && module.getPages().size() > 0) {
                        if (!eventLoaded) {
                            String moduleEventsURI = "/modules/" + module.get_id() + "/events/";
                            String url = communityURL + moduleEventsURI; // base module url (including module-ID)
                            // get begin week date
                            Calendar calendar = Calendar.getInstance();
                            // Calendar.add on DAY_OF_WEEK moves the date by whole days, so this
                            // goes seven days back.
                            calendar.add(Calendar.DAY_OF_WEEK, -7);
                            Date fromDate = calendar.getTime();
                            // get end date
                            calendar.add(Calendar.DAY_OF_WEEK, 98); // 91 days after today
                            // Trace: starting from today, -7 gives the start, and +98 from there
                            // lands on today plus 91. The window therefore covers 98 days.
                            Date untilDate = calendar.getTime();
                            // add url params
                            url = UtilServer.addUrlParamFromUntil(url, fromDate, untilDate); // add date range
                            url = UtilServer.addUrlSortParams(url, "beginDate"); // sort by begindate
                            url = UtilServer.addUrlParamLimit(url, 30, 0); // limit to 30 events with 0 offset

                            // Uses resultFirstEventModule, which stores into a separate slot from
                            // getEvents(), so these events do not replace the list the calendar
                            // fragments load.
                            GsonRequest<Event[]> eventRequest = new GsonRequest<>(url, Event[].class, headers, resultFirstEventModule(), resultErrorListener(url));
                            volleyRequestQueue.add(eventRequest);
                            eventLoaded = true;
                            count ++;
                        }
                    }
                }
                // LADDERLEAGUE
                else if(module.getType().equalsIgnoreCase("LADDERLEAGUE")) {
                    // Every LADDERLEAGUE module queues the same community-wide ladder_leagues
                    // request. Two such modules would fetch and store the same list twice.
                    String url = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/";
                    GsonRequest<LadderLeague[]> pagesRequest = new GsonRequest<>(url, LadderLeague[].class, headers, resultModuleLadderLeague(), resultErrorListener(url));
                    volleyRequestQueue.add(pagesRequest);
                }
            }
            else
                Log.e(TAG, "No module type");
        }
        return count;
    }

    /**
     * Stores the events as the first events module's events, a separate slot from setEvents() used
     * by getEvents(). Only ActSplashscreen is notified.
     */
    private Response.Listener<Event[]> resultFirstEventModule() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store events of the first events module
                DataController.getInstance().setFirstModuleEvents(Arrays.asList(result));
                // run on listener
                if (listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen) listener).onModuleEventResult();
            }
        };
    }

    /**
     * Only updates DataController; no listener is called, so nothing waits on this result.
     */
    private Response.Listener<LadderLeague[]> resultModuleLadderLeague() {
        return new Response.Listener<LadderLeague[]>() {
            @Override
            public void onResponse(LadderLeague[] result) {
                Log.d(TAG, "LadderLeague fetched: " + result.length);
                // store ladder leagues
                DataController.getInstance().setLadderLeagues(Arrays.asList(result));
            }
        };
    }

    public void getMediaAlbums(String module_id, final String page_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";
        // page_id is final because the result listener captures it as the cache key.
        GsonRequest<MediaAlbum[]> mediaAlbumRequest = new GsonRequest<>(url, MediaAlbum[].class, headers, resultMediaAlbum(page_id), resultErrorListener(url));
        volleyRequestQueue.add(mediaAlbumRequest);

    }

    /**
     * Albums are cached by page id. FragmentOverview receives the page id along with the list,
     * while FragmentMediaAlbums gets only the list.
     */
    private Response.Listener<MediaAlbum[]> resultMediaAlbum(final String page_id) {
        return new Response.Listener<MediaAlbum[]>() {
            @Override
            public void onResponse(MediaAlbum[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store albums
                DataController.getInstance().setPageMediaAlbums(page_id, Arrays.asList(result));
                // run on listener
                if (listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).onMediaAlbumsResult(page_id, Arrays.asList(result));
                }
                else if (listener.getClass() == FragmentMediaAlbums.class) {
                    ((FragmentMediaAlbums) listener).onMediaAlbumsResult(Arrays.asList(result));
                }
            }
        };
    }

    public void getMediaAlbum(String module_id, String page_id, String album_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;
        GsonRequest<MediaAlbum> mediaAlbumRequest = new GsonRequest<>(url, MediaAlbum.class, headers, resultGetMediaAlbum(), resultErrorListener(url));
        volleyRequestQueue.add(mediaAlbumRequest);
    }

    /**
     * The single album goes to the editor or the detail screen without caching.
     */
    private Response.Listener<MediaAlbum> resultGetMediaAlbum() {
        return new Response.Listener<MediaAlbum>() {
            @Override
            public void onResponse(MediaAlbum result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");
                // run on listener
                if (listener.getClass() == ActMediaAlbumEditor.class) {
                    ((ActMediaAlbumEditor) listener).onMediaAlbumResult(result);
                }
                else if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onMediaAlbumResult(result);
                }

            }
        };
    }

    /**
     * The body copies the album's edit rights, groups, title and summary, sets the community and
     * page ids, and fixes type to SOCIE. image_id is not sent on creation, unlike in
     * updateMediaAlbum().
     */
    public void addMediaAlbum(String module_id, final String page_id, MediaAlbum album) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";

        PostBodyMediaAlbum postBodyMediaAlbum = new PostBodyMediaAlbum();
        postBodyMediaAlbum.community_id = community_id;
        postBodyMediaAlbum.page_id = page_id;
        postBodyMediaAlbum.type = "SOCIE";
        postBodyMediaAlbum.editBy = album.getEditBy();
        postBodyMediaAlbum.groups = album.getGroups();
        postBodyMediaAlbum.title = album.getTitle();
        postBodyMediaAlbum.summary = album.getSummary();

        try {
            GsonRequest<KeyId> mediaAlbumRequest = new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBodyMediaAlbum, onAddMediaAlbumResult(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    /**
     * The response holds the new album's key, but the callback does not pass it on.
     */
    private Response.Listener<KeyId> onAddMediaAlbumResult() {
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId result) {
                Log.i(TAG, "Media Album added");
                if (listener.getClass() == ActMediaAlbumEditor.class) {
                    ((ActMediaAlbumEditor) listener).onAddMediaAlbumResult();
                }
            }
        };
    }

    /**
     * Sends a PATCH to the album's own URL with the image, edit rights, groups, title and summary.
     * The module, page and community ids appear only in the URL.
     */
    public void updateMediaAlbum(String module_id, String page_id, final MediaAlbum album) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album.get_id();

        PostBodyMediaAlbum postBodyMediaAlbum = new PostBodyMediaAlbum();
        postBodyMediaAlbum.image_id = album.getImage_id();
        postBodyMediaAlbum.editBy = album.getEditBy();
        postBodyMediaAlbum.groups = album.getGroups();
        postBodyMediaAlbum.title = album.getTitle();
        postBodyMediaAlbum.summary = album.getSummary();

        try {
            GsonRequest<Object> mediaAlbumRequest = new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBodyMediaAlbum, resultUpdateMediaAlbum(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMediaAlbum() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Media Album updated!");
                if (listener.getClass() == ActMediaAlbumEditor.class) {
                    ((ActMediaAlbumEditor) listener).onUpdateMediaAlbumResult();
                }
                else if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onUpdateMediaAlbumResult();
                }
            }
        };
    }

    /**
     * PATCHes the same album URL as updateMediaAlbum(), but the body holds only image_id.
     */
    public void updateMediaAlbumCover(String module_id, String page_id, String album_id, String image_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        PostBodyImageId postBodyImageId = new PostBodyImageId();
        postBodyImageId.image_id = image_id;

        try {
            GsonRequest<Object> mediaAlbumRequest = new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBodyImageId, resultUpdateMediaAlbumCover(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Two screens can trigger the cover change: the album detail screen and the photo viewer.
     */
    private Response.Listener<Object> resultUpdateMediaAlbumCover() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Media Album Cover updated!");
                if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onUpdateMediaAlbumCoverResult();
                }
                else if (listener.getClass() == ActPhotoViewer.class) {
                    ((ActPhotoViewer) listener).onUpdateMediaAlbumCoverResult();
                }
            }
        };
    }

    public void deleteMediaAlbum(String module_id, String page_id, String album_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        try {
            GsonRequest<Void> mediaAlbumRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, resultDeleteMediaAlbum(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Only ActDetailMediaAlbum is told, with no data. Nothing cached is removed here.
     */
    private Response.Listener<Void> resultDeleteMediaAlbum() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Album deleted");
                // run on listener
                if (listener.getClass() == ActDetailMediaAlbum.class)
                    ((ActDetailMediaAlbum) listener).onAlbumDeletedResult();
            }
        };
    }


    /**
     * When feed_id is given, it is appended as the single query parameter feedId, exactly as
     * passed.
     */
    public void getMediaAlbumItems(String module_id, String page_id, final String album_id, String feed_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos";
        if(feed_id != null)
            url += "?feedId=" + feed_id;
        GsonRequest<MediaItem[]> mediaItemRequest = new GsonRequest<>(url, MediaItem[].class, headers, resultMediaAlbumItems(album_id), resultErrorListener(url));
        volleyRequestQueue.add(mediaItemRequest);
    }

    /**
     * Items are cached per album id before ActDetailMediaAlbum receives the same list.
     */
    private Response.Listener<MediaItem[]> resultMediaAlbumItems(final String album_id) {
        return new Response.Listener<MediaItem[]>() {
            @Override
            public void onResponse(MediaItem[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store mediaAlbumItems
                DataController.getInstance().setMediaAlbumItems(album_id, Arrays.asList(result));
                // run on listener
                if(listener.getClass() == ActDetailMediaAlbum.class)
                    ((ActDetailMediaAlbum)listener).onMediaAlbumItemsResult(Arrays.asList(result));
            }
        };
    }


    public void getPages() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pages/";
        GsonRequest<Page[]> pagesRequest = new GsonRequest<>(url, Page[].class, headers, resultPages(), resultErrorListener(url));
        volleyRequestQueue.add(pagesRequest);
    }

    /**
     * Loads all pages of the community into DataController. The splash screen is only told that
     * they are ready.
     */
    private Response.Listener<Page[]> resultPages() {
        return new Response.Listener<Page[]>() {
            @Override
            public void onResponse(Page[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store pages
                DataController.getInstance().setPages(Arrays.asList(result));

                if(listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen)listener).onPagesResult();
            }
        };
    }


    public void getPageFeeds(String module_id, String page_id, String type) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/feeds";
        // The type filter goes through UtilServer.addUrlQueryParam.
        url = UtilServer.addUrlQueryParam(url, "type", type);
        GsonRequest<Feed[]> feedsRequest = new GsonRequest<>(url, Feed[].class, headers, resultPageFeeds(page_id), resultErrorListener(url));
        volleyRequestQueue.add(feedsRequest);

    }

    /**
     * Feeds are stored under the page id, then passed to either the social media fragment or the
     * media albums fragment.
     */
    private Response.Listener<Feed[]> resultPageFeeds(final String page_id) {
        return new Response.Listener<Feed[]>() {
            @Override
            public void onResponse(Feed[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store feeds
                DataController.getInstance().addStoredPageFeeds(page_id, Arrays.asList(result));
                // run on listener
                if (listener.getClass() == FragmentSocialMedia.class) {
                    ((FragmentSocialMedia) listener).onFeedsResult(Arrays.asList(result));
                }
                else if (listener.getClass() == FragmentMediaAlbums.class) {
                    ((FragmentMediaAlbums) listener).onFeedsResult(Arrays.asList(result));
                }

            }
        };
    }


    /**
     * Requests one module's events between the two dates, sorted by beginDate. Unlike
     * getPrimaryModuleContent(), it sets no limit.
     */
    public void getEvents(String module_id, Date fromDate, Date untilDate) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/events/";

        url = UtilServer.addUrlParamFromUntil(url, fromDate, untilDate);
        url = UtilServer.addUrlSortParams(url, "beginDate");

        GsonRequest<Event[]> eventRequest = new GsonRequest<>(url, Event[].class, headers, resultEvent(), resultErrorListener(url));
        volleyRequestQueue.add(eventRequest);
    }

    /**
     * setEvents stores the general events list. The week and month fragments receive the same list
     * that was stored.
     */
    private Response.Listener<Event[]> resultEvent() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store events
                DataController.getInstance().setEvents(Arrays.asList(result));
                // run on listener
                if (listener.getClass() == FragmentEventsWeek.class)
                    ((FragmentEventsWeek) listener).onEventsResult(Arrays.asList(result));
                else if (listener.getClass() == FragmentEventsMonth.class)
                    ((FragmentEventsMonth) listener).onEventsResult(Arrays.asList(result));
            }
        };
    }

    /**
     * Also used by getPrimaryModuleContent() for the first page of each NEWS module.
     */
    public void getPageItemsNews(String module_id, final String page_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/news/";
        GsonRequest<News[]> newsRequest = new GsonRequest<>(url, News[].class, headers, resultPageItemsNews(page_id), resultErrorListener(url));
        volleyRequestQueue.add(newsRequest);
    }

    /**
     * News goes through addStoredPage keyed by page id. getSurveys() and getPageItemsSocial()
     * write to the same store. The splash screen gets only a signal, while FragmentNews gets the
     * list.
     */
    private Response.Listener<News[]> resultPageItemsNews(final String page_id) {
        return new Response.Listener<News[]>() {
            @Override
            public void onResponse(News[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store news
                DataController.getInstance().addStoredPage(page_id, Arrays.asList(result));
                // run on listener
                if(listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen)listener).onModuleNewsResult();
                else if(listener.getClass() == FragmentNews.class)
                    ((FragmentNews)listener).onNewsResult(Arrays.asList(result));
            }
        };
    }

    public void getNewsItem(String module_id, final String page_id, final String news_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/news/" + news_id;
        GsonRequest<News> newsItemRequest = new GsonRequest<>(url, News.class, headers, resultGetNewsItem(page_id), resultErrorListener(url));
        volleyRequestQueue.add(newsItemRequest);
    }

    /**
     * The item is stored under its page id, and ActDetailNews gets a no-argument call, so it must
     * read the item from DataController.
     */
    private Response.Listener<News> resultGetNewsItem(final String page_id) {
        return new Response.Listener<News>() {
            @Override
            public void onResponse(News result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");
                // store news item
                DataController.getInstance().setPageNewsItem(page_id, result);
                // run on listener
                if(listener.getClass() == ActDetailNews.class)
                    ((ActDetailNews)listener).onNewsItemResult();
            }
        };
    }


    public void getDocuments(String module_id, final String page_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/";
        GsonRequest<Document[]> documentsRequest = new GsonRequest<>(url, Document[].class, headers, resultDocuments(page_id), resultErrorListener(url));
        volleyRequestQueue.add(documentsRequest);
    }

    /**
     * Documents are stored per page. The splash screen is signalled, and FragmentDocuments
     * receives the list.
     */
    private Response.Listener<Document[]> resultDocuments(final String page_id) {
        return new Response.Listener<Document[]>() {
            @Override
            public void onResponse(Document[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store documents
                DataController.getInstance().setPageDocuments(page_id, Arrays.asList(result));

                if(listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen)listener).onDocumentsResult();
                else if(listener.getClass() == FragmentDocuments.class)
                    ((FragmentDocuments)listener).onDocumentsResult(Arrays.asList(result));


            }
        };
    }

    public void getDocument(String module_id, final String page_id, final String document_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/" + document_id;
        GsonRequest<Document> documentRequest = new GsonRequest<>(url, Document.class, headers, resultGetDocument(page_id), resultErrorListener(url));
        volleyRequestQueue.add(documentRequest);
    }

    /**
     * Stored under the page id; ActDetailDocument then reads the document from DataController.
     */
    private Response.Listener<Document> resultGetDocument(final String page_id) {
        return new Response.Listener<Document>() {
            @Override
            public void onResponse(Document result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");

                // store document
                DataController.getInstance().setPageDocument(page_id, result);

                if(listener.getClass() == ActDetailDocument.class)
                    ((ActDetailDocument)listener).onDocumentResult();

            }
        };
    }

    /**
     * The module, page and document ids only build the URL. The resulting File goes straight to
     * ActDetailDocument without caching.
     */
    public void getFile(String module_id, String page_id, String document_id, final String file_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/" + document_id + "/files/" + file_id;
        GsonRequest<File> fileRequest = new GsonRequest<>(url, File.class, headers, resultGetFile(), resultErrorListener(url));
        volleyRequestQueue.add(fileRequest);
    }



    private Response.Listener<File> resultGetFile() {
        return new Response.Listener<File>() {
            @Override
            public void onResponse(File result) {

                Log.d(TAG, result.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailDocument.class) {
                    ((ActDetailDocument)listener).onGetFileResult(result);
                }
            }
        };
    }

    public void getSurveys(String module_id, final String page_id) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/";
        GsonRequest<Survey[]> getRequest = new GsonRequest<>(requestUrl,
                Survey[].class, headers, resultSurveys(page_id), resultErrorListener(requestUrl));
        volleyRequestQueue.add(getRequest);
    }

    /**
     * Surveys share the page-keyed addStoredPage store with news and social items.
     */
    private Response.Listener<Survey[]> resultSurveys(final String page_id) {
        return new Response.Listener<Survey[]>() {
            @Override
            public void onResponse(Survey[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                DataController.getInstance().addStoredPage(page_id, Arrays.asList(results));

                if (listener.getClass() == FragmentSurveys.class) {

                    ((FragmentSurveys)listener).onSurveysResult(Arrays.asList(results));
                }
            }
        };
    }

    public void getSurveyAnswers(String module_id, String page_id, String survey_id) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/" + survey_id + "/answers/";
        GsonRequest<SurveyAnswer[]> getRequest = new GsonRequest<>(requestUrl,
                SurveyAnswer[].class, headers, resultSurveyAnswers(), resultErrorListener(requestUrl));
        volleyRequestQueue.add(getRequest);
    }

    /**
     * Answers are not cached; only ActDetailSurvey receives them.
     */
    private Response.Listener<SurveyAnswer[]> resultSurveyAnswers() {
        return new Response.Listener<SurveyAnswer[]>() {
            @Override
            public void onResponse(SurveyAnswer[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);

                if (listener.getClass() == ActDetailSurvey.class) {

                    ((ActDetailSurvey)listener).onSurveyAnswersResult(Arrays.asList(results));
                }
            }
        };
    }

    /**
     * register true registers a vote for the answer and false withdraws it, both through the same
     * POST. membership_id names the voter.
     */
    public void registerSurveyVote(final String module_id, final String page_id, final String survey_id, final String answer_id, final String membership_id, final boolean register) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/" + survey_id + "/answers/" + answer_id + "/vote";

        PostBody body = new PostBody();
        body.membership_id = membership_id;
        body.register = register;

        try {
            GsonRequest<Object> postRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Object.class,
                    headers, body, resultRegisterSurveyVote(register), resultErrorListener(requestUrl));
            volleyRequestQueue.add(postRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * The register flag is captured and handed back, so ActDetailSurvey knows which of the two
     * actions completed.
     */
    private Response.Listener<Object> resultRegisterSurveyVote(final boolean register) {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object results) {

                Log.i(TAG, "Survey vote (un)registration done");

                if (listener.getClass() == ActDetailSurvey.class){
                    ((ActDetailSurvey)listener).surveyAnswerRegisterSuccess(register);
                }
            }
        };
    }

    public void getPageItemsSocial(String module_id, final String page_id) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/social_media/";
        GsonRequest<Social[]> getRequest = new GsonRequest<>(requestUrl,
                Social[].class, headers, resultPageItemsSocial(page_id), resultErrorListener(requestUrl));
        volleyRequestQueue.add(getRequest);
    }

    /**
     * Social items go into the page-keyed store. FragmentOverview also receives the page id, since
     * it may show several pages, while FragmentSocialMedia gets only the list.
     */
    private Response.Listener<Social[]> resultPageItemsSocial(final String page_id) {
        return new Response.Listener<Social[]>() {
            @Override
            public void onResponse(Social[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                DataController.getInstance().addStoredPage(page_id, Arrays.asList(results));

                if (listener.getClass() == FragmentOverview.class) {

                    ((FragmentOverview)listener).onSocialItemsResult(page_id, Arrays.asList(results));

                } else if (listener.getClass() == FragmentSocialMedia.class) {

                    ((FragmentSocialMedia)listener).onSocialItemsResult(Arrays.asList(results));
                }
            }
        };
    }

    public void getExtraFields() {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/extrafields/";
        GsonRequest<ExtraField[]> getRequest = new GsonRequest<>(requestUrl,
                ExtraField[].class, headers, resultExtraFields(), resultErrorListener(requestUrl));
        volleyRequestQueue.add(getRequest);
    }

    /**
     * Extra fields replace DataController's list, and the splash screen is signalled.
     */
    private Response.Listener<ExtraField[]> resultExtraFields() {
        return new Response.Listener<ExtraField[]>() {
            @Override
            public void onResponse(ExtraField[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                DataController.getInstance().setExtraFields(Arrays.asList(results));

                if (listener.getClass() == ActSplashscreen.class) {

                    ((ActSplashscreen) listener).onExtraFieldsResult();
                }
            }
        };
    }

    public void getAdvertisements() {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/advertisements/";
        GsonRequest<Advertisement[]> getRequest = new GsonRequest<>(requestUrl,
                Advertisement[].class, headers, resultAdvertisements(), resultErrorListener(requestUrl));
        volleyRequestQueue.add(getRequest);
    }

    /**
     * Advertisements replace DataController's list, and the splash screen is signalled.
     */
    private Response.Listener<Advertisement[]> resultAdvertisements() {
        return new Response.Listener<Advertisement[]>() {
            @Override
            public void onResponse(Advertisement[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                DataController.getInstance().setAdvertisements(Arrays.asList(results));

                if (listener.getClass() == ActSplashscreen.class) {

                    ((ActSplashscreen) listener).onAdvertisementsResult();
                }
            }
        };
    }

    /**
     * Posts the user's membership external reference. The result is cached in DataController, then
     * passed on without data to the splash screen or with data to ActDetailTeam.
     */
    public void getAllUnitedUserData() {

        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/allunited_user_data/";

        PostBodyAllUnited body = new PostBodyAllUnited();
        body.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            GsonRequest<AllUnitedUserData> postRequest = new GsonRequest<>(Request.Method.POST, requestUrl, AllUnitedUserData.class,
                    headers, body, resultAllUnitedUserData(), resultErrorListener(requestUrl));
            volleyRequestQueue.add(postRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<AllUnitedUserData> resultAllUnitedUserData() {
        return new Response.Listener<AllUnitedUserData>() {
            @Override
            public void onResponse(AllUnitedUserData result) {

                Log.i(TAG, "AllUnitedUserData fetched");
                DataController.getInstance().setAllunitedUserData(result);

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen)listener).onAllunitedUserDataResult();
                }else if (listener.getClass() == ActDetailTeam.class) {
                    ((ActDetailTeam)listener).onAllunitedUserDataResult(result);
                }
            }
        };
    }

    /**
     * The group must have external references, because the activity, category and team codes for
     * the body are read from them. The result is cached under the group's id.
     */
    public void getAllUnitedTeam(final Group group) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/allunited_team/";

        PostBodyAllUnited body = new PostBodyAllUnited();
        body.activitycode = group.getExternalReferences().getActivitycode();
        body.activitycatcode = group.getExternalReferences().getActivitycatcode();
        body.teamcode = group.getExternalReferences().getTeamcode();

        try {
            GsonRequest<AllUnitedTeam> postRequest = new GsonRequest<>(Request.Method.POST, requestUrl, AllUnitedTeam.class,
                    headers, body, resultAllUnitedTeam(group.get_id()), resultErrorListener(requestUrl));
            volleyRequestQueue.add(postRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * The group id is captured so the team can be cached under it and passed to FragmentOverview,
     * which may show several teams.
     */
    private Response.Listener<AllUnitedTeam> resultAllUnitedTeam(final String group_id) {
        return new Response.Listener<AllUnitedTeam>() {
            @Override
            public void onResponse(AllUnitedTeam result) {

                Log.i(TAG, "AllUnitedTeam fetched");
                DataController.getInstance().addAllUnitedTeam(group_id, result);

                if (listener.getClass() == ActDetailTeam.class) {

                    ((ActDetailTeam)listener).getAllunitedTeamResult(result);

                }else if (listener.getClass() == FragmentOverview.class) {

                    ((FragmentOverview)listener).onAllunitedTeamResult(group_id, result);
                }
            }
        };
    }

    /**
     * Combines the user's external reference with the group's three codes. register is sent as
     * given, and the same group preconditions as in getAllUnitedTeam() apply.
     */
    public void setAllUnitedFavorite(final Group group, final boolean register) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/allunited_favorite/";

        PostBodyAllUnited body = new PostBodyAllUnited();
        body.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        body.register = register;
        body.activitycode = group.getExternalReferences().getActivitycode();
        body.activitycatcode = group.getExternalReferences().getActivitycatcode();
        body.teamcode = group.getExternalReferences().getTeamcode();

        try {
            GsonRequest<Void> postRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Void.class,
                    headers, body, resultAllUnitedFavorite(), resultErrorListener(requestUrl));
            volleyRequestQueue.add(postRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultAllUnitedFavorite() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void o) {

                Log.i(TAG, "AllUnitedFavorite done");

                if (listener.getClass() == ActDetailTeam.class) {

                    ((ActDetailTeam) listener).onAllunitedFavoriteResult();
                }
            }
        };
    }

    public void getLadderLeagueStanding(String id) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + id;
        // The externalReference parameter is appended only when the user's membership has one, so
        // the standing is still requested without it.
        if (DataController.getInstance().getUserMembershipExternalReference() != null) {
            requestUrl += "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        }
        GsonRequest<LadderLeagueStanding> getRequest = new GsonRequest<>(requestUrl,
                LadderLeagueStanding.class, headers, resultLadderLeagueStanding(), resultErrorListener(requestUrl));
        volleyRequestQueue.add(getRequest);
    }

    private Response.Listener<LadderLeagueStanding> resultLadderLeagueStanding() {
        return new Response.Listener<LadderLeagueStanding>() {
            @Override
            public void onResponse(LadderLeagueStanding result) {

                Log.d(TAG, result.getClass().getSimpleName() + " fetched");
                DataController.getInstance().addLadderLeagueStanding(result);

                if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {

                    ((FragmentTennisLadderLeagueStandings)listener).getLadderLeagueStandingResult(result);
                }
                // This is a separate if, not an else-if, but since a listener has exactly one
                // class, at most one of the two callbacks runs.
                if (listener.getClass() == ActTennisLadderLeagueMatches.class) {

                    ((ActTennisLadderLeagueMatches)listener).onLadderLeagueStandingResult(result);
                }
            }
        };
    }

    /**
     * Both players are named only by external reference. The current user's reference is not added
     * unless the caller passes it as one of the two.
     */
    public void registerLadderLeagueChallenge(String id, String challenger, String challenged) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + id + "/challenge";

        PostBodyAllUnited body = new PostBodyAllUnited();
        body.externalReferenceChallenger = challenger;
        body.externalReferenceChallenged = challenged;

        try {
            GsonRequest<Object> postRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Object.class,
                    headers, body, resultRegisterLadderLeagueChallenge(), resultErrorListener(requestUrl));
            volleyRequestQueue.add(postRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterLadderLeagueChallenge() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object results) {

                Log.i(TAG, "Ladder League challenge done");

                if (listener.getClass() == FragmentTennisLadderLeagueStandings.class){
                    ((FragmentTennisLadderLeagueStandings)listener).onChallengeSuccess();
                }
            }
        };
    }

    /**
     * Sends the match id and both scores as strings, together with the current user's external
     * reference.
     */
    public void registerLadderLeagueScore(String id, String matchId, String challenger, String challenged) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + id + "/score";

        PostBodyAllUnited body = new PostBodyAllUnited();
        body.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        body.matchId = matchId;
        body.scoreChallenger = challenger;
        body.scoreChallenged = challenged;

        try {
            GsonRequest<Object> postRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Object.class,
                    headers, body, resultRegisterLadderLeagueScore(), resultErrorListener(requestUrl));
            volleyRequestQueue.add(postRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterLadderLeagueScore() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object results) {

                Log.i(TAG, "Ladder League score done");

                if (listener.getClass() == FragmentTennisLadderLeagueStandings.class){
                    ((FragmentTennisLadderLeagueStandings)listener).onScoreSuccess();
                }
            }
        };
    }

    /**
     * Searches players by number or by name through a POST body. Either argument may be null.
     */
    public void getKnltbPlayers(final String tennisBondsnummer, String playerName) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/knltb_players";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = tennisBondsnummer;
        body.playerName = playerName;

        try {
            GsonRequest<KnltbPlayer[]> getRequest = new GsonRequest<>(Request.Method.POST, requestUrl,
                    KnltbPlayer[].class, headers, body, getKnltbPlayersResult(tennisBondsnummer), resultErrorListener(requestUrl));
            volleyRequestQueue.add(getRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbPlayer[]> getKnltbPlayersResult(final String tennisBondsnummer) {
        return new Response.Listener<KnltbPlayer[]>() {
            @Override
            public void onResponse(KnltbPlayer[] result) {

                Log.d(TAG, "Knltb Players result");
                // Only lookups by number are cached, keyed by that number. A search by name alone
                // has no key, so its results are passed on without being stored.
                if (tennisBondsnummer != null) {
                    DataController.getInstance().setKnltbPlayers(tennisBondsnummer, Arrays.asList(result));
                }

                if (listener.getClass() == FragmentKnltb.class) {

                    ((FragmentKnltb) listener).onKnltbPlayersResult(Arrays.asList(result));

                } else if (listener.getClass() == ActKnltbSearch.class) {

                    ((ActKnltbSearch) listener).onKnltbPlayersResult(Arrays.asList(result));
                }
            }
        };
    }

    public void getKnltbPlayerTeams(final String tennisBondsnummer) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_teams";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = tennisBondsnummer;

        try {
            GsonRequest<KnltbTeam[]> getRequest = new GsonRequest<>(Request.Method.POST, requestUrl,
                    KnltbTeam[].class, headers, body, getKnltbPlayerTeamsResult(tennisBondsnummer), resultErrorListener(requestUrl));
            volleyRequestQueue.add(getRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Teams are cached per player number, and only FragmentKnltbPlayerOverview is notified.
     */
    private Response.Listener<KnltbTeam[]> getKnltbPlayerTeamsResult(final String tennisBondsnummer) {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] result) {

                Log.d(TAG, "Knltb Player Teams result");
                DataController.getInstance().setKnltbTeams(tennisBondsnummer, Arrays.asList(result));

                if (listener.getClass() == FragmentKnltbPlayerOverview.class) {

                    ((FragmentKnltbPlayerOverview) listener).onKnltbPlayerTeamsResult(Arrays.asList(result));
                }
            }
        };
    }

    public void getKnltbPlayerTournaments(final String tennisBondsnummer) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournaments";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = tennisBondsnummer;

        try {
            GsonRequest<KnltbTournament[]> getRequest = new GsonRequest<>(Request.Method.POST, requestUrl,
                    KnltbTournament[].class, headers, body, getKnltbPlayerTournamentsResult(tennisBondsnummer), resultErrorListener(requestUrl));
            volleyRequestQueue.add(getRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Tournaments are cached per player number for the same overview fragment.
     */
    private Response.Listener<KnltbTournament[]> getKnltbPlayerTournamentsResult(final String tennisBondsnummer) {
        return new Response.Listener<KnltbTournament[]>() {
            @Override
            public void onResponse(KnltbTournament[] result) {

                Log.d(TAG, "Knltb Player Tournament result");
                DataController.getInstance().setKnltbTournaments(tennisBondsnummer, Arrays.asList(result));

                if (listener.getClass() == FragmentKnltbPlayerOverview.class) {

                    ((FragmentKnltbPlayerOverview) listener).onKnltbPlayerTournamentsResult(Arrays.asList(result));
                }
            }
        };
    }


    public void getKnltbPlayerTournamentMatches(final String bond, final String tournament_id){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_player_tournament_matches";

        //Set body params:
        PostBodyKnltb pb = new PostBodyKnltb();
        pb.tennisBondsnummer = bond;
        pb.tournamentId = tournament_id;

        try {
            GsonRequest gsonRequest = new GsonRequest<KnltbTournamentMatch[]>(
                    Request.Method.POST,
                    url,
                    KnltbTournamentMatch[].class,
                    headers,
                    pb,
                    getKnltbPlayerTournamentMatchesResult(tournament_id),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Matches are cached per tournament id; the player number is used only in the request body.
     */
    private Response.Listener<KnltbTournamentMatch[]> getKnltbPlayerTournamentMatchesResult(final String tournament_id){
        return new Response.Listener<KnltbTournamentMatch[]>() {
            @Override
            public void onResponse(KnltbTournamentMatch[] response) {
                Log.d(TAG, "Knltb Player Tournament match result");

                DataController.getInstance().setKnltbTournamentMatches(tournament_id, Arrays.asList(response));
                if(listener.getClass() == ActKnltbTournament.class){
                    ((ActKnltbTournament)listener).onKnltbPlayerTournamentMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    /**
     * Fetches one team by team_id or a club's teams by club_number. A null argument leaves that
     * body field unset.
     */
    public void getKnltbTeams(final String team_id, final String club_number){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_teams";

        //Set body params:
        PostBodyKnltb pb = new PostBodyKnltb();
        if(team_id != null) pb.teamId = team_id;
        if(club_number != null) pb.clubNumber = club_number;

        try {
            GsonRequest gsonRequest = new GsonRequest<KnltbTeam[]>(
                    Request.Method.POST,
                    url,
                    KnltbTeam[].class,
                    headers,
                    pb,
                    getKnltbTeamsResult(team_id, club_number),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeam[]> getKnltbTeamsResult(final String team_id, final String club_number){
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] response) {
                Log.d(TAG, "Knltb Teams result");
                // Cache choice: a lookup by team_id that returns exactly one team caches that
                // team. Otherwise, if club_number was given, the whole list is cached under it.
                // For example, team_id with two results plus club_number 123 stores both under
                // club 123, while team_id alone with zero results caches nothing.
                if(team_id != null && response.length == 1) {
                    DataController.getInstance().setKnltbTeam(team_id, response[0]);
                } else if(club_number != null) {
                    DataController.getInstance().setKnltbClubTeams(club_number, Arrays.asList(response));
                }

                if (listener.getClass() == ActKnltbTeam.class) {
                    ((ActKnltbTeam) listener).onKnltbTeamsResult(Arrays.asList(response));
                } else if (listener.getClass() == ActKnltbClub.class){
                    ((ActKnltbClub) listener).onKnltbTeamsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamStandings(final String department_id){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_team_standings";

        //Set body params:
        PostBodyKnltb pb = new PostBodyKnltb();
        pb.departmentId = department_id;

        try {
            GsonRequest gsonRequest = new GsonRequest<KnltbTeamStanding[]>(
                    GsonRequest.Method.POST,
                    url,
                    KnltbTeamStanding[].class,
                    headers,
                    pb,
                    getKnltbTeamStandingsResult(department_id),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Standings are cached per department id before ActKnltbTeam receives them.
     */
    private Response.Listener<KnltbTeamStanding[]> getKnltbTeamStandingsResult(final String department_id){
        return new Response.Listener<KnltbTeamStanding[]>() {
            @Override
            public void onResponse(KnltbTeamStanding[] response) {
                Log.d(TAG, "Knltb Team standings result");
                DataController.getInstance().setKnltbTeamStandings(department_id, Arrays.asList(response));
                if (listener.getClass() == ActKnltbTeam.class) {
                    ((ActKnltbTeam) listener).onKnltbTeamStandingsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamMatches(final String team_id){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_team_matches";

        //Set body params:
        PostBodyKnltb pb = new PostBodyKnltb();
        pb.teamId = team_id;

        try {
            GsonRequest gsonRequest = new GsonRequest<KnltbTeamMatch[]>(
                    GsonRequest.Method.POST,
                    url,
                    KnltbTeamMatch[].class,
                    headers,
                    pb,
                    getKnltbTeamMatchesResult(team_id),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Stored as the team's played matches, separate from the program that getKnltbTeamProgram()
     * stores.
     */
    private Response.Listener<KnltbTeamMatch[]> getKnltbTeamMatchesResult(final String team_id){
        return new Response.Listener<KnltbTeamMatch[]>() {
            @Override
            public void onResponse(KnltbTeamMatch[] response) {
                Log.d(TAG, "Knltb Team matches result");
                DataController.getInstance().setKnltbTeamMatchesPlayed(team_id, Arrays.asList(response));
                if (listener.getClass() == ActKnltbTeam.class) {
                    ((ActKnltbTeam) listener).onKnltbTeamMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamProgram(final String team_id){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_team_program";

        //Set body params:
        PostBodyKnltb pb = new PostBodyKnltb();
        pb.teamId = team_id;

        try {
            GsonRequest gsonRequest = new GsonRequest<KnltbTeamProgram[]>(
                    GsonRequest.Method.POST,
                    url,
                    KnltbTeamProgram[].class,
                    headers,
                    pb,
                    getKnltbTeamProgramResult(team_id),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Stored as the team's programme of matches under the same team id.
     */
    private Response.Listener<KnltbTeamProgram[]> getKnltbTeamProgramResult(final String team_id){
        return new Response.Listener<KnltbTeamProgram[]>() {
            @Override
            public void onResponse(KnltbTeamProgram[] response) {
                Log.d(TAG, "Knltb Team program result");
                DataController.getInstance().setKnltbTeamMatchesProgram(team_id, Arrays.asList(response));
                if(listener.getClass() == ActKnltbTeam.class){
                    ((ActKnltbTeam)listener).onKnltbTeamProgramResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbClubs(final String club_number, final String club_name){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_clubs";

        PostBodyKnltb pb = new PostBodyKnltb();
        // club_number takes priority when both are given. club_name is sent only when the number
        // is null.
        if(club_number != null) {pb.clubNumber = club_number;}
        else{pb.clubName = club_name;}

        try {
            GsonRequest gsonRequest = new GsonRequest<KnltbClub[]>(
                    Request.Method.POST,
                    url,
                    KnltbClub[].class,
                    headers,
                    pb,
                    getKnltbClubsResult(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * The club list is stored without a key, then passed to the search screen or the club screen.
     */
    private Response.Listener<KnltbClub[]> getKnltbClubsResult(){
        return new Response.Listener<KnltbClub[]>() {
            @Override
            public void onResponse(KnltbClub[] response) {
                Log.d(TAG, "Knltb Clubs result");

                DataController.getInstance().setKnltbClubs(Arrays.asList(response));
                if(listener.getClass() == ActKnltbSearch.class){
                    ((ActKnltbSearch)listener).onKnltbClubsResult(Arrays.asList(response));
                } else if(listener.getClass() == ActKnltbClub.class){
                    ((ActKnltbClub)listener).onKnltbClubsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamMatchResults(final String team_id, final String match_id){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_team_match_results";

        PostBodyKnltb pb = new PostBodyKnltb();
        pb.teamId = team_id;
        pb.matchId = match_id;

        try {
            GsonRequest gsonRequest = new GsonRequest<KnltbTeamMatchResult[]>(
                    Request.Method.POST,
                    url,
                    KnltbTeamMatchResult[].class,
                    headers,
                    pb,
                    getKnltbTeamMatchResultsResult(match_id),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Results are stored by match id; team_id only goes into the request body.
     */
    private Response.Listener<KnltbTeamMatchResult[]> getKnltbTeamMatchResultsResult(final String match_id){
        return new Response.Listener<KnltbTeamMatchResult[]>() {
            @Override
            public void onResponse(KnltbTeamMatchResult[] response) {
                Log.d(TAG, "Knltb Team match results result");

                DataController.getInstance().setKnltbTeamMatchResults(match_id, Arrays.asList(response));
                if(listener.getClass() == ActKnltbTeamMatch.class){
                    ((ActKnltbTeamMatch)listener).onKnltbTeamMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    /**
     * Lists the reservations the current user has, identified by external reference. The result is
     * not cached.
     */
    public void getUserTennisReservations(){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservations_registered";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtReservation[]>(
                    Request.Method.POST,
                    url,
                    TennisCourtReservation[].class,
                    headers,
                    pb,
                    resultUserTennisReservations(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisCourtReservation[]> resultUserTennisReservations(){
        return new Response.Listener<TennisCourtReservation[]>() {
            @Override
            public void onResponse(TennisCourtReservation[] response) {
                Log.d(TAG, response.getClass().getSimpleName() + " fetched: " + response.length);

                if(listener.getClass() == FragmentTennisCourtReservations.class){
                    ((FragmentTennisCourtReservations)listener).onUserTennisReservationsResult(Arrays.asList(response));
                }
            }
        };
    }

    /**
     * Returns courts with their slots for the current user. Only ActTennisCourts receives the
     * list, which is not cached.
     */
    public void getTennisCourts(){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_courts";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtSlots[]>(
                    Request.Method.POST,
                    url,
                    TennisCourtSlots[].class,
                    headers,
                    pb,
                    resultTennisCourts(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisCourtSlots[]> resultTennisCourts(){
        return new Response.Listener<TennisCourtSlots[]>() {
            @Override
            public void onResponse(TennisCourtSlots[] response) {
                Log.d(TAG, "TennisCourtSlots fetched: " + response.length);

                if(listener.getClass() == ActTennisCourts.class){
                    ((ActTennisCourts)listener).onTennisCourtsResult(Arrays.asList(response));
                }
            }
        };
    }

    /**
     * Fetches one reservation by id for the current user. The result is not cached.
     */
    public void getTennisCourtReservation(final String reservation_id){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_view";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        pb.reservationid = reservation_id;

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtReservation>(
                    Request.Method.POST,
                    url,
                    TennisCourtReservation.class,
                    headers,
                    pb,
                    resultGetTennisCourtReservation(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisCourtReservation> resultGetTennisCourtReservation(){
        return new Response.Listener<TennisCourtReservation>() {
            @Override
            public void onResponse(TennisCourtReservation response) {
                Log.d(TAG, "TennisCourtReservation fetched");

                if(listener.getClass() == ActTennisCourtReservation.class){
                    ((ActTennisCourtReservation)listener).onTennisCourtReservationResult(response);
                }
            }
        };
    }

    /**
     * Every reservation change posts to tennis_reservation_edit and differs only by action_type
     * and the extra fields. Here slot_reserve is sent with the slot id in reservationid, and
     * md5slotkey is passed through unchanged.
     */
    public void createTennisCourtReservation(final String slot_id, final String md5slotkey){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        pb.reservationid = slot_id;
        pb.action_type = "slot_reserve";
        pb.md5slotkey = md5slotkey;

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtReservation>(
                    Request.Method.POST,
                    url,
                    TennisCourtReservation.class,
                    headers,
                    pb,
                    resultCreateTennisCourtReservation(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * The new reservation goes back to ActTennisCourts, the screen that lists the slots.
     */
    private Response.Listener<TennisCourtReservation> resultCreateTennisCourtReservation(){
        return new Response.Listener<TennisCourtReservation>() {
            @Override
            public void onResponse(TennisCourtReservation response) {
                Log.d(TAG, "TennisCourtReservation fetched");

                if(listener.getClass() == ActTennisCourts.class){
                    ((ActTennisCourts)listener).onCreateTennisCourtReservationResult(response);
                }
            }
        };
    }

    /**
     * Uses action_type res_present for the current user's reservation.
     */
    public void confirmTennisCourtReservation(final String reservationid){
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        pb.reservationid = reservationid;
        pb.action_type = "res_present";

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtReservation>(
                    Request.Method.POST,
                    url,
                    TennisCourtReservation.class,
                    headers,
                    pb,
                    resultConfirmTennisCourtReservation(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisCourtReservation> resultConfirmTennisCourtReservation(){
        return new Response.Listener<TennisCourtReservation>(){
            @Override
            public void onResponse(TennisCourtReservation response) {
                Log.d(TAG, "TennisCourtReservation confirmed");

                if(listener.getClass() == ActTennisCourtReservation.class){
                    ((ActTennisCourtReservation)listener).onConfirmTennisCourtReservationResult();
                }
            }
        };
    }

    /**
     * Uses action_type res_drop with the current user's external reference.
     */
    public void removeTennisCourtReservation(final String reservationid){
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        pb.reservationid = reservationid;
        pb.action_type = "res_drop";

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtReservation>(
                    Request.Method.POST,
                    url,
                    TennisCourtReservation.class,
                    headers,
                    pb,
                    resultRemoveTennisCourtReservation(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisCourtReservation> resultRemoveTennisCourtReservation(){
        return new Response.Listener<TennisCourtReservation>(){
            @Override
            public void onResponse(TennisCourtReservation response) {
                Log.d(TAG, "TennisCourtReservation canceled");
                if(listener.getClass() == ActTennisCourtReservation.class){
                    ((ActTennisCourtReservation)listener).onRemoveTennisCourtReservationResult();
                }
            }
        };
    }

    /**
     * Uses action_type res_update, with contact_edit sent as given next to the current user's
     * external reference.
     */
    public void addMembershipToTennisCourtReservation(final String reservationid, final String contact_edit){
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        pb.reservationid = reservationid;
        pb.action_type = "res_update";
        pb.contact_edit = contact_edit;

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtReservation>(
                    Request.Method.POST,
                    url,
                    TennisCourtReservation.class,
                    headers,
                    pb,
                    resultAddMembershipToTennisCourtReservation(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisCourtReservation> resultAddMembershipToTennisCourtReservation(){
        return new Response.Listener<TennisCourtReservation>(){
            @Override
            public void onResponse(TennisCourtReservation response) {
                Log.d(TAG, "TennisCourtReservation fetched");
                if(listener.getClass() == ActTennisCourtReservation.class){
                    ((ActTennisCourtReservation)listener).onAddMembershipToTennisCourtReservationResult();
                }
            }
        };
    }

    /**
     * Same res_drop action as removeTennisCourtReservation(). The only difference in the body is
     * that the external reference is the given member's rather than the current user's.
     */
    public void removeMembershipFromTennisCourtReservation(final String reservationid, final String external_reference){
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = external_reference;
        pb.reservationid = reservationid;
        pb.action_type = "res_drop";

        try {
            GsonRequest gsonRequest = new GsonRequest<TennisCourtReservation>(
                    Request.Method.POST,
                    url,
                    TennisCourtReservation.class,
                    headers,
                    pb,
                    resultRemoveMembershipFromTennisCourtReservation(external_reference),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * The member's reference is handed back so the screen knows which entry the answer belongs to.
     */
    private Response.Listener<TennisCourtReservation> resultRemoveMembershipFromTennisCourtReservation(final String externalReference){
        return new Response.Listener<TennisCourtReservation>(){
            @Override
            public void onResponse(TennisCourtReservation response) {
                Log.d(TAG, "TennisCourtReservation fetched");
                if(listener.getClass() == ActTennisCourtReservation.class){
                    ((ActTennisCourtReservation)listener).onRemoveMembershipFromTennisCourtReservationResult(externalReference);
                }
            }
        };
    }


    public void getTennisSearchAvailability() {

        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability";

        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        // Request
        try {
            GsonRequest<TennisSearchAvailability> volleyRequest = new GsonRequest<>(Request.Method.POST, url, TennisSearchAvailability.class, headers, postBody, resultGetTennisSearchAvailability(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    /**
     * The availability is cached before either of the two tennis search screens receives it.
     */
    private Response.Listener<TennisSearchAvailability> resultGetTennisSearchAvailability() {
        return new Response.Listener<TennisSearchAvailability>() {
            @Override
            public void onResponse(TennisSearchAvailability tennisSearchAvailability) {
                Log.d(TAG, "TennisSearchAvailability fetched");
                DataController.getInstance().setTennisSearchAvailability(tennisSearchAvailability);

                if (listener.getClass() == ActTennisSearch.class)
                    ((ActTennisSearch) listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
                else if (listener.getClass() == ActTennisSearchSettings.class)
                    ((ActTennisSearchSettings) listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
            }
        };
    }

    /**
     * The availability object itself is the POST body, and the Void response only signals success.
     */
    public void setTennisSearchAvailabilityEdit(TennisSearchAvailability tennisSearchAvailability) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability_edit";

        // Request
        try {
            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, tennisSearchAvailability, resultGetTennisSearchAvailabilityEdit(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultGetTennisSearchAvailabilityEdit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(TAG, "TennisSearchAvailabilityEdit fetched");

                if (listener.getClass() == ActTennisSearchSettings.class)
                    ((ActTennisSearchSettings) listener).onTennisSearchAvailabilityEditResult();
            }
        };
    }

    /**
     * The search request object is posted as the body. The results go only to ActTennisSearch and
     * are not cached.
     */
    public void getTennisSearchPlayers(TennisSearchRequest tennisSearchRequest) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_search";

        // Request
        try {
            GsonRequest<TennisSearchResponse[]> volleyRequest = new GsonRequest<>(Request.Method.POST, url, TennisSearchResponse[].class, headers, tennisSearchRequest, resultGetTennisSearchPlayers(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<TennisSearchResponse[]> resultGetTennisSearchPlayers() {
        return new Response.Listener<TennisSearchResponse[]>() {
            @Override
            public void onResponse(TennisSearchResponse[] tennisSearchResponse) {
                Log.d(TAG, tennisSearchResponse.getClass().getSimpleName() + " fetched: " + tennisSearchResponse.length);

                if (listener.getClass() == ActTennisSearch.class)
                    ((ActTennisSearch) listener).onTennisSearchPlayersResult(Arrays.asList(tennisSearchResponse));
            }
        };
    }

    // Matches
    // ------------------------------------------------------------------------------------------ //

    public void getMatchesUpcoming() {

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_matches_upcoming";

        // Request
        GsonRequest<Match[]> volleyRequest = new GsonRequest<>(url, Match[].class, headers, resultGetMatchesUpcoming(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    /**
     * Upcoming and played matches both end in the same no-argument onMatchesResult(), so
     * FragmentMatches reads the lists from DataController.
     */
    private Response.Listener<Match[]> resultGetMatchesUpcoming() {
        return new Response.Listener<Match[]>() {
            @Override
            public void onResponse(Match[] matches) {
                Log.d(TAG, matches.getClass().getSimpleName() + " fetched: " + matches.length);
                DataController.getInstance().setMatchesUpcoming(Arrays.asList(matches));

                if (listener.getClass() == FragmentMatches.class)
                    ((FragmentMatches) listener).onMatchesResult();
            }
        };
    }

    public void getMatchesPlayed() {

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_matches_played";

        // Request
        GsonRequest<Match[]> volleyRequest = new GsonRequest<>(url, Match[].class, headers, resultGetMatchesPlayed(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<Match[]> resultGetMatchesPlayed() {
        return new Response.Listener<Match[]>() {
            @Override
            public void onResponse(Match[] matches) {
                Log.d(TAG, matches.getClass().getSimpleName() + " fetched: " + matches.length);
                DataController.getInstance().setMatchesPlayed(Arrays.asList(matches));

                if (listener.getClass() == FragmentMatches.class)
                    ((FragmentMatches) listener).onMatchesResult();
            }
        };
    }

    // Donations
    // ---------------------------------------------------------------------------------

    public void getDonations(final String module_id) {

        // module_id is not part of the URL; it only keys the cached donations in
        // resultDonations().
        String url = UtilServer.getHost() + "communities/" + community_id + "/donations/";

        // Request
        GsonRequest<Donation[]> volleyRequest = new GsonRequest<>(url, Donation[].class, headers, resultDonations(module_id), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    private Response.Listener<Donation[]> resultDonations(final String module_id) {
        return new Response.Listener<Donation[]>() {
            @Override
            public void onResponse(Donation[] donations) {
                Log.d(TAG, donations.getClass().getSimpleName() + " fetched: " + donations.length);
                DataController.getInstance().setDonations(module_id, Arrays.asList(donations));

                if (listener.getClass() == FragmentDonations.class)
                    ((FragmentDonations) listener).onDonationsResult();
            }
        };
    }

    public void getDonationAmount(String donation_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/donations/" + donation_id + "/amount";

        // Request
        GsonRequest<DonationAmount> volleyRequest = new GsonRequest<>(baseUrl, DonationAmount.class, headers, resultDonationAmount(), resultErrorListener(baseUrl));
        volleyRequestQueue.add(volleyRequest);
    }
    /**
     * The amount is not cached; only ActDetailDonation receives it.
     */
    private Response.Listener<DonationAmount> resultDonationAmount() {
        return new Response.Listener<DonationAmount>() {
            @Override
            public void onResponse(DonationAmount donationAmount) {
                Log.d(TAG, donationAmount.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailDonation.class)
                    ((ActDetailDonation) listener).onDonationAmountResult(donationAmount);
            }
        };
    }

    // Pledges
    // ---------------------------------------------------------------------------------

    public void getPledgeSettings() {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledges";

        // The user's external reference is the only query parameter and is concatenated as given.
        String urlUser = "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlUser;

        // Request
        GsonRequest<PledgeSettings[]> volleyRequest = new GsonRequest<>(url, PledgeSettings[].class, headers, resultPledgeSettings(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    /**
     * The settings list is cached, and FragmentPledges receives the same list.
     */
    private Response.Listener<PledgeSettings[]> resultPledgeSettings() {
        return new Response.Listener<PledgeSettings[]>() {
            @Override
            public void onResponse(PledgeSettings[] pledgeSettings) {
                Log.d(TAG, pledgeSettings.getClass().getSimpleName() + " fetched: " + pledgeSettings.length);
                DataController.getInstance().setPledgeSettings(Arrays.asList(pledgeSettings));

                if (listener.getClass() == FragmentPledges.class)
                    ((FragmentPledges) listener).onPledgeSettingsResult(Arrays.asList(pledgeSettings));
            }
        };
    }

    public void getPledgeCurrent(String pledge_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";

        String urlPledgeId = "?pledgeId=" + pledge_id;
        // The two parameters are joined by hand: pledgeId starts the query with ? and
        // externalReference follows with &. For example, pledge p1 and reference r9 give
        // .../pledges/pledge?pledgeId=p1&externalReference=r9.
        String urlUserId = "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlPledgeId + urlUserId;

        // Request
        GsonRequest<Pledge> volleyRequest = new GsonRequest<>(url, Pledge.class, headers, resultPledgeCurrent(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<Pledge> resultPledgeCurrent() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d(TAG, pledge.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailPledge.class)
                    ((ActDetailPledge) listener).onPledgeResult(pledge);
                else if (listener.getClass() == FragmentPledges.class)
                    ((FragmentPledges) listener).onPledgeResult(pledge);
            }
        };
    }

    public void getPledgePrevious(String pledge_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge_previous";

        String urlPledgeId = "?pledgeId=" + pledge_id;
        // Built the same way as getPledgeCurrent(), but against pledge_previous.
        String urlUserId = "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlPledgeId + urlUserId;

        // Request
        GsonRequest<Pledge> volleyRequest = new GsonRequest<>(url, Pledge.class, headers, resultPledgePrevious(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<Pledge> resultPledgePrevious() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d(TAG, pledge.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailPledge.class)
                    ((ActDetailPledge) listener).onPledgePreviousResult(pledge);
            }
        };
    }

    /**
     * Posts every argument unchanged in a PostBodyScipio. amount is an int, while year and terms
     * are strings.
     */
    public void getPledgeSubmit(String pledge_id, String year, String externalReference, int amount, String paymentId, String terms, String iban) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";

        // Request
        try {

            PostBodyScipio postBodyScipio = new PostBodyScipio();
            postBodyScipio.pledgeId = pledge_id;
            postBodyScipio.year = year;
            postBodyScipio.externalReference = externalReference;
            postBodyScipio.amount = amount;
            postBodyScipio.paymentId = paymentId;
            postBodyScipio.terms = terms;
            postBodyScipio.iban = iban;

            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBodyScipio, resultPledgeSubmit(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }
    private Response.Listener<Void> resultPledgeSubmit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.d(TAG, "Pledge submit completed");

                if (listener.getClass() == ActPledgeConfirm.class)
                    ((ActPledgeConfirm) listener).onChurchPledgeSubmitResult();
            }
        };
    }

    // Church Pledge
    // ---------------------------------------------------------------------------------

    public void getPledge() {

        // Uses the /pledge path of the older pledge flow, not the /pledges path used above.
        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledge";

        String urlUser = "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlUser;

        // Request
        GsonRequest<PledgeOld> volleyRequest = new GsonRequest<>(url, PledgeOld.class, headers, resultPledge(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    private Response.Listener<PledgeOld> resultPledge() {
        return new Response.Listener<PledgeOld>() {
            @Override
            public void onResponse(PledgeOld churchPledge) {
                Log.d(TAG, churchPledge.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == FragmentPledge.class)
                    ((FragmentPledge) listener).onChurchPledgeResult(churchPledge);
            }
        };
    }

    public void getPledgePrev() {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/pledge_previous";

        String urlUser = "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();

        String url = baseUrl + urlUser;

        // Request
        GsonRequest<PledgeSettingsOld> volleyRequest = new GsonRequest<>(url, PledgeSettingsOld.class, headers, resultPledgePrev(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);
    }
    /**
     * Only FragmentPledge receives the previous settings. Nothing is cached.
     */
    private Response.Listener<PledgeSettingsOld> resultPledgePrev() {
        return new Response.Listener<PledgeSettingsOld>() {
            @Override
            public void onResponse(PledgeSettingsOld churchPledgeSettings) {
                Log.d(TAG, churchPledgeSettings.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == FragmentPledge.class)
                    ((FragmentPledge) listener).onChurchPledgePreviousResult(churchPledgeSettings);
            }
        };
    }

    /**
     * Older submit path with its own body type, which has incassantId and paymentType instead of
     * pledgeId, year and paymentId.
     */
    public void getPledgeSubmitOld(String id, String externalReference, int amount, String paymentType, String terms, String iban) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge";

        // Request
        try {

            OldPostBodyScipio postBodyScipio = new OldPostBodyScipio();
            postBodyScipio.incassantId = id;
            postBodyScipio.externalReference = externalReference;
            postBodyScipio.amount = amount;
            postBodyScipio.paymentType = paymentType;
            postBodyScipio.terms = terms;
            postBodyScipio.iban = iban;

            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBodyScipio, resultPledgeSubmitOld(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }
    private Response.Listener<Void> resultPledgeSubmitOld() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void v) {
                Log.d(TAG, "PledgeSettingsOld submit completed");

                if (listener.getClass() == ActPledgeConfirmOld.class)
                    ((ActPledgeConfirmOld) listener).onChurchPledgeSubmitResultOld();
            }
        };
    }

    // Event
    // ---------------------------------------------------------------------------------

    public void registerEvent(String event_id, String membership_id, String priceCategory) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + event_id + "/register";

        // Request
        try {
            // Body
            PostBody postBody = new PostBody();
            postBody.membership_id = membership_id;

            // A non-null priceCategory registers in that category. A null one sends register false
            // and no category, so the same call also withdraws a registration.
            if (priceCategory != null) {
                postBody.register = true;
                postBody.category = priceCategory;
            } else {
                postBody.register = false;
            }

            GsonRequest<Object> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, resultRegisterEvent(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Object> resultRegisterEvent() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                Log.i(TAG, "Event (un)registration done");

                if (listener.getClass() == ActDetailEvent.class)
                    ((ActDetailEvent) listener).eventRegisterSuccess();
            }
        };
    }

    // Payment
    // ---------------------------------------------------------------------------------

    public void getMembershipPayments(String membership_id) {

        String baseUrl = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments";

        // The sort key -created is passed to UtilServer.addUrlSortParams unchanged.
        String url = UtilServer.addUrlSortParams(baseUrl, "-created");

        GsonRequest<Payment[]> volleyRequest = new GsonRequest<>(url, Payment[].class, headers, resultMembershipPayments(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    private Response.Listener<Payment[]> resultMembershipPayments() {
        return new Response.Listener<Payment[]>() {
            @Override
            public void onResponse(Payment[] payments) {
                Log.d(TAG, payments.getClass().getSimpleName() + " fetched: " + payments.length);

                if (listener.getClass() == ActPayments.class)
                    ((ActPayments) listener).onPaymentsResult(Arrays.asList(payments));
            }
        };
    }

    /**
     * The donation id, type, amount and IBAN all go into one PostBody. Failures reach
     * ActDetailDonation or ActCharge through resultErrorListener as paymentFailed().
     */
    public void addMembershipPayment(String membership_id, String donation_id, String type, int amount, String iban) {

        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments";

        // Request
        try {
            // Body
            PostBody postBody = new PostBody();
            postBody.donation_id = donation_id;
            postBody.type = type;
            postBody.amount = amount;
            postBody.iban = iban;

            GsonRequest<Void> volleyRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBody, resultMembershipPayment(), resultErrorListener(url));
            volleyRequestQueue.add(volleyRequest);

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<Void> resultMembershipPayment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void o) {
                Log.i(TAG, "Membership payment done");

                if (listener.getClass() == ActDetailDonation.class)
                    ((ActDetailDonation) listener).membershipPaymentSuccess();
                else if (listener.getClass() == ActCharge.class)
                    ((ActCharge) listener).membershipPaymentSuccess();
            }
        };
    }

    // Bar tab
    // ---------------------------------------------------------------------------------

    public void getUSCBarTab(String debiId, String firmName) {

        // Braces are stripped from firmName before it goes into the URL; for example, {AB12}
        // becomes AB12. firmName must not be null, since replace is called on it.
        firmName = firmName.replace("{", "");
        firmName = firmName.replace("}", "");

        String url = UtilServer.getBarTabUrl();

        // The URL comes from the template returned by UtilServer.getBarTabUrl(), not from
        // getHost(). _DEBI_ and _GUID_ are replaced with debiId and the cleaned firmName.
        url = url.replace("_DEBI_", debiId);
        url = url.replace("_GUID_", firmName);

        GsonRequest<BarTab> volleyRequest = new GsonRequest<>(url, BarTab.class, headers, resultUSCBarTab(), resultErrorListener(url));
        volleyRequestQueue.add(volleyRequest);

    }
    private Response.Listener<BarTab> resultUSCBarTab() {
        return new Response.Listener<BarTab>() {
            @Override
            public void onResponse(BarTab barTab) {
                Log.d(TAG, barTab.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == FragmentBarTab.class)
                    ((FragmentBarTab) listener).onBarTabResult(barTab);
            }
        };
    }

    // Photos
    // ---------------------------------------------------------------------------------

    public void uploadPhoto(byte[] bytes, String albumName, String fileName, String albumID) {

        // albumPath is sent as the path query parameter, for example communities/c1/Holiday/ for
        // album name Holiday.
        String albumPath = "communities/" + community_id + "/" + albumName + "/";
        String urlPath = UtilServer.getHost() + "communities/" + community_id + "/pictures";

        // Protect
        if (DataController.getInstance().getUserMembership() == null)
            return;

        // Params
        String urlPath2 = "?path=" + albumPath;

        // Reaching this line means the early return above found a membership. Without one the
        // upload is skipped silently and no listener is told.
        String albumMembershipId = DataController.getInstance().getUserMembership().get_id();
        String urlmembership_id = "&membership_id=" + albumMembershipId;

        // album_id is optional. With album a1 the query becomes
        // ?path=...&membership_id=m&album_id=a1; without it, the query ends after membership_id.
        String urlAlbumID = "";
        if (albumID != null)
            urlAlbumID = "&album_id=" + albumID;

        // Url
        String url = urlPath + urlPath2 + urlmembership_id + urlAlbumID;

        // Request
        try {
            // MultipartRequest delivers the server's answer as a String, which reaches the
            // listener unparsed.
            MultipartRequest volleyRequest = new MultipartRequest(Request.Method.POST, url, headers, onUploadPhotoResult(), resultErrorListener(url), bytes, fileName, false);
            volleyRequestQueue.add(volleyRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

    }


    /**
     * Four screens can upload, and each receives the raw response string.
     */
    private Response.Listener<String> onUploadPhotoResult() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Upload Image success");
                if (listener.getClass() == FragmentCommentBar.class) {
                    ((FragmentCommentBar) listener).onUploadPhotoResult(response);
                } else if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onUploadPhotoResult(response);
                } else if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onUploadPhotoResult(response);
                } else if (listener.getClass() == ActUserMembershipEdit.class) {
                    ((ActUserMembershipEdit) listener).onUploadPhotoResult(response);
                }
            }
        };
    }

    public void deletePhoto(final String photo_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pictures/" + photo_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeletePhoto(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ActPhotoViewer is told of the deletion. Nothing cached is removed here.
     */
    private Response.Listener<Void> resultDeletePhoto() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Photo deleted");
                if (listener.getClass() == ActPhotoViewer.class) {
                    ((ActPhotoViewer) listener).onPhotoDeletedResult();
                }
            }
        };
    }

    public void getMoments(final String module_id, int limit, int offset) {
        // limit and offset are passed through unchanged for UtilServer to add to the URL.
        String url = UtilServer.addUrlParamLimit(UtilServer.getHost() + "communities/" +  community_id + "/modules/" + module_id + "/moments/", limit, offset);

        volleyRequestQueue.add(new GsonRequest<>(url, Moment[].class, headers, resultGetMoments(module_id), resultErrorListener(url)));
    }

    private Response.Listener<Moment[]> resultGetMoments(final String module_id) {
        return new Response.Listener<Moment[]>() {
            @Override
            public void onResponse(Moment[] moments) {
                Log.d(TAG, moments.getClass().getSimpleName() + " fetched: " + moments.length);
                // The list is cached before any listener is told. FragmentOverview receives only
                // module_id and depends on the cache already holding this page. Its answer is kept
                // only when nothing is cached yet, so a repeated request adds no second copy.
                if (listener.getClass() != FragmentOverview.class || DataController.getInstance().getMoments(module_id) == null)
                    DataController.getInstance().setMoments(module_id, Arrays.asList(moments));

                if (listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).onMomentsResult(module_id);
                } else if (listener.getClass() == FragmentMoments.class) {
                    ((FragmentMoments) listener).onMomentsResult(Arrays.asList(moments));
                }
            }
        };
    }

    /**
     * module_id is used only in the URL. The moment goes to the detail screen or the editor
     * without caching.
     */
    public void getMoment(final String module_id, String moment_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;

        volleyRequestQueue.add(new GsonRequest<>(url, Moment.class, headers, resultGetMoment(), resultErrorListener(url)));
    }

    private Response.Listener<Moment> resultGetMoment() {
        return new Response.Listener<Moment>() {
            @Override
            public void onResponse(Moment moment) {
                Log.d(TAG, moment.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailMoment.class) {
                    ((ActDetailMoment) listener).onMomentResult(moment);
                } else if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onMomentResult(moment);
                }
            }
        };
    }

    /**
     * A user membership must already be in DataController, because its id becomes the author's
     * membership_id. group_id stays unset when null. The response key is passed to
     * ActMessageEditor.
     */
    public void addMoment(String module_id, String group_id, String body, List<KeyId> images) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/";
        PostBodyMoment postBody = new PostBodyMoment();
        postBody.membership_id = DataController.getInstance().getUserMembership().get_id();
        postBody.community_id = community_id;
        postBody.module_id = module_id;
        if (group_id != null)
            postBody.group_id = group_id;

        postBody.body = body;
        postBody.images = images;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBody,
                    onAddMomentResult(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KeyId> onAddMomentResult(){
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i(TAG, "Moment added");
                if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onAddMomentResult(keyId);
                }
            }
        };
    }

    /**
     * The module and moment ids come from the moment itself.
     */
    public void updateMoment(Moment moment) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moment.getModule_id() + "/moments/" +  moment.get_id();
        PostBodyMoment postBody = new PostBodyMoment();

        // A null or empty group becomes an empty string, so the PATCH body always holds a group_id
        // value. A non-empty group is sent as is.
        if (moment.getGroup_id() != null && moment.getGroup_id().length() > 0) {
            postBody.group_id = moment.getGroup_id();
        } else {
            postBody.group_id = "";
        }
        postBody.body = moment.getBody();
        postBody.images = moment.getImages();

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBody,
                    resultUpdateMoment(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMoment() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Moment updated!");

                if (listener.getClass() == ActMessageEditor.class) {
                    ( (ActMessageEditor) listener ).onUpdateMomentResult();
                }
            }
        };
    }

    public void deleteMoment(String module_id, String moment_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeleteMoment(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ActDetailMoment is told of the deletion, and it receives no data.
     */
    private Response.Listener<Void> resultDeleteMoment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Moment deleted");
                if (listener.getClass() == ActDetailMoment.class) {
                    ((ActDetailMoment) listener).onMomentDeletedResult();
                }
            }
        };
    }

    public void getComment(String comment_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments/" + comment_id;

        volleyRequestQueue.add(new GsonRequest<>(url, Comment.class, headers, resultGetComment(), resultErrorListener(url)));
    }

    /**
     * The comment goes only to ActMessageEditor, which edits it.
     */
    private Response.Listener<Comment> resultGetComment() {
        return new Response.Listener<Comment>() {
            @Override
            public void onResponse(Comment comment) {
                Log.d(TAG, comment.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onCommentResult(comment);
                }
            }
        };
    }

    /**
     * key names the parameter the comments are filtered by, such as news_id or moment_id, and id
     * is its value. Both are concatenated as given, so key moment_id with id 42 gives
     * .../comments?moment_id=42.
     */
    public void getComments(String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments?" + key + "=" + id;

        volleyRequestQueue.add(new GsonRequest<>(url, Comment[].class, headers, resultComments(), resultErrorListener(url)));
    }

    private Response.Listener<Comment[]> resultComments() {
        return new Response.Listener<Comment[]>() {
            @Override
            public void onResponse(Comment[] comments) {
                Log.d(TAG, comments.getClass().getSimpleName() + " fetched: " + comments.length);

                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onCommentsResult(Arrays.asList(comments));
                }
            }
        };
    }

    /**
     * textView is an optional view to fill in directly. The count endpoint uses the same key=value
     * filter as getComments().
     */
    public void getCommentCount(String key, final String idValue, final TextView textView) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments/count?" + key + "=" + idValue;
        volleyRequestQueue.add(new GsonRequest<>(url, CommentCount.class, headers, resultCommentCount(idValue, textView), resultErrorListener(url)));
    }

    private Response.Listener<CommentCount> resultCommentCount(final String idValue, final TextView textView) {
        return new Response.Listener<CommentCount>() {
            @Override
            public void onResponse(CommentCount count) {
                Log.d(TAG, count.getClass().getSimpleName() + " fetched");

                // Order matters. FragmentOverview is handled first. Otherwise a non-null textView
                // is filled, and only when textView is null do FragmentPhoto or a MediaItemHolder
                // receive the count. All these tests use instanceof, so subclasses match too.
                if (listener instanceof FragmentOverview) {
                    ((FragmentOverview) listener).onCommentCountResult(idValue, count);
                } else if (textView != null) {
                    // The view shows the comment glyph from the FontAwesomeHelper typeface, then a
                    // space and the count, such as the glyph followed by 5 for five comments.
                    textView.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
                    textView.setText(R.string.fa_comment);
                    textView.append(" " + String.valueOf(count.getCount()));
                    textView.setVisibility(View.VISIBLE);
                } else if(listener instanceof FragmentPhoto){
                    ((FragmentPhoto) listener).onCommentCountResult(idValue, count);
                } else if (listener instanceof RecyclerAdapterMediaItems.MediaItemHolder) {
                    RecyclerAdapterMediaItems.MediaItemHolder holder = (RecyclerAdapterMediaItems.MediaItemHolder) listener;
                    holder.onCommentCountResult(idValue, count);
                }
            }
        };
    }

    /**
     * key picks which target field gets id. The accepted keys, compared without case, are news_id,
     * moment_id, photo_id and document_id. Any other key is logged, and the comment is still
     * posted with none of those fields set. key must not be null.
     */
    public void addComment(String module_id, String group_id, String key, String id, String body, List<KeyId> images) {
        String url = UtilServer.getHost() + "communities/" +  community_id + "/comments";
        PostBodyComment postBody = new PostBodyComment();
        postBody.community_id = community_id;
        postBody.membership_id = DataController.getInstance().getUserMembership().get_id();
        if (group_id != null)
            postBody.group_id = group_id;
        postBody.module_id = module_id;
        postBody.body = body;
        postBody.images = images;
        if (key.equalsIgnoreCase("news_id")) {
            postBody.news_id = id;
        } else if (key.equalsIgnoreCase("moment_id")) {
            postBody.moment_id = id;
        } else if (key.equalsIgnoreCase("photo_id")) {
            postBody.photo_id = id;
        } else if (key.equalsIgnoreCase("document_id")) {
            postBody.document_id = id;
        } else {
            Log.e(TAG, "No key found for id");
        }

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBody,
                    onAddCommentResult(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * The new comment's key goes to FragmentCommentBar, which started the post.
     */
    private Response.Listener<KeyId> onAddCommentResult(){
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i(TAG, "Comment added");

                if (listener.getClass() == FragmentCommentBar.class) {
                    ((FragmentCommentBar) listener).onAddCommentResult(keyId);
                }
            }
        };
    }

    /**
     * Handles group_id the same way as updateMoment(): a missing group is sent as an empty string.
     */
    public void updateComment(Comment comment) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments/" +  comment.get_id();
        PostBodyComment postBody = new PostBodyComment();
        if (comment.getGroup_id() != null && comment.getGroup_id().length() > 0) {
            postBody.group_id = comment.getGroup_id();
        } else {
            postBody.group_id = "";
        }
        postBody.body = comment.getBody();
        postBody.images = comment.getImages();

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBody,
                    resultUpdateComment(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateComment() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Comment updated!");

                if (listener.getClass() == ActMessageEditor.class) {
                    ( (ActMessageEditor) listener ).onUpdateCommentResult();
                }
            }
        };
    }

    public void deleteComment(String comment_id) {
        String url = UtilServer.getHost() + "communities/" +  community_id + "/comments/" + comment_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeleteComment(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only FragmentComments is told of the deletion, and it receives no data.
     */
    private Response.Listener<Void> resultDeleteComment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Comment deleted");
                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onCommentDeletedResult();
                }
            }
        };
    }

    /**
     * ticketMembership_id holds the current user's membership id, which is separate from
     * membership_id; the latter is filled only when key is membership_id. The accepted keys are
     * membership_id, moment_id, comment_id, album_id and photo_id. body is sent only when it is
     * non-empty.
     */
    public void addTicket(String module_id, String page_id, String type, String body, String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tickets";
        PostBodyTicket postBody = new PostBodyTicket();
        postBody.ticketMembership_id = DataController.getInstance().getUserMembership().get_id();
        postBody.community_id = community_id;
        postBody.module_id = module_id;
        if (page_id != null)
            postBody.page_id = page_id;
        postBody.type = type;
        if (body != null && body.length() > 0)
            postBody.body = body;

        if (key.equalsIgnoreCase("membership_id")) {
            postBody.membership_id = id;
        } else if (key.equalsIgnoreCase("moment_id")) {
            postBody.moment_id = id;
        } else if(key.equalsIgnoreCase("comment_id")) {
            postBody.comment_id = id;
        } else if(key.equalsIgnoreCase("album_id")) {
            postBody.album_id = id;
        } else if(key.equalsIgnoreCase("photo_id")) {
            postBody.photo_id = id;
        } else {
            Log.e(TAG, "No key found for id");
        }

        try {
            volleyRequestQueue.add(new GsonRequest<Void>(Request.Method.POST, url, Void.class, headers, postBody,
                    onAddTicketResult(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> onAddTicketResult(){
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.i(TAG, "Ticket added");

                if (listener.getClass() == ActTicket.class) {
                    ((ActTicket) listener).onAddTicketResult();
                }
            }
        };
    }

    public void getFollowers(String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/followers";
        // Adds the current user's membership id after the caller's filter, for example
        // ...followers?news_id=n1&membership_id=m7. This requires a user membership in
        // DataController.
        url += "?" + key + "=" + id + "&membership_id=" + DataController.getInstance().getUserMembership().get_id();

        volleyRequestQueue.add(new GsonRequest<>(url, Follower[].class, headers, resultFollower(), resultErrorListener(url)));
    }

    private Response.Listener<Follower[]> resultFollower() {
        return new Response.Listener<Follower[]>() {
            @Override
            public void onResponse(Follower[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);

                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onFollowerResult(Arrays.asList(result));
                } else if (listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).onFollowerResult(Arrays.asList(result));
                }
            }
        };
    }

    /**
     * A null key follows at module level: only module_id and the user's membership id are sent.
     * Otherwise the same four keys as addComment() select the target field.
     */
    public void setFollower(String module_id, String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/followers";
        PostBodyFollower postBody = new PostBodyFollower();
        postBody.module_id = module_id;
        postBody.membership_id = DataController.getInstance().getUserMembership().get_id();

        if (key != null) {
            if (key.equalsIgnoreCase("news_id")) {
                postBody.news_id = id;
            } else if (key.equalsIgnoreCase("moment_id")) {
                postBody.moment_id = id;
            } else if (key.equalsIgnoreCase("photo_id")) {
                postBody.photo_id = id;
            } else if (key.equalsIgnoreCase("document_id")) {
                postBody.document_id = id;
            } else {
                Log.e(TAG, "No key found for id");
            }
        }
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBody,
                    onSetFollowerResult(module_id), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * The new follower id from the response is passed on; it is the id that deleteFollower()
     * takes. The settings screen also receives the module id, since it manages follows per module.
     */
    private Response.Listener<KeyId> onSetFollowerResult(final String module_id){
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i(TAG, "Following");
                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onSetFollowerResult(keyId.get_id());
                } else if (listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).onSetFollowerResult(module_id, keyId.get_id());
                }
            }
        };
    }

    public void deleteFollower(String follower_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/followers/" + follower_id;
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    onDeleteFollowerResult(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }


    /**
     * Both follow screens get a no-argument confirmation after a follow is removed.
     */
    private Response.Listener<Void> onDeleteFollowerResult() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(TAG, "Stop following");
                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onDeleteFollowerResult();
                } else if (listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).onDeleteFollowerResult();
                }
            }
        };
    }

    /**
     * tennis_complex_id fills the modules segment of the URL, and both flags are sent as given.
     */
    public void setAnnouncementWidgetTennis(String tennis_complex_id, boolean opened, boolean openedManually) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + tennis_complex_id + "/announcement_widget_tennis";

        PostBodyAnnouncementWidget body = new PostBodyAnnouncementWidget();
        body.isOpened = opened;
        body.isOpenedManually = openedManually;

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, onSetAnnouncementWidgetTennis(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> onSetAnnouncementWidgetTennis() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void o) {
                Log.i(TAG, "Announcement Widget Tennis Updated");
                if (listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).onSetAnnouncementWidgetTennis();
                }
            }
        };
    }

    public void getNotification(String notificationId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/notifications/" + notificationId;

        GsonRequest<Notification> request = new GsonRequest<>(url, Notification.class, headers, resultGetNotification(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * The notification is stored in DataController, and the splash screen is signalled with no
     * data.
     */
    private Response.Listener<Notification> resultGetNotification() {
        return new Response.Listener<Notification>() {
            @Override
            public void onResponse(Notification notification) {
                Log.d(TAG, notification.getClass().getSimpleName() + " fetched");

                DataController.getInstance().setNotification(notification);

                if (listener instanceof ActSplashscreen) {
                    ((ActSplashscreen) listener).onNotificationResult();
                }
            }
        };
    }

    public void getMembershipEvents(String membership_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/events/";

        GsonRequest<Event[]> request = new GsonRequest<>(url, Event[].class, headers, resultMembershipEvents(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * Events are stored as the user's events before ActUserMembership receives them.
     */
    private Response.Listener<Event[]> resultMembershipEvents() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] events) {
                Log.d(TAG, events.getClass().getSimpleName() + " fetched: " + events.length);

                DataController.getInstance().setUserEvents(Arrays.asList(events));

                if (listener.getClass() == ActUserMembership.class) {
                    ((ActUserMembership) listener).getMembershipEventsResult(Arrays.asList(events));
                }
            }
        };
    }

    public void getMembershipNotifications(String membership_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/notifications/";

        GsonRequest<Notification[]> request = new GsonRequest<>(url, Notification[].class, headers, resultMembershipNotifications(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Notification[]> resultMembershipNotifications() {
        return new Response.Listener<Notification[]>() {
            @Override
            public void onResponse(Notification[] notifications) {
                Log.d(TAG, notifications.getClass().getSimpleName() + " fetched: " + notifications.length);

                DataController.getInstance().setUserNotifications(Arrays.asList(notifications));

                if (listener.getClass() == ActUserMembership.class) {
                    ((ActUserMembership) listener).getMembershipNotificationsResult(Arrays.asList(notifications));
                }
                // This is a separate if, not an else-if; the second screen gets only a signal and
                // reads the stored list.
                if (listener.getClass() == ActMembershipNotifications.class) {
                    ((ActMembershipNotifications) listener).getMembershipNotificationsResult();
                }
            }
        };
    }

    /**
     * Uses its own success and error listeners, so none of resultErrorListener's toasts or
     * callbacks apply.
     */
    public void getRkkMemberForInput(PostBodyRKK body) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/rkk_member";
        try {
            GsonRequest<RkkMember> request = new GsonRequest<>(Request.Method.POST, url, RkkMember.class, headers, body, onRkkMemberForInput(), failedRkkMemberForInput());
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<RkkMember> onRkkMemberForInput() {
        return new Response.Listener<RkkMember>() {
            @Override
            public void onResponse(RkkMember response) {
                Log.i(TAG, "RKK Member for input result");

                // A null response, or one without REL_ID, counts as no match: nothing is cached
                // and FragmentRkkMember gets onRkkMemberForInputEmpty().
                if (response != null && response.getREL_ID() != null) {
                    DataController.getInstance().setRkkMember(response);

                    if (listener.getClass() == FragmentRkkMember.class) {
                        ((FragmentRkkMember) listener).onRkkMemberForInput();
                    }
                } else {
                    if (listener.getClass() == FragmentRkkMember.class) {
                        ((FragmentRkkMember) listener).onRkkMemberForInputEmpty();
                    }
                }
            }
        };
    }

    /**
     * Does not call getErrorStatusCode, so this failure is neither logged nor sent to Crashlytics.
     * The fragment only receives the status, which is 0 without a response.
     */
    private Response.ErrorListener failedRkkMemberForInput() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int statusCode = 0;
                if (volleyError.networkResponse != null) {
                    statusCode = volleyError.networkResponse.statusCode;
                }
                if (listener.getClass() == FragmentRkkMember.class) {
                    ((FragmentRkkMember) listener).failedRkkMemberForInput(statusCode);
                }
            }
        };
    }

    /**
     * Shared by resultErrorListener and getUserMembership(). It logs the URL, the status and the
     * server's exception header, reports to Crashlytics outside debug builds, and returns the HTTP
     * status, which is 0 when no response arrived.
     */
    private int getErrorStatusCode(VolleyError volleyError, String url) {
        String exception = "";
        int statusCode = 0;
        if (volleyError.networkResponse != null) {
            exception = volleyError.networkResponse.headers.get("exception");
            statusCode = volleyError.networkResponse.statusCode;

            // In debug builds a 500 also shows a long toast with the error message.
            if (UtilServer.inDebugMode() && statusCode == 500) {
                Toast.makeText(context, "DEBUG, HTTP 500: " + volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        if (!UtilServer.inDebugMode()) {
            Crashlytics.log(statusCode + " " + url + " " + volleyError.getMessage());
        }

        if (volleyError instanceof TimeoutError) {
            Log.e(TAG, "RESPONSE TIMEOUT: " + statusCode + " " + volleyError.getMessage());
        }
        Log.e(TAG, "ERROR on URL: " + url);
        Log.e(TAG, "ERROR statusCode: " + statusCode + ", Message: " + volleyError.getMessage() + ", Exception: " + exception);
        return statusCode;
    }

    /**
     * Default error path for most requests. It logs through getErrorStatusCode, shows a toast for
     * a no-connection error, calls the failure method matching the listener's class, and finally
     * shows a debug toast.
     */
    private Response.ErrorListener resultErrorListener(final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int statusCode = getErrorStatusCode(volleyError, url);

                if (context != null && volleyError.getClass() == NoConnectionError.class) {
                    // Devices on KITKAT or older get a different connection-failure text.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(context, R.string.toast_error_failed_to_connect_old_version, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.toast_error_failed_to_connect, Toast.LENGTH_SHORT).show();
                    }
                    if (!UtilServer.inDebugMode()) {
                        Crashlytics.log("Failed to connect to the server");
                    }
                }

                // The first four tests use instanceof and the rest use exact class. A listener
                // that matches none gets no failure callback, only the toasts. Some screens
                // receive the status code and others get a no-argument call.
                if (listener != null) {
                    if (listener instanceof ActUserMemberships) {
                        ((ActUserMemberships) listener).onServerRequestFailed(statusCode);

                    } else if (listener instanceof ActUserMembershipEdit) {
                        ((ActUserMembershipEdit) listener).requestFailed();

                    } else if (listener instanceof ActCommunitySearch) {
                        ((ActCommunitySearch) listener).registerMembershipFailed(statusCode);

                    } else if (listener instanceof ActSplashscreen) {
                        ((ActSplashscreen) listener).requestFailed(statusCode);
                    } else if (listener.getClass() == ActDetailNews.class) {
                        ((ActDetailNews) listener).requestFailed(statusCode);
                    } else if (listener.getClass() == ActDetailDonation.class) {
                        ((ActDetailDonation) listener).paymentFailed();
                    } else if (listener.getClass() == ActCharge.class) {
                        ((ActCharge) listener).paymentFailed();
                    } else if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                        ((FragmentTennisLadderLeagueStandings) listener).requestFailed();
                    } else if (listener.getClass() == ActTennisLadderLeagueMatches.class) {
                        ((ActTennisLadderLeagueMatches) listener).requestFailed();
                    } else if (listener.getClass() == ActTennisCourts.class) {
                        ((ActTennisCourts) listener).requestFailed();
                    } else if (listener.getClass() == ActTennisCourtReservation.class) {
                        ((ActTennisCourtReservation) listener).requestFailed();
                    } else if (listener.getClass() == ActDetailTeam.class) {
                        ((ActDetailTeam) listener).requestFailed();
                    } else if (listener.getClass() == ActTennisSearch.class) {
                        ((ActTennisSearch) listener).requestFailed();
                    } else if (listener.getClass() == FragmentPledges.class) {
                        ((FragmentPledges) listener).requestFailed();
                    } else if (listener.getClass() == ActDetailPledge.class) {
                        ((ActDetailPledge) listener).requestFailed();
                    } else if (listener.getClass() == FragmentPledge.class) {
                        ((FragmentPledge) listener).requestFailed();
                    } else if (listener.getClass() == ActPledgeConfirm.class) {
                        ((ActPledgeConfirm) listener).requestFailed();
                    } else if (listener.getClass() == FragmentCommentBar.class) {
                        ((FragmentCommentBar) listener).requestFailed();
                    } else if (listener.getClass() == ActDetailMediaAlbum.class) {
                        ((ActDetailMediaAlbum) listener).requestFailed(statusCode);
                    } else if (listener.getClass() == FragmentMatches.class) {
                        ((FragmentMatches) listener).requestFailed();
                    } else if (listener.getClass() == ActDetailDocument.class) {
                        ((ActDetailDocument) listener).requestFailed(statusCode);
                    } else if (listener.getClass() == ActUserAccountDetails.class) {
                        ((ActUserAccountDetails) listener).requestFailed();
                    } else if (listener.getClass() == ActTicket.class) {
                        ((ActTicket) listener).requestFailed();
                    } else if (listener.getClass() == FragmentKnltb.class) {
                        ((FragmentKnltb) listener).requestFailed();
                    } else if (listener.getClass() == ActKnltbClub.class) {
                        ((ActKnltbClub) listener).requestFailed();
                    } else if (listener.getClass() == ActKnltbPlayer.class) {
                        ((ActKnltbPlayer) listener).requestFailed();
                    } else if (listener.getClass() == ActKnltbSearch.class) {
                        ((ActKnltbSearch) listener).requestFailed();
                    } else if (listener.getClass() == ActKnltbTeam.class) {
                        ((ActKnltbTeam) listener).requestFailed();
                    } else if (listener.getClass() == ActKnltbTeamMatch.class) {
                        ((ActKnltbTeamMatch) listener).requestFailed();
                    } else if (listener.getClass() == ActKnltbTournament.class) {
                        ((ActKnltbTournament) listener).requestFailed();
                    } else if (listener.getClass() == ActMembershipsSearch.class) {
                        ((ActMembershipsSearch) listener).requestFailed();
                    } else if (listener.getClass() == ActMessageEditor.class) {
                        ((ActMessageEditor) listener).requestFailed();
                    } else if (listener.getClass() == ActMediaAlbumEditor.class) {
                        ((ActMediaAlbumEditor) listener).requestFailed();
                    } else if (listener.getClass() == ActDetailMoment.class) {
                        ((ActDetailMoment) listener).requestFailed(statusCode);
                    }
                }

                // In debug builds this toast appears after the listener callback for every kind of
                // error.
                if (UtilServer.inDebugMode()) {
                    Toast.makeText(context, "DEBUG, RESPONSE ERROR: " + statusCode + " " + volleyError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Decodes the error response body as UTF-8 JSON into ErrorMessage with Jackson's ObjectMapper.
     * It returns null when there is no response or the body does not parse, and callers pass that
     * null on to the screens.
     */
    private ErrorMessage getParsedErrorMessage(VolleyError volleyError) {
        ErrorMessage errorMessage = null;
        try {
            if (volleyError.networkResponse != null) {
                String json = new String(volleyError.networkResponse.data, "UTF-8");
                ObjectMapper m = new ObjectMapper();
                errorMessage = m.readValue(json, ErrorMessage.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read errorMessage: " + e.getMessage());
        }
        return errorMessage;
    }

    /**
     * Sorts the membership list by full name on a background thread, stores it in DataController,
     * and then notifies the listener on the main thread through onPostExecute.
     */
    private class SortMembershipsTask extends AsyncTask<Void, Void, Boolean> {

        private List<Membership> memberships;

        /**
         * Keeps a reference to the given list; the sort then reorders that same list in place.
         */
        private SortMembershipsTask(List<Membership> memberships) {
            Log.d(TAG, "START SORTING");
            this.memberships = memberships;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Names come from MembershipHelper.getFullName. Null names sort before all others, and
            // two nulls count as equal. For example, null, bob, Alice sorts to null, Alice, bob,
            // because case is ignored.
            Comparator<Membership> sortByCompareName = new Comparator<Membership>() {
                @Override
                public int compare(Membership lhs, Membership rhs) {
                    String name1 = MembershipHelper.getFullName(context, lhs);
                    String name2 = MembershipHelper.getFullName(context, rhs);

                    // String null checks
                    if (name1 == null && name2 == null) {
                        return 0;
                    }
                    if (name1 == null) {
                        return -1;
                    }
                    if (name2 == null) {
                        return 1;
                    }

                    // Doing case insensitive comparison
                    if (name1.equalsIgnoreCase(name2)) {
                        return 0;
                    } else {
                        return name1.compareToIgnoreCase(name2);
                    }
                }
            };
            // Collections.sort is stable, so memberships with equal names keep the order the
            // server returned, which getMemberships() asked to be by first and last name.
            Collections.sort(memberships, sortByCompareName);
            // The sorted list is stored again, replacing the unsorted one that resultMemberships()
            // stored.
            DataController.getInstance().setMemberships(memberships);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            Log.d(TAG, "DONE SORTING");
            // onPostExecute runs on the main thread, so any of the six screens can update its
            // views directly. All of them read the sorted list from DataController.
            if (listener.getClass() == ActSplashscreen.class) {
                ((ActSplashscreen) listener).onMembershipsResult();
            } else if (listener.getClass() == FragmentMemberships.class) {
                ((FragmentMemberships) listener).onMembershipsResult();
            } else if (listener.getClass() == ActDetailGroup.class) {
                ((ActDetailGroup) listener).onMembershipsResult();
            } else if (listener.getClass() == FragmentTennisCourtReservations.class) {
                ((FragmentTennisCourtReservations) listener).onMembershipsResult();
            } else if (listener.getClass() == FragmentMoments.class) {
                ((FragmentMoments) listener).onMembershipsResult();
            } else if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                ((FragmentTennisLadderLeagueStandings) listener).onMembershipsResult();
            }
        }
    }
}
