package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.ActTennisCourtReservation;
import nl.alvinor.socie.ActTennisCourts;
import nl.alvinor.socie.act_tennis.ActKnltbClub;
import nl.alvinor.socie.act_tennis.ActKnltbSearch;
import nl.alvinor.socie.act_tennis.ActKnltbTeam;
import nl.alvinor.socie.act_tennis.ActKnltbTeamMatch;
import nl.alvinor.socie.act_tennis.ActKnltbTournament;
import nl.alvinor.socie.fragment.FragmentTennisCourtReservations;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.model.post.PostBodyKnltb;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlots;
import nl.alvinor.socie.util.UtilServer;

/**
 * Loads data over Volley, including KNLTB tennis data and tennis court reservations.
 */
public class VolleyFeedLoader {

    private String TAG = "VolleyFeedLoader";

    /**
     * Static, so one queue is shared by every instance and must be assigned before any request
     * method runs. If it is null, add() throws a NullPointerException, the catch below logs it,
     * and neither the listener nor the error listener is ever called.
     */
    private static RequestQueue volleyRequestQueue;

    /**
     * Typed as Object. Each result handler casts it only after an exact class match, and silently
     * drops the result for any other listener type.
     */
    private Object listener;

    private String community_id;

    private Map<String, String> headers;

    public void getKnltbPlayerTournamentMatches(final String bond, final String tournament_id){
        // With community_id "42" this gives host +
        // "communities/42/knltb_player_tournament_matches". A null community_id is concatenated as
        // the text "null".
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_player_tournament_matches";

        //Set body params:
        PostBodyKnltb pb = new PostBodyKnltb();
        pb.tennisBondsnummer = bond;
        pb.tournamentId = tournament_id;

        // Any exception while building or queueing the request is only logged, so the caller gets
        // no result and no error callback.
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

    private Response.Listener<KnltbTournamentMatch[]> getKnltbPlayerTournamentMatchesResult(final String tournament_id){
        return new Response.Listener<KnltbTournamentMatch[]>() {
            @Override
            public void onResponse(KnltbTournamentMatch[] response) {
                Log.d(TAG, "Knltb Player Tournament match result");

                // The cache is written before the listener runs, so a listener that reads
                // DataController sees the new matches. The key is tournament_id alone, so results
                // for two bond numbers on the same tournament overwrite each other.
                DataController.getInstance().setKnltbTournamentMatches(tournament_id, Arrays.asList(response));
                // Exact class comparison, not instanceof: a subclass of the activity receives no
                // callback. The listener must be non-null by the time any response is delivered,
                // because getClass() is called on it unconditionally.
                if(listener.getClass() == ActKnltbTournament.class){
                    ((ActKnltbTournament)listener).onKnltbPlayerTournamentMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeams(final String team_id, final String club_number){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/knltb_teams";

        //Set body params:
        PostBodyKnltb pb = new PostBodyKnltb();
        // Null ids are left unset on the body rather than assigned, so both may be absent from the
        // request.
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
                // team_id wins only when exactly one team comes back. With zero or several teams
                // and a non-null club_number, the list is cached as that club's teams instead.
                // With both ids null, nothing is cached but the listener is still notified.
                if(team_id != null && response.length == 1) {
                    // Only the single returned team is stored, keyed by the requested team_id
                    // rather than any id inside the response.
                    DataController.getInstance().setKnltbTeam(team_id, response[0]);
                } else if(club_number != null) {
                    DataController.getInstance().setKnltbClubTeams(club_number, Arrays.asList(response));
                }

                // Both listener types receive the same list, whichever cache branch ran above.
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

    private Response.Listener<KnltbTeamStanding[]> getKnltbTeamStandingsResult(final String department_id){
        return new Response.Listener<KnltbTeamStanding[]>() {
            @Override
            public void onResponse(KnltbTeamStanding[] response) {
                Log.d(TAG, "Knltb Team standings result");
                // Standings are cached per department_id and then the same data is passed on to
                // the team screen.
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

    private Response.Listener<KnltbTeamMatch[]> getKnltbTeamMatchesResult(final String team_id){
        return new Response.Listener<KnltbTeamMatch[]>() {
            @Override
            public void onResponse(KnltbTeamMatch[] response) {
                Log.d(TAG, "Knltb Team matches result");
                // Stored as the played matches for this team, separate from the programme stored
                // by getKnltbTeamProgramResult under the same team_id.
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

    private Response.Listener<KnltbTeamProgram[]> getKnltbTeamProgramResult(final String team_id){
        return new Response.Listener<KnltbTeamProgram[]>() {
            @Override
            public void onResponse(KnltbTeamProgram[] response) {
                Log.d(TAG, "Knltb Team program result");
                // Stored as the team's programme; it shares team_id with the played matches but
                // goes to a different cache setter.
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
        // club_number takes precedence: club_name is sent only when club_number is null. If both
        // are null, the search body carries neither.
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

    private Response.Listener<KnltbClub[]> getKnltbClubsResult(){
        return new Response.Listener<KnltbClub[]>() {
            @Override
            public void onResponse(KnltbClub[] response) {
                Log.d(TAG, "Knltb Clubs result");

                // Stored without a key, so each search result replaces the previous club list
                // regardless of the number or name searched for.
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

    private Response.Listener<KnltbTeamMatchResult[]> getKnltbTeamMatchResultsResult(final String match_id){
        return new Response.Listener<KnltbTeamMatchResult[]>() {
            @Override
            public void onResponse(KnltbTeamMatchResult[] response) {
                Log.d(TAG, "Knltb Team match results result");

                // Cached by match_id only; team_id is sent to the server but is not part of the
                // cache key.
                DataController.getInstance().setKnltbTeamMatchResults(match_id, Arrays.asList(response));
                if(listener.getClass() == ActKnltbTeamMatch.class){
                    ((ActKnltbTeamMatch)listener).onKnltbTeamMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getUserTennisReservations(){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservations_registered";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        // Every tennis request identifies the user by the current membership's external reference,
        // read at call time rather than at construction.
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
                // getSimpleName() on the array class yields "TennisCourtReservation[]", so three
                // reservations log "TennisCourtReservation[] fetched: 3".
                Log.d(TAG, response.getClass().getSimpleName() + " fetched: " + response.length);

                // Reservation results are only forwarded to the listener and are not stored in
                // DataController, unlike the KNLTB results above.
                if(listener.getClass() == FragmentTennisCourtReservations.class){
                    ((FragmentTennisCourtReservations)listener).onUserTennisReservationsResult(Arrays.asList(response));
                }
            }
        };
    }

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

    public void getTennisCourtReservation(final String reservation_id){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_view";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        // The reservation is fetched by id; the single-object response type means the server must
        // return a JSON object here, not an array.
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

    public void createTennisCourtReservation(final String slot_id, final String md5slotkey){
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        // The slot id travels in the reservationid field of the body; action_type tells the shared
        // edit endpoint to treat it as a slot.
        pb.reservationid = slot_id;
        pb.action_type = "slot_reserve";
        // Passed through unchanged from the caller; no key is computed here.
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

    private Response.Listener<TennisCourtReservation> resultCreateTennisCourtReservation(){
        return new Response.Listener<TennisCourtReservation>() {
            @Override
            public void onResponse(TennisCourtReservation response) {
                Log.d(TAG, "TennisCourtReservation fetched");

                // The create result goes to the courts screen, while confirm, remove and
                // membership changes report to the reservation screen.
                if(listener.getClass() == ActTennisCourts.class){
                    ((ActTennisCourts)listener).onCreateTennisCourtReservationResult(response);
                }
            }
        };
    }

    public void confirmTennisCourtReservation(final String reservationid){
        // The same endpoint serves create, confirm, drop and update; only action_type and the
        // accompanying fields tell the requests apart.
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

    public void removeTennisCourtReservation(final String reservationid){
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        pb.reservationid = reservationid;
        // Same action as removeMembershipFromTennisCourtReservation, but sent with the current
        // user's membership reference rather than one supplied by the caller.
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

    public void addMembershipToTennisCourtReservation(final String reservationid, final String contact_edit){
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        pb.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        pb.reservationid = reservationid;
        pb.action_type = "res_update";
        // Sent alongside the user's own external reference; contact_edit is passed through as
        // given.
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

    public void removeMembershipFromTennisCourtReservation(final String reservationid, final String external_reference){
        final String url = UtilServer.getHost() + "communities/" + this.community_id + "/tennis_reservation_edit";

        //Set body params:
        PostBodyAllUnited pb = new PostBodyAllUnited();
        // The caller's reference replaces the current user's, so the drop applies to that
        // membership on the reservation. The same value is handed back to the listener on success.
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
     * Captures externalReference so the listener can tell which membership was removed; the
     * response body itself is not inspected.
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

}
