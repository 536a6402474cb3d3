package nl.alvinor.socie.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.ActCharge;
import nl.alvinor.socie.ActCommunitySearch;
import nl.alvinor.socie.ActDetailDocument;
import nl.alvinor.socie.ActDetailDonation;
import nl.alvinor.socie.ActDetailGroup;
import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActDetailNews;
import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.ActDetailTeam;
import nl.alvinor.socie.ActMembershipNotifications;
import nl.alvinor.socie.ActMembershipNotificationsSettings;
import nl.alvinor.socie.ActMembershipsSearch;
import nl.alvinor.socie.ActPledgeConfirm;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActTennisCourtReservation;
import nl.alvinor.socie.ActTennisCourts;
import nl.alvinor.socie.ActTennisLadderLeagueMatches;
import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.ActUserAccountDetails;
import nl.alvinor.socie.ActUserMembership;
import nl.alvinor.socie.ActUserMembershipEdit;
import nl.alvinor.socie.ActUserMemberships;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.ActKnltbClub;
import nl.alvinor.socie.act_tennis.ActKnltbPlayer;
import nl.alvinor.socie.act_tennis.ActKnltbSearch;
import nl.alvinor.socie.act_tennis.ActKnltbTeam;
import nl.alvinor.socie.act_tennis.ActKnltbTeamMatch;
import nl.alvinor.socie.act_tennis.ActKnltbTournament;
import nl.alvinor.socie.act_tennis.ActTennisSearch;
import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.FragmentMemberships;
import nl.alvinor.socie.fragment.FragmentMoments;
import nl.alvinor.socie.fragment.FragmentOverview;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.fragment.FragmentRkkMember;
import nl.alvinor.socie.fragment.FragmentTennisCourtReservations;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.model.post.PostBodyAnnouncementWidget;
import nl.alvinor.socie.model.post.PostBodyRKK;
import nl.alvinor.socie.util.UtilServer;

/**
 * Builds community-scoped requests, queues them on one shared Volley queue and reports each result
 * to `listener`. Dispatch goes by the listener's runtime class, so a listener whose class is not
 * named in a callback gets no notification from it.
 */
public class VolleyFeedLoader {

    private String TAG = "VolleyFeedLoader";
    /**
     * Static, so every loader instance queues on the same RequestQueue. It must be assigned before
     * any request method runs.
     */
    private static RequestQueue volleyRequestQueue;
    private Object listener;
    private Map<String, String> headers;
    private Context context;
    private String community_id;

    private Response.Listener<Void> onDeleteFollowerResult() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(TAG, "Stop following");
                // Exact class comparison: a subclass of FragmentComments would not match.
                // `listener` is dereferenced without a null check, so it must be set before a
                // response arrives.
                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onDeleteFollowerResult();
                } else if (listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).onDeleteFollowerResult();
                }
            }
        };
    }

    public void setAnnouncementWidgetTennis(String tennis_complex_id, boolean opened, boolean openedManually) {
        // With a null community_id, string concatenation inserts the literal "null" into the path.
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + tennis_complex_id + "/announcement_widget_tennis";

        PostBodyAnnouncementWidget body = new PostBodyAnnouncementWidget();
        body.isOpened = opened;
        body.isOpenedManually = openedManually;

        // Only an exception while building or queueing the request is caught. It is logged and the
        // listener is not notified.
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

    private Response.Listener<Notification> resultGetNotification() {
        return new Response.Listener<Notification>() {
            @Override
            public void onResponse(Notification notification) {
                Log.d(TAG, notification.getClass().getSimpleName() + " fetched");

                // Stored in DataController before the listener is called, because the callback
                // passes no data and listeners read it from there.
                DataController.getInstance().setNotification(notification);

                if (listener instanceof ActSplashscreen) {
                    ((ActSplashscreen) listener).onNotificationResult();
                }
            }
        };
    }

    public void getMembershipEvents(String membership_id) {
        // This URL ends with a slash, and so does the notifications URL, unlike the
        // single-notification URL.
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/events/";

        GsonRequest<Event[]> request = new GsonRequest<>(url, Event[].class, headers, resultMembershipEvents(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Event[]> resultMembershipEvents() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] events) {
                Log.d(TAG, events.getClass().getSimpleName() + " fetched: " + events.length);

                // Stored before notifying, so DataController already holds these events when
                // ActUserMembership receives its copy.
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

                // The stored list is set before either listener is notified, and
                // ActMembershipNotifications receives no data in its callback.
                DataController.getInstance().setUserNotifications(Arrays.asList(notifications));

                // Two separate ifs rather than else-if. With exact class checks at most one of
                // them can match.
                if (listener.getClass() == ActUserMembership.class) {
                    ((ActUserMembership) listener).getMembershipNotificationsResult(Arrays.asList(notifications));
                }
                if (listener.getClass() == ActMembershipNotifications.class) {
                    ((ActMembershipNotifications) listener).getMembershipNotificationsResult();
                }
            }
        };
    }

    public void getRkkMemberForInput(PostBodyRKK body) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/rkk_member";
        try {
            // Built and queued inside try, so a failure there is logged and neither callback runs.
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

                // A successful response without a REL_ID counts as "no member found". It goes to
                // onRkkMemberForInputEmpty and leaves the stored RKK member unchanged.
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
     * Used instead of resultErrorListener for this request. A failed RKK lookup therefore causes
     * no toast, no Crashlytics log and no debug toast, only the fragment callback.
     */
    private Response.ErrorListener failedRkkMemberForInput() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Stays 0 when no HTTP response was received, so FragmentRkkMember can tell a
                // missing response from a real status.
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
     * Returns 0 when there is no network response, for example a timeout or no connection. Callers
     * treat 0 as "no HTTP status".
     */
    private int getErrorStatusCode(VolleyError volleyError, String url) {
        String exception = "";
        int statusCode = 0;
        if (volleyError.networkResponse != null) {
            // The "exception" header may be absent, in which case `exception` becomes null and is
            // logged as "null".
            exception = volleyError.networkResponse.headers.get("exception");
            statusCode = volleyError.networkResponse.statusCode;

            // The HTTP 500 toast appears only in debug mode. Crashlytics logging below happens
            // only outside it, so each error goes to exactly one of the two.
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

    private Response.ErrorListener resultErrorListener(final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int statusCode = getErrorStatusCode(volleyError, url);

                // Only an exact NoConnectionError triggers the toast, not a subclass. With a null
                // context, both the toast and its Crashlytics line are skipped.
                if (context != null && volleyError.getClass() == NoConnectionError.class) {
                    // KITKAT is API 19. That level and older get a separate message.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(context, R.string.toast_error_failed_to_connect_old_version, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.toast_error_failed_to_connect, Toast.LENGTH_SHORT).show();
                    }
                    if (!UtilServer.inDebugMode()) {
                        Crashlytics.log("Failed to connect to the server");
                    }
                }

                // The first matching branch wins. The first four checks use instanceof and also
                // match subclasses. The rest require the exact class.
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
                    }
                }

                // The debug toast is shown after the listener has been told about the failure.
                if (UtilServer.inDebugMode()) {
                    Toast.makeText(context, "DEBUG, RESPONSE ERROR: " + statusCode + " " + volleyError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Returns null when there is no network response or the body cannot be read as UTF-8 JSON into
     * ErrorMessage. Callers must handle null.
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
     * Sorts memberships by display name off the UI thread, then hands the result to the listener.
     */
    private class SortMembershipsTask extends AsyncTask<Void, Void, Boolean> {

        private List<Membership> memberships;

        private SortMembershipsTask(List<Membership> memberships) {
            Log.d(TAG, "START SORTING");
            this.memberships = memberships;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Comparator<Membership> sortByCompareName = new Comparator<Membership>() {
                @Override
                public int compare(Membership lhs, Membership rhs) {
                    // Names are computed again on every comparison, so a list of n memberships
                    // builds roughly n log n names per sort.
                    String name1 = MembershipHelper.getFullName(context, lhs);
                    String name2 = MembershipHelper.getFullName(context, rhs);

                    // String null checks
                    if (name1 == null && name2 == null) {
                        return 0;
                    }
                    // A null name sorts before every non-null name. Two nulls count as equal.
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
                        // Case-insensitive ordering: "anna" sorts before "Bert", while plain
                        // compareTo would put "Bert" first because 'B' (66) is below 'a' (97).
                        return name1.compareToIgnoreCase(name2);
                    }
                }
            };
            // Collections.sort is stable, so memberships with equal names keep their input order.
            // It sorts the given list in place, so the list must support element replacement.
            Collections.sort(memberships, sortByCompareName);
            // The sorted list is stored from the background thread before onPostExecute notifies
            // on the UI thread. Listeners therefore read an already sorted list.
            DataController.getInstance().setMemberships(memberships);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            Log.d(TAG, "DONE SORTING");
            // Runs on the UI thread after doInBackground returns. Only the six listed classes are
            // told that memberships are ready.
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
