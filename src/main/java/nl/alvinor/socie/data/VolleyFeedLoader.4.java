package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.ActDetailDocument;
import nl.alvinor.socie.ActDetailSurvey;
import nl.alvinor.socie.ActDetailTeam;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActTennisLadderLeagueMatches;
import nl.alvinor.socie.act_tennis.ActKnltbSearch;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentKnltbPlayerOverview;
import nl.alvinor.socie.fragment.FragmentOverview;
import nl.alvinor.socie.fragment.FragmentSocialMedia;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AllUnitedUserData;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.model.post.PostBodyKnltb;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.util.UtilServer;

/**
 * Builds community-scoped REST requests, queues them on a shared Volley queue and routes each
 * parsed result to the single listener object. Every URL begins with the host and "communities/" +
 * community_id, so community_id must be set before any request method is called.
 */
public class VolleyFeedLoader {

    private String TAG = "VolleyFeedLoader";

    private String community_id;

    /**
     * Callbacks match this object by exact class comparison. A subclass of a listed screen
     * therefore receives nothing, and a listener of any other type only gets the DataController
     * side effects. It must be non-null when a response arrives, because every callback calls
     * listener.getClass().
     */
    private Object listener;

    private Map<String, String> headers;

    /**
     * Static, so all loader instances share one queue. It must be assigned before any request
     * method runs, otherwise add throws a NullPointerException.
     */
    private static RequestQueue volleyRequestQueue;

    /**
     * The fetched file goes only to ActDetailDocument and is not stored in DataController.
     */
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

    /**
     * page_id is final because the result callback captures it as the key for the stored page.
     */
    public void getSurveys(String module_id, final String page_id) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/";
        GsonRequest<Survey[]> getRequest = new GsonRequest<>(requestUrl,
                Survey[].class, headers, resultSurveys(page_id), resultErrorListener(requestUrl));
        volleyRequestQueue.add(getRequest);
    }

    private Response.Listener<Survey[]> resultSurveys(final String page_id) {
        return new Response.Listener<Survey[]>() {
            @Override
            public void onResponse(Survey[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                // Stored before notifying, so a listener that reads DataController already sees
                // these surveys. Each Arrays.asList call gives a fixed-size list backed by the
                // same response array, so the store and the fragment share the elements.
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
     * register chooses between voting and unvoting on the same endpoint. The callback hands the
     * same flag back to the listener on success.
     */
    public void registerSurveyVote(final String module_id, final String page_id, final String survey_id, final String answer_id, final String membership_id, final boolean register) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/" + survey_id + "/answers/" + answer_id + "/vote";

        PostBody body = new PostBody();
        body.membership_id = membership_id;
        body.register = register;

        // Only request creation and queuing are inside the try. If either fails, the error is
        // logged, the request is never sent, and neither the success listener nor the error
        // listener is called back.
        try {
            GsonRequest<Object> postRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Object.class,
                    headers, body, resultRegisterSurveyVote(register), resultErrorListener(requestUrl));
            volleyRequestQueue.add(postRequest);
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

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

    private Response.Listener<Social[]> resultPageItemsSocial(final String page_id) {
        return new Response.Listener<Social[]>() {
            @Override
            public void onResponse(Social[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                // Stored before the fragments are told, so both see the same page contents in
                // DataController.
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

    private Response.Listener<ExtraField[]> resultExtraFields() {
        return new Response.Listener<ExtraField[]>() {
            @Override
            public void onResponse(ExtraField[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                // The extra fields are stored before the splash screen is told. Its callback takes
                // no data, so it can only find them in DataController.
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

    private Response.Listener<Advertisement[]> resultAdvertisements() {
        return new Response.Listener<Advertisement[]>() {
            @Override
            public void onResponse(Advertisement[] results) {

                Log.d(TAG, results.getClass().getSimpleName() + " fetched: " + results.length);
                // Same ordering as the extra fields: store first, then notify the splash screen
                // without arguments.
                DataController.getInstance().setAdvertisements(Arrays.asList(results));

                if (listener.getClass() == ActSplashscreen.class) {

                    ((ActSplashscreen) listener).onAdvertisementsResult();
                }
            }
        };
    }

    /**
     * The body carries only the current user's membership external reference, read from
     * DataController when the request is built.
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
                // Stored before dispatch, because the splash screen callback gets no argument.
                // ActDetailTeam is also passed the result directly.
                DataController.getInstance().setAllunitedUserData(result);

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen)listener).onAllunitedUserDataResult();
                }else if (listener.getClass() == ActDetailTeam.class) {
                    ((ActDetailTeam)listener).onAllunitedUserDataResult(result);
                }
            }
        };
    }

    public void getAllUnitedTeam(final Group group) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/allunited_team/";

        PostBodyAllUnited body = new PostBodyAllUnited();
        // group and group.getExternalReferences() must be non-null. These reads run before the
        // try, so a NullPointerException here reaches the caller instead of being logged.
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
     * group_id is captured when the request is built. The stored team and the overview callback
     * are therefore keyed by the group that was asked for, even when several team requests are in
     * flight.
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
     * Sends the same team codes as getAllUnitedTeam, plus the user's reference and the register
     * flag. A null group or null external references throws before the try block.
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
            // Void.class because no response data is used; onResponse only signals completion.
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

    /**
     * The user's external reference is appended as a query parameter only when one is set. Without
     * it, the plain standing URL is requested. The error listener receives the full URL, including
     * that parameter.
     */
    public void getLadderLeagueStanding(String id) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + id;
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

                // These are two separate ifs rather than else-if. A class can equal at most one of
                // these, so at most one branch runs.
                if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {

                    ((FragmentTennisLadderLeagueStandings)listener).getLadderLeagueStandingResult(result);
                }
                if (listener.getClass() == ActTennisLadderLeagueMatches.class) {

                    ((ActTennisLadderLeagueMatches)listener).onLadderLeagueStandingResult(result);
                }
            }
        };
    }

    /**
     * challenger and challenged go into the body as the two external references; only the league
     * id is in the URL.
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
     * The scoring user's reference comes from DataController. Here challenger and challenged are
     * the two scores, sent as strings in the body.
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
     * Sent as a POST with the search criteria in the body, although the result is only read. The
     * callback caches by tennisBondsnummer, so it must receive the same value that was sent.
     */
    public void getKnltbPlayers(final String tennisBondsnummer, String playerName) {
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/knltb_players";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = tennisBondsnummer;
        body.playerName = playerName;

        try {
            // The result goes to FragmentKnltb or ActKnltbSearch, the only two listeners matched
            // in getKnltbPlayersResult.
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
                // The null check guards the cache key. A search without a tennisBondsnummer still
                // reaches the listener but is not stored.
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

    /**
     * Teams and tournaments are fetched by separate requests. FragmentKnltbPlayerOverview gets
     * them through separate callbacks, in whichever order the responses arrive.
     */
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

    private Response.Listener<KnltbTeam[]> getKnltbPlayerTeamsResult(final String tennisBondsnummer) {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] result) {

                Log.d(TAG, "Knltb Player Teams result");
                // Unlike the player search, this stores under tennisBondsnummer with no null
                // check, so whatever number was requested becomes the key.
                DataController.getInstance().setKnltbTeams(tennisBondsnummer, Arrays.asList(result));

                if (listener.getClass() == FragmentKnltbPlayerOverview.class) {

                    ((FragmentKnltbPlayerOverview) listener).onKnltbPlayerTeamsResult(Arrays.asList(result));
                }
            }
        };
    }

    /**
     * Keyed by the same tennisBondsnummer as the team request, so both results for one player land
     * under one key in DataController.
     */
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

}
