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

/**
 * Sends network requests through Volley and routes the results back to the calling screen.
 */
public class VolleyFeedLoader {

    private String TAG = "VolleyFeedLoader";

    /**
     * Typed as Object; each callback checks the runtime type and silently does nothing for screens
     * it does not list.
     */
    private Object listener;
    /**
     * Static, so one queue is shared by every loader and built from whichever context reaches init
     * first; later contexts never replace it.
     */
    private static RequestQueue volleyRequestQueue;

    private String community_id;
    private Context context;
    /**
     * Built once per instance in init, so the Authorization value is the token that existed when
     * this loader was made, not when a request is sent.
     */
    private Map<String, String> headers;
    private SharedPreferences prefs;

    /**
     * Falls back to the community_id stored in preferences, which is null if none was saved.
     */
    public VolleyFeedLoader(Object listener, Context context) {
        this.listener = listener;
        this.context = context;
        init();
        // Must come after init, because prefs is assigned there; reading it earlier would throw a
        // NullPointerException.
        community_id = prefs.getString("community_id", null);
    }

    /**
     * Uses the given community_id as is and does not read it from preferences; it may be null.
     */
    public VolleyFeedLoader(Object listener, Context context, String community_id) {
        this.listener = listener;
        this.context = context;
        this.community_id = community_id;
        init();
    }

    private void init() {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(context);
        }

        headers = new HashMap<>();

        // Authorization is added only when a token is already held; public endpoints are still
        // sent without it.
        if (SocieAuthHandler.getInstance().getSocieToken() != null)
            headers.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());

        headers.put("Accept", "vnd.socie.eu.v1+json");
        headers.put("Platform", "Android");
        // Sent in Locale.toString form, for example "nl_NL" for Dutch in the Netherlands.
        headers.put("Language", Locale.getDefault().toString());

        // If the package lookup fails, the error is only logged and AppBundle and AppVersion are
        // left out of every request from this loader.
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
     * The filter accepts every request, and the queue is shared, so this cancels pending requests
     * started by all loaders, not just this one.
     */
    public void cancelAll() {
        volleyRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public void getServerPing() {
        String url = UtilServer.getHost() + "public/ping";

        volleyRequestQueue.add(new GsonRequest<>(url, Void.class, headers,
                new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void stubResult) {
                        Log.d(TAG, "Server Ping");
                        // Exact class comparison, so a subclass of ActSplashscreen gets no
                        // callback, unlike the instanceof checks used by the POST methods.
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onPingSuccess();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Failed to ping: " + error.getMessage());
                        // Crashlytics is only written outside debug mode, so local failures do not
                        // reach crash reports.
                        if (!UtilServer.inDebugMode())
                            Crashlytics.log("Failed to ping to the server");
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onPingFailed();
                        }
                    }
                }));
    }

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
                        // Same rule as the ping: no Crashlytics entry in debug mode.
                        if (!UtilServer.inDebugMode())
                            Crashlytics.log("Failed to connect to the server");
                        if (listener.getClass() == ActSplashscreen.class) {
                            ((ActSplashscreen) listener).onAppInfoFailed(getParsedErrorMessage(error));
                        }
                    }
                }));
    }

    public void registerUser(String email, String password) {

        String url = UtilServer.getHost() + "public/socie_user_register";

        PostBodyLogin postUserRegistration = new PostBodyLogin();
        postUserRegistration.email = email;
        postUserRegistration.password = password;
        // appType is null when it was never stored, and is then sent that way.
        postUserRegistration.appType = prefs.getString("appType", null);

        try {

            // 1 is Volley's Request.Method.POST.
            volleyRequestQueue.add(new GsonRequest<>(1, url, Void.class, headers, postUserRegistration,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse(Void stubResult) {
                            Log.i(TAG, "registration success");
                            // Success goes to at most one screen; ActRegistration is checked
                            // first.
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
                            // Only the callback fires here; the returned SocieToken is not handed
                            // to SocieAuthHandler, unlike in the login handlers.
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
                            // 0 stands for "no HTTP response", for example on a timeout or a lost
                            // connection, so callers can tell it apart from a real status code.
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

    public void getSocieToken(String firebaseToken, String email, String membership) {

        String url = UtilServer.getHost() + "login/firebase";

        PostBody postBodyLoginAuthToken = new PostBody();
        postBodyLoginAuthToken.platform = "Android";
        postBodyLoginAuthToken.email = email;
        postBodyLoginAuthToken.membership_id = membership;

        // This overwrites Authorization in this instance's header map, so any later request from
        // this loader also sends the Firebase token instead of the Socie token read in init.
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

    private Response.Listener<SocieToken> getSocieTokenResult() {
        return new Response.Listener<SocieToken>() {
            @Override
            public void onResponse(SocieToken response) {
                Log.i(TAG, "Socie token success");
                //store the token
                SocieAuthHandler.getInstance().setSocieToken(response);
                // The token is stored before the screen is told, so the success callback can
                // already rely on SocieAuthHandler holding it.
                if (listener instanceof ActLogin) {
                    ((ActLogin) listener).onSocieTokenSuccess();
                } else if (listener instanceof ActSplashscreen) {
                    ((ActSplashscreen) listener).onSocieTokenSuccess();
                }
            }
        };
    }

    private Response.ErrorListener getSocieTokenFailed() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Get Socie token failed: " + error.getMessage());
                // Same convention as the other handlers: 0 means no response arrived.
                final int http_code;
                if (error.networkResponse != null) {
                    http_code = error.networkResponse.statusCode;
                } else {
                    http_code = 0;
                }

                // Show a toast when we have no connection (so the user knows why)
                if (context != null && error.getClass() == NoConnectionError.class) {
                    Toast.makeText(context, R.string.toast_error_failed_to_connect, Toast.LENGTH_SHORT).show();
                    // Only connection failures outside debug mode are logged to Crashlytics; other
                    // token failures are not.
                    if (!UtilServer.inDebugMode())
                        Crashlytics.log("Failed to connect to the server");
                } else if (listener instanceof ActLogin) {
                    ((ActLogin) listener).onSocieTokenFailed(http_code);
                } else if (listener instanceof ActSplashscreen) {
                    ((ActSplashscreen) listener).onSocieTokenFailed();
                }

            }
        };
    }

    /**
     * Logs in without choosing a membership; membership_id is sent as null.
     */
    public void loginSocie() {
        loginSocie(null);
    }

    /**
     * Re-logs in with the last stored membership, or with null when none is stored or it was
     * removed after a failed login.
     */
    public void loginSocieRefresh() {
        String membership = prefs.getString("membership_id", null);

        loginSocie(membership);
    }

    public void loginSocie(String membership_id) {

        String url = UtilServer.getHost() + "login/socie";

        PostBodyLogin postLoginSocie = new PostBodyLogin();
        // Credentials come from preferences; if they were never saved, both fields are sent as
        // null.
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
                            // As in getSocieTokenResult, the token is stored before any screen
                            // callback runs.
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

                            int http_code = 0;
                            if (error.networkResponse != null) {
                                http_code = error.networkResponse.statusCode;
                            }
                            // Only 412 keeps the stored membership_id. Every other failure removes
                            // it, including http_code 0 when no response arrived, so a timeout
                            // also makes the next loginSocieRefresh send null.
                            if (http_code != 412) {
                                // Something went wrong relating to this membership_id, remove it
                                // so it won't be used anymore
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("membership_id");
                                editor.apply();
                            }

                            // ActUserMemberships gets only the message, without the status code
                            // the other screens receive.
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

    public void deleteUser() {
        // If no user id is held, string concatenation puts the literal text "null" into the path.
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
                // Arrays.asList gives a fixed-size list backed by the response array, so the
                // screen cannot add or remove entries.
                Log.d(TAG, "Memberships Available: " + response.length);
                if (listener.getClass() == ActUserMemberships.class) {
                    ((ActUserMemberships) listener).onMembershipsAvailable(Arrays.asList(response));
                }
            }
        };
    }

    public void registerUserMemberships(String user_id, String communityId, String emailAddress) {

        // The trailing slash is part of the path sent to the server.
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

    private Response.Listener<Void> resultRegisterMembership() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.i(TAG, "register membership success");
                // Exact class checks, so subclasses of these screens are not notified.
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
}
