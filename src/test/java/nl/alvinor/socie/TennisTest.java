/*
 * Robolectric tests of the tennis modules: court reservations, the ladder league, the TENNIS_KNLTB
 * player, club, team, match and tournament screens, and the partner search with its availability
 * settings, each driven from the splash as a stored login. `startAs` pauses the Choreographer
 * after the main screen opens, so views advance only through `await`, which idles the main looper
 * by one 16 ms frame per poll; every wait in this file goes through it. Tests change the `server`
 * records before or during a run and then check both the screens and the records the app wrote
 * back. Here `row` builds a fresh view through the adapter rather than reading a scrolled child.
 * The last tests call LadderLeagueHelper and the tennis parsers directly on hand-made data.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.act_tennis.ActKnltbClub;
import nl.alvinor.socie.act_tennis.ActKnltbSearch;
import nl.alvinor.socie.act_tennis.ActKnltbTeam;
import nl.alvinor.socie.act_tennis.ActKnltbTeamMatch;
import nl.alvinor.socie.act_tennis.ActKnltbTournament;
import nl.alvinor.socie.act_tennis.ActTennisSearch;
import nl.alvinor.socie.act_tennis.ActTennisSearchResult;
import nl.alvinor.socie.act_tennis.ActTennisSearchSettings;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.JsonParser;
import nl.alvinor.socie.data.parsers.TennisAttendanceParser;
import nl.alvinor.socie.data.parsers.TennisCourtReservationParser;
import nl.alvinor.socie.data.parsers.TennisCourtSlotsParser;
import nl.alvinor.socie.data.parsers.TennisSlotEndTimeParser;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentTennisCourtReservations;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.helper.LadderLeagueHelper;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourtSlots;

/** Jobs 54-64: court reservations, ladder league, KNLTB and the tennis partner search, from the app's start. */
public class TennisTest extends AppTestCase {

    @Test
    public void myReservationsListAndOpen() {
        // m1 holds two seeded reservations, which the list must show.
        ActMain main = startAs("m1");
        Fragment fragment = openModule(main, "TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class);
        ListView list = fragment.getView().findViewById(R.id.listView);
        // Both conditions are polled because the adapter is set only after the reservations
        // arrive.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Players confirm from the court's confirmationHours before the slot: 48 for Baan 1 (tomorrow), 12 for Baan 2.
        View row = row(list, 0);
        // Row 0 is inside its court's confirmation window and asks to confirm; row 1 is not yet
        // inside it and reads reserved.
        assertEquals(main.getString(R.string.tennis_court_reservations_court_status_confirm), text(row, R.id.tvStatus));
        assertEquals(main.getString(R.string.tennis_court_reservations_court_status_reserved), text(row(list, 1), R.id.tvStatus));
        // The subtitle ends with the court's name.
        assertTrue(text(row, R.id.tvSub).endsWith("Baan 1"));
        assertEquals("Anna", text(row.findViewById(R.id.viewMember1), R.id.tvName));
        assertEquals("Carla", text(row.findViewById(R.id.viewMember2), R.id.tvName));

        // Tapping a row opens the reservation screen with `reservationid` res1.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActTennisCourtReservation.class.getName(), next.getComponent().getClassName());
        assertEquals("res1", next.getStringExtra("reservationid"));

        // With a reservation already, the floating button books another court.
        View fab = main.findViewById(R.id.fabMain);
        // The floating button is awaited because it is shown only after the list loads.
        await(fab::isShown);
        fab.performClick();
        assertEquals(ActTennisCourts.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookFreeSlotAndOpenBookedOne() {
        // m2 has no reservation, so the fragment offers `btnAction` to book one.
        ActMain main = startAs("m2");
        Fragment fragment = openModule(main, "TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class);
        TextView add = fragment.getView().findViewById(R.id.btnAction);
        await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        // `next` launches the courts screen that the tap started.
        ActTennisCourts courts = (ActTennisCourts) next(main);
        ListView list = courts.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null);

        // The slot buttons of the first court, in time order.
        ViewGroup slots = row(list, 0).findViewById(R.id.llSlots);
        slots.getChildAt(0).performClick();   // 10:00 is booked (res1)
        // A booked slot opens its reservation instead of selecting it.
        Intent booked = shadowOf(courts).getNextStartedActivity();
        assertEquals("res1", booked.getStringExtra("reservationid"));

        // Selecting a free slot, then submitting and confirming, creates the reservation.
        slots.getChildAt(1).performClick();   // 11:00 is free
        courts.findViewById(R.id.btnSubmit).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        Activity reservation = next(courts);
        assertTrue(reservation instanceof ActTennisCourtReservation);
        // The courts screen finishes once the new reservation screen is started.
        assertTrue(courts.isFinishing());
        // The new server record is found by its slot id, which combines court, day and time.
        JsonObject made = reservationOfSlot("court1_d1_1100");
        assertNotNull(made);
        assertEquals(made.get("_id").getAsString(), reservation.getIntent().getStringExtra("reservationid"));
        // The booking's contact is m2's reference AU1002.
        assertEquals("AU1002", made.get("reservation_contactid").getAsString());
        await(() -> reservation.findViewById(R.id.btnConfirm).getVisibility() == View.VISIBLE);   // within Baan 1's 48 hours
    }

    @Test
    public void courtsWithoutSlotsLeaveTheListHidden() {
        startAs("m2");
        // Every court's `times` is emptied after login, so the courts fetch returns no slots to
        // show.
        for (JsonElement e : server.list("communities/c1/tennis_courts")) {
            e.getAsJsonObject().add("times", new com.google.gson.JsonArray());   // no slots offered
            server.put("communities/c1/tennis_courts", e.getAsJsonObject());
        }
        ActTennisCourts courts = launch(ActTennisCourts.class);
        // The wait is on the refresh spinner stopping, which marks the end of loading even when
        // nothing is shown.
        await(() -> !((android.support.v4.widget.SwipeRefreshLayout) courts.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // With no slots at all the court list stays hidden.
        assertEquals(View.GONE, courts.findViewById(R.id.llCourts).getVisibility());
    }

    @Test
    public void manageReservationAndItsPlayers() {
        startAs("m1");
        // The reservation screen is opened directly by id, without going through the list.
        ActTennisCourtReservation act = launch(new Intent(app(), ActTennisCourtReservation.class).putExtra("reservationid", "res1"));
        ListView players = act.findViewById(R.id.listView);
        await(() -> players.getAdapter() != null);
        assertEquals(3, players.getAdapter().getCount());   // Anna (owner), Carla, an open place
        assertEquals(act.getString(R.string.tennis_court_reservation_players_add), text(row(players, 2), R.id.tvName));

        // Confirming hides the button and sets the player's status code to "P" on the server.
        act.findViewById(R.id.btnConfirm).performClick();
        await(() -> act.findViewById(R.id.btnConfirm).getVisibility() == View.GONE && players.getAdapter() != null);
        assertEquals("P", player("res1", "AU1001").get("contactstatcode").getAsString());

        // open place → Bart (who plays with Anna in res2) proposed, or the search → ActMembershipSearch → Bart
        players.performItemClick(null, 2, 2);
        assertEquals("Bart Bakker", ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        clickDialog(1);
        // The search is started for a result, so it is taken from the for-result queue.
        Intent search = shadowOf(act).getNextStartedActivityForResult().intent;
        ActMembershipSearch picker = launch(search);
        ListView members = picker.findViewById(R.id.listView);
        members.performItemClick(null, position(members, "Bart Bakker"), 0);
        // The picker's result intent is handed back to the reservation screen as if the picker had
        // finished.
        shadowOf(act).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The positive button confirms adding the chosen member, which grows the list to four
        // rows.
        clickDialog(Dialog.BUTTON_POSITIVE);
        await(() -> players.getAdapter() != null && players.getAdapter().getCount() == 4);
        assertNotNull(player("res1", "AU1003"));

        // Carla → remove
        players.performItemClick(null, 1, 1);
        clickDialog(1);
        clickDialog(Dialog.BUTTON_POSITIVE);
        await(() -> player("res1", "AU1004") == null);

        // Cancelling, once confirmed, deletes the reservation on the server, finishes the screen
        // and shows the cancel toast.
        act.findViewById(R.id.btnCancel).performClick();
        clickDialog(Dialog.BUTTON_POSITIVE);
        await(act::isFinishing);
        assertNull(server.find("communities/c1/tennis_reservations", "res1"));
        assertEquals(act.getString(R.string.tennis_court_reservation_toast_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ladderLeagueChallengeScoreAndMatches() {
        ActMain main = startAs("m1");
        Fragment fragment = openModule(main, "LADDERLEAGUE", FragmentTennisLadderLeagueStandings.class);
        ListView list = fragment.getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Bart Bakker", text(row(list, 0), R.id.tvName));
        assertEquals(main.getString(R.string.ladder_league_challengeable), text(row(list, 0), R.id.tvSub));

        // In the row's action dialog, entry 1 means challenge while the row can be challenged.
        list.performItemClick(null, 0, 0);
        clickDialog(1);   // Challenge
        await(() -> main.getString(R.string.ladder_league_challenged).equals(text(row(list, 0), R.id.tvSub)));

        // Once challenged, entry 1 of the same dialog is "enter score", which opens the score
        // dialog.
        list.performItemClick(null, 0, 0);
        clickDialog(1);   // Enter score
        Dialog score = ShadowDialog.getLatestDialog();
        ((TextView) score.findViewById(R.id.etScore1)).setText("6");
        ((TextView) score.findViewById(R.id.etScore2)).setText("3");
        score.findViewById(R.id.btnSubmit).performClick();
        // The score waits for Bart's: the ranking stays.
        await(() -> main.getString(R.string.ladder_league_score_submitted).equals(text(row(list, 0), R.id.tvSub)));
        assertEquals("Bart Bakker", text(row(list, 0), R.id.tvName));
        // The server ranking keeps the first player (AU1003) on top until the opponent confirms.
        assertEquals("AU1003", server.find("communities/c1/ladder_leagues", "ll1").getAsJsonArray("ranking").get(0).getAsString());
    }

    @Test
    public void ladderLeagueChallengeAnsweredAfterLeaving() {
        ActMain main = startAs("m1");
        Fragment fragment = openModule(main, "LADDERLEAGUE", FragmentTennisLadderLeagueStandings.class);
        ListView list = fragment.getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        list.performItemClick(null, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // Challenge
        // Opening another module replaces the ladder fragment while the challenge request is still
        // under way.
        openModule(main, "TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class);   // left before the answer
        // The server has stored the challenge as a third match.
        await(() -> server.find("communities/c1/ladder_leagues", "ll1").getAsJsonArray("matches").size() == 3);
        // Half a second lets the late answer reach the app; the fragment must stay detached.
        sleepIdle(500);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void ladderLeagueScoreConfirmedByTheOpponent() {
        ActMain main = startAs("m2");   // Tim challenged Carla, who submitted 6-3 for Tim
        Fragment fragment = openModule(main, "LADDERLEAGUE", FragmentTennisLadderLeagueStandings.class);
        ListView list = fragment.getView().findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // m2 is asked to confirm the score the opponent submitted for row 1.
        assertEquals(main.getString(R.string.ladder_league_score_confirm), text(row(list, 1), R.id.tvSub));

        // The dialog comes with the opponent's score filled in, so submitting it confirms the
        // result.
        list.performItemClick(null, 1, 1);
        clickDialog(1);   // Enter score, Carla's filled in
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // The confirmed win swaps the two players: row 1 and row 2 change places.
        await(() -> "Tim de Vries".equals(text(row(list, 1), R.id.tvName)));
        assertEquals("Carla Smit", text(row(list, 2), R.id.tvName));

        // The menu item opens the played matches of the ladder.
        shadowOf(main).clickMenuItem(R.id.action_ladder_league_matches);
        ActTennisLadderLeagueMatches matches = (ActTennisLadderLeagueMatches) next(main);
        ListView played = matches.findViewById(R.id.listView);
        // The adapter is read without waiting: the screen's list is filled when it is created.
        assertEquals(2, played.getAdapter().getCount());
        // The newest match is first, showing the confirmed 6-3 for the winner.
        View newest = row(played, 0);
        assertEquals("Tim de Vries", text(newest, R.id.tvName1));
        assertEquals("6", text(newest, R.id.tvScore1));
        assertEquals("Carla Smit", text(newest, R.id.tvName2));
    }

    @Test
    public void knltbProfileFromMembershipNumber() {
        ActMain main = startAs("m1");
        Fragment knltb = openModule(main, "TENNIS_KNLTB", FragmentKnltb.class);
        View v = knltb.getView();
        await(() -> "12345678".equals(text(v, R.id.tvBondsNumber)) && ((ViewGroup) v.findViewById(R.id.llTournaments)).getChildCount() == 1);
        assertEquals("Anna de Vries", text(v, R.id.tvName));
        // Several clubs are joined with " | ".
        assertEquals("TC De Linde | LTC Lindenhof", text(v, R.id.tvClubName));
        assertEquals("De Linde 1", text(v.findViewById(R.id.llTeams), R.id.tvName));
        assertEquals("Linde Open", text(v.findViewById(R.id.llTournaments), R.id.tvName));
    }

    @Test
    public void knltbWithoutNumberSearchesPlayersAndClubs() {
        // Without a bond number the fragment shows a message and a button to search.
        ActMain main = startAs("m2");
        View v = openModule(main, "TENNIS_KNLTB", FragmentKnltb.class).getView();
        assertEquals(main.getString(R.string.knltb_player_no_knltb_number), text(v, R.id.tvLoadingName));
        v.findViewById(R.id.btnAction).performClick();
        ActKnltbSearch search = (ActKnltbSearch) next(main);
        TextView field = search.findViewById(R.id.etSearch);

        // The search sends nothing for this text, which `sleepIdle` and the request log confirm.
        field.setText("Ba ");   // two characters: nothing is sent
        sleepIdle(800);
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("knltb_players")));
        // A longer term queries `knltb_players`; a player row carries `tennisBondsnummer` into the
        // next screen.
        field.setText("bakker");
        ListView players = listOf(search, R.id.fragmentKnltbListViewPlayers);
        await(() -> players.getAdapter() != null);
        assertEquals("Bart Bakker", text(row(players, 0), R.id.tvName));
        players.performItemClick(null, 0, 0);
        assertEquals("23456789", shadowOf(search).getNextStartedActivity().getStringExtra("tennisBondsnummer"));

        // The clubs button switches the same text field to a club search, whose rows carry
        // `clubNumber`.
        search.findViewById(R.id.btnSearchClubs).performClick();
        field.setText("Zeist");
        ListView clubs = listOf(search, R.id.fragmentKnltbListViewClubs);
        await(() -> clubs.getAdapter() != null);
        assertEquals("LTC Lindenhof", text(row(clubs, 0), R.id.tvName));
        clubs.performItemClick(null, 0, 0);
        assertEquals("1002", shadowOf(search).getNextStartedActivity().getStringExtra("clubNumber"));
    }

    @Test
    public void knltbClubWithItsTeams() {
        startAs("m1");
        // The club's header views are read from the decor view; the teams list sits in the
        // fragment container.
        ActKnltbClub club = launch(new Intent(app(), ActKnltbClub.class).putExtra("clubNumber", "1001"));
        ListView teams = listOf(club, R.id.fragmentKnltbListView);
        await(() -> "TC De Linde".equals(text(club.getWindow().getDecorView(), R.id.tvName)) && teams.getAdapter() != null);
        assertEquals("3512 AC Utrecht", text(club.getWindow().getDecorView(), R.id.tvCity));
        // The route button is shown for a club that has an address.
        assertEquals(View.VISIBLE, club.findViewById(R.id.btnRoute).getVisibility());
        assertEquals("De Linde 2", text(row(teams, 1), R.id.tvName));
        teams.performItemClick(null, 0, 0);
        // A team row opens the team screen with its `teamId`.
        assertEquals("t1", shadowOf(club).getNextStartedActivity().getStringExtra("teamId"));
    }

    @Test
    public void knltbTeamStandingsProgramAndMatches() {
        startAs("m1");
        // A second match for t1 without points is added, to check that unplayed matches do not
        // open.
        server.put("communities/c1/knltb_team_matches", new Gson().fromJson("{\"id\": \"tm2\", \"homeTeamId\": \"t1\", \"awayTeamId\": \"t3\", "
                + "\"homeTeamName\": \"De Linde 1\", \"awayTeamName\": \"Lindenhof 1\", \"dayCount\": 2, \"matchDate\": \"2019-04-14T10:00:00.000Z\"}", JsonObject.class));
        ActKnltbTeam team = launch(new Intent(app(), ActKnltbTeam.class).putExtra("teamId", "t1"));
        // The three tabs of the team screen: standings, program, matches.
        ListView standings = tab(team, 0);
        ListView program = tab(team, 1);
        ListView matches = tab(team, 2);
        await(() -> standings.getAdapter() != null && program.getAdapter() != null && matches.getAdapter() != null);
        assertEquals("Zondag (3)", text(team.getWindow().getDecorView(), R.id.tvLeague));
        assertEquals("Lindenhof 1", text(row(standings, 0), R.id.tvName));
        assertEquals("De Linde 1", text(row(standings, 1), R.id.tvName));
        assertEquals("Lindenhof 1", text(row(program, 0), R.id.tvAway));
        // The top label of the first match row reads "4".
        assertEquals("4", text(row(matches, 0), R.id.tvLabelTop));
        // A played match opens with the opponent's team id and the match id.
        matches.performItemClick(null, 0, 0);
        Intent next = shadowOf(team).getNextStartedActivity();
        assertEquals("t3", next.getStringExtra("teamId"));
        assertEquals("tm1", next.getStringExtra("matchId"));
        // A match not played yet (no points) does not open.
        matches.performItemClick(null, 1, 1);
        assertNull(shadowOf(team).getNextStartedActivity());
    }

    @Test
    public void knltbMatchAndTournamentResults() {
        ActMain main = startAs("m1");
        ActKnltbTeamMatch match = launch(new Intent(app(), ActKnltbTeamMatch.class).putExtra("teamId", "t3").putExtra("matchId", "tm1"));
        // Results are per rubber; set scores are joined by spaces.
        ListView results = listOf(match, R.id.fragmentKnltbListView);
        await(() -> results.getAdapter() != null);
        assertEquals("6-3 4-6 7-5", text(row(results, 0), R.id.tvMatchResult));
        assertEquals("Carla Smit", text(row(results, 1), R.id.tvAway2));
        // Tapping a result shows a dialog fragment tagged `DialogKnltbTeamMatchResult`.
        results.performItemClick(null, 0, 0);
        await(() -> match.getFragmentManager().findFragmentByTag("DialogKnltbTeamMatchResult") != null);

        // The tournament row of the TENNIS_KNLTB fragment opens the tournament screen.
        View v = openModule(main, "TENNIS_KNLTB", FragmentKnltb.class).getView();
        ViewGroup tournaments = v.findViewById(R.id.llTournaments);
        await(() -> tournaments.getChildCount() == 1);
        tournaments.getChildAt(0).performClick();
        ActKnltbTournament tournament = (ActKnltbTournament) next(main);
        ListView matches = listOf(tournament, R.id.fragmentKnltbListView);
        await(() -> matches.getAdapter() != null);
        assertEquals("Linde Open", text(tournament.getWindow().getDecorView(), R.id.tvName));
        // Each tournament match row carries its category label, "DE 7" for the first.
        assertEquals("DE 7", text(row(matches, 0), R.id.tvCategory));
        assertEquals("Sanne Visser", text(row(matches, 0), R.id.tvAway1));
    }

    @Test
    public void knltbMatchResultDialogAfterRotation() {
        startAs("m1");
        Intent intent = new Intent(app(), ActKnltbTeamMatch.class).putExtra("teamId", "t3").putExtra("matchId", "tm1");
        // Built with a controller so it can be torn down with saved state.
        ActivityController<ActKnltbTeamMatch> screen = Robolectric.buildActivity(ActKnltbTeamMatch.class, intent).setup();
        ListView results = listOf(screen.get(), R.id.fragmentKnltbListView);
        await(() -> results.getAdapter() != null);
        results.performItemClick(null, 0, 0);
        await(() -> screen.get().getFragmentManager().findFragmentByTag("DialogKnltbTeamMatchResult") != null);
        // Turning the device brings the dialog back without its result: it closes.
        Bundle state = new Bundle();
        // The saved bundle keeps the dialog fragment, but not the result it showed.
        screen.pause().saveInstanceState(state).stop().destroy();
        ActKnltbTeamMatch turned = Robolectric.buildActivity(ActKnltbTeamMatch.class, intent).setup(state).get();
        // The restored dialog has no result and removes itself.
        await(() -> turned.getFragmentManager().findFragmentByTag("DialogKnltbTeamMatchResult") == null);
    }

    @Test
    public void knltbMatchResultRowReusedForATwoSetMatch() {
        startAs("m1");
        ActKnltbTeamMatch match = launch(new Intent(app(), ActKnltbTeamMatch.class).putExtra("teamId", "t3").putExtra("matchId", "tm1"));
        ListView results = listOf(match, R.id.fragmentKnltbListView);
        await(() -> results.getAdapter() != null);
        // The list hands the row of the three-set match to the two-set match: no third set is left.
        View reused = results.getAdapter().getView(1, row(results, 0), results);
        // The second set is filled, while both third-set fields are cleared rather than left from
        // the recycled row.
        assertEquals("3", text(reused, R.id.tvHomeSet2));
        assertEquals("", text(reused, R.id.tvHomeSet3));
        assertEquals("", text(reused, R.id.tvAwaySet3));
    }

    @Test
    public void tennisPartnerSearch() {
        ActMain main = startAs("m1");
        openModule(main, "TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class);
        // The menu item is found by its shown title and selected through the activity.
        android.view.Menu menu = shadowOf(main).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Tennismaatje zoeken".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                main.onOptionsItemSelected(menu.getItem(i));
            }
        }
        ActTennisSearch search = (ActTennisSearch) next(main);
        // The search screen loads the member's availability first.
        await(() -> search.findViewById(R.id.viewLoading).getVisibility() != View.VISIBLE);
        // The toolbar's title-only Availability item is painted white on the dark community colour.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The toolbar item's view appears only after the menu is laid out, so the search repeats
        // on each frame.
        await(() -> {
            search.findViewById(R.id.toolbar).findViewsWithText(found, search.getString(R.string.tennis_search_settings_title), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        CharSequence title = ((TextView) found.get(0)).getText();
        // The title text carries a span whose colour is white.
        assertEquals(search.getResources().getColor(R.color.white), ((android.text.Spanned) title).getSpans(0, title.length(), android.text.style.ForegroundColorSpan.class)[0].getForegroundColor());
        android.widget.Spinner days = search.findViewById(R.id.spDays);

        days.setSelection(1);   // Monday afternoon: Carla and Bart play singles; Anna's singles are women's
        // Each search with results starts ActTennisSearchResult; `next` launches it to read its
        // list.
        search.findViewById(R.id.btnSearch).performClick();
        ListView list = ((ActTennisSearchResult) next(search)).findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Carla Smit", text(row(list, 0), R.id.tvName));
        // Switching to mixed singles changes the single match from the first player to another.
        search.findViewById(R.id.viewBtnTypeSingleMixed).performClick();
        search.findViewById(R.id.btnSearch).performClick();
        list = ((ActTennisSearchResult) next(search)).findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bart Bakker", text(row(list, 0), R.id.tvName));

        days.setSelection(2);   // Tuesday: nobody
        search.findViewById(R.id.btnSearch).performClick();
        // With no match a toast appears and no result screen is started.
        await(() -> search.getString(R.string.tennis_search_toast_no_result).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void availabilityFirstSetThenEdited() {
        startAs("m2");   // no availability yet: the partner search sends the member to the settings
        Activity search = launch(ActTennisSearch.class);
        // For m2, with no availability, the search sends the member to the settings screen.
        ActTennisSearchSettings settings = (ActTennisSearchSettings) next(search);
        ViewGroup dayParts = settings.findViewById(R.id.llDayParts);
        // One row per weekday, seven in all.
        await(() -> dayParts.getChildCount() == 7);
        dayParts.getChildAt(0).findViewById(R.id.viewBtnDayEvening).performClick();   // Monday evening
        settings.findViewById(R.id.viewBtnTypeDouble).performClick();
        ((TextView) settings.findViewById(R.id.etRemarks)).setText("Na het werk");
        settings.findViewById(R.id.btnSave).performClick();
        await(settings::isFinishing);
        // The saved record is found by m2's reference.
        JsonObject saved = availability("AU1002");
        // Monday evening is stored as `mon_period3` = "1", and doubles as `double_default` = "1".
        assertEquals("1", saved.get("mon_period3").getAsString());
        assertEquals("1", saved.get("double_default").getAsString());
        // The saved record also carries `strength_single` "8", although the test never set it.
        assertEquals("8", saved.get("strength_single").getAsString());
        assertEquals("Na het werk", saved.get("remarks").getAsString());
        assertEquals(settings.getString(R.string.toast_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void availabilityReloadShowsTheSavedTypes() {
        startAs("m1");   // singles only
        // A controller lets the screen be paused and resumed.
        org.robolectric.android.controller.ActivityController<ActTennisSearchSettings> controller = org.robolectric.Robolectric.buildActivity(ActTennisSearchSettings.class).setup();
        View loading = controller.get().findViewById(R.id.viewLoading);
        await(() -> loading.getVisibility() != View.VISIBLE);
        View doubles = controller.get().findViewById(R.id.viewBtnTypeDouble);
        // Doubles is selected but not saved.
        doubles.performClick();
        controller.pause().resume();   // back on the screen without saving: the stored values load again
        await(() -> loading.getVisibility() != View.VISIBLE);
        // After the reload, doubles shows no selection mark again.
        assertEquals(View.GONE, doubles.findViewById(R.id.tvSelected).getVisibility());
    }

    @Test
    public void tessTennisClubLadderAndCourtsOpen() {
        // A second community, c-tc, checks that the modules work for another club.
        ActMain main = startAs("tess@example.org", "c-tc", "tc-m1");
        ListView ladder = openModule(main, "LADDERLEAGUE", FragmentTennisLadderLeagueStandings.class).getView().findViewById(R.id.listView);
        await(() -> ladder.getAdapter() != null && ladder.getAdapter().getCount() == 3);   // a ladder without matches yet
        assertEquals("Teun Jager", text(row(ladder, 0), R.id.tvName));
        assertEquals(main.getString(R.string.ladder_league_challengeable), text(row(ladder, 0), R.id.tvSub));

        TextView add = openModule(main, "TENNIS_COURT_RESERVATION", FragmentTennisCourtReservations.class).getView().findViewById(R.id.btnAction);
        await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        // The add button leads to the courts list, here two courts.
        ListView courts = next(main).findViewById(R.id.listView);
        await(() -> courts.getAdapter() != null && courts.getAdapter().getCount() == 2);
    }

    @Test
    public void ladderLeagueHelperMatchesTheUsersChallenges() {
        // The helper compares against the current membership's reference, AU1001.
        Membership me = new Gson().fromJson("{'_id':'m1','extraFields':{'externalReference':'AU1001'}}", Membership.class);
        DataController.getInstance().setUserMembership(me);
        DataController.getInstance().addLadderLeagueStanding(new Gson().fromJson("{'preferences':{'coursecode':'L'},'matchUpcoming':["
                + "{'matchId':'a','challenger':'au1001','challenged':'AU1003'},{'matchId':'b','challenger':'AU1004','challenged':'AU1001'},"
                + "{'matchId':'c','challenger':'AU1003','challenged':'AU1002'}]}", LadderLeagueStanding.class));
        // Standing "E" has no upcoming matches at all.
        DataController.getInstance().addLadderLeagueStanding(new Gson().fromJson("{'preferences':{'coursecode':'E'}}", LadderLeagueStanding.class));

        assertTrue(LadderLeagueHelper.isChallenged("L", "AU1003"));    // I challenged AU1003 (case ignored)
        assertFalse(LadderLeagueHelper.isChallenger("L", "AU1003"));
        assertTrue(LadderLeagueHelper.isChallenger("L", "AU1004"));    // AU1004 challenged me
        assertFalse(LadderLeagueHelper.isChallenged("L", "AU1004"));
        assertFalse(LadderLeagueHelper.isChallenged("L", "AU1002"));   // a match without me
        assertEquals("a", LadderLeagueHelper.getMatch("L", "AU1003").getMatchId());   // first match with the player on either side
        assertEquals("c", LadderLeagueHelper.getMatch("L", "AU1002").getMatchId());
        assertNull(LadderLeagueHelper.getMatch("L", "AU9999"));
        assertFalse(LadderLeagueHelper.isChallenged("E", "AU1003"));   // no upcoming matches
        assertNull(LadderLeagueHelper.getMatch("E", "AU1003"));
    }

    @Test
    public void tennisParsersKeepPlacesOfBadEntries() throws Exception {
        // An empty array or text that is not JSON gives null rather than an empty result.
        assertNull(TennisCourtSlotsParser.parse("[]"));
        assertNull(TennisCourtSlotsParser.parse("no json"));
        assertNull(TennisCourtReservationParser.parse("[]"));
        assertNull(TennisSlotEndTimeParser.parse("[]"));
        assertNull(TennisAttendanceParser.parse("[]"));
        // The JSONArray overload on an empty array gives a zero-length array, not null.
        assertEquals(0, TennisAttendanceParser.parse(new org.json.JSONArray()).length);

        // Single quotes are accepted by the parser; the input mixes good and bad entries at each
        // level.
        TennisCourtSlots[] courts = TennisCourtSlotsParser.parse("[{'courtName':'Baan 1','isAllUnitedImageAvailable':true,'slots':["
                + "{'reservationid':'s1','statuscode':1,'beginDate':'2030-05-12T10:00:00.000Z','show_location':true,"
                + "'slotEndTimes':[{'endTime':'10:45','peopleCount':2},{'endTime':'11:00','peopleCount':'x'}],"
                + "'attendance':[{'contactid':'AU1','show_res_drop':true},{'contactid':'AU2','show_res_drop':null}],'contacts_proposed':[]},"
                + "{'reservationid':'s2','statuscode':'x'}]},"
                + "{'courtName':'Baan 2','slots':[]}, 'no object']");
        // Three entries keep their places; the non-object string becomes null at index 2.
        assertEquals(3, courts.length);
        assertNull(courts[2]);
        assertTrue(courts[1].getSlots().isEmpty());
        assertTrue(courts[0].isAllUnitedImageAvailable());
        TennisCourtReservation slot = courts[0].getSlots().get(0);
        assertNull(courts[0].getSlots().get(1));   // a wrong statuscode drops the whole slot
        assertEquals(Integer.valueOf(1), slot.getStatuscode());
        assertEquals(JsonParser.stringToDate("2030-05-12T10:00:00.000Z"), slot.getBeginDate());
        // A numeric `peopleCount` is read; the non-number "x" nulls that end-time entry while
        // keeping its place.
        assertEquals(2, slot.getSlotEndTimes().get(0).getPeopleCount());
        assertNull(slot.getSlotEndTimes().get(1));
        assertTrue(slot.getAttendance().get(0).isShow_res_drop());
        assertNull(slot.getAttendance().get(1));   // show_res_drop null: the entry is dropped
        assertNull(slot.getContacts_proposed());   // an empty list leaves the field unset
    }

    // ------------------------------------------------------------------ helpers

    private ActMain startAs(String membershipId) {
        // Logs in to community c1 with the seeded account and the given membership.
        return startAs("anna@example.org", "c1", membershipId);
    }

    private ActMain startAs(String email, String communityId, String membershipId) {
        storeLogin(email, "Secret123", communityId, membershipId);
        // `followTo` follows the splash to the main screen it starts.
        ActMain main = followTo(launch(ActSplashscreen.class), ActMain.class);
        // From here frames come only as await advances the clock: a spinner left running by a
        // closed screen would otherwise keep one idle() drawing frames without end.
        ShadowChoreographer.setPaused(true);
        // Start-up is done once memberships and ladder leagues are loaded; tests begin only after
        // both.
        await(() -> DataController.getInstance().getMemberships() != null && DataController.getInstance().getLadderLeagues() != null);
        return main;
    }

    /** Opens the module of this type from the drawer menu and waits for its fragment's view. */
    /** Like follow, but the waits let frames pass. */
    private static Activity next(Activity from) {
        // Takes the next started intent, waiting frame by frame, and launches it.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(started[0]);
    }

    /** Like waitFor, but each round also lets one frame (16 ms of the looper's clock) pass. */
    private static void await(BooleanSupplier condition) {
        // With the Choreographer paused, these 16 ms steps are what move the main looper's clock
        // forward.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        });
    }

    /**
     * Clicks each module of this type (matched on `getType`, not `_id`), then waits for a fragment
     * of the class with a view; the last such fragment is returned.
     */
    private static <T extends Fragment> T openModule(ActMain main, String type, Class<T> fragmentClass) {
        ListView modules = main.findViewById(R.id.lvMainModules);
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            if (type.equals(((Module) modules.getAdapter().getItem(i)).getType())) {
                modules.performItemClick(null, i, 0);
            }
        }
        Object[] found = new Object[1];
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (fragmentClass.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return fragmentClass.cast(found[0]);
    }

    private static View row(ListView list, int position) {
        // Builds the row with no convertView, so it reads the adapter's data even for rows that
        // are not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks a button (Dialog.BUTTON_*) or, for which >= 0, a list item of the latest dialog. */
    private static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        if (dialog instanceof android.app.AlertDialog) {
            android.app.AlertDialog alert = (android.app.AlertDialog) dialog;
            if (which >= 0) {
                alert.getListView().performItemClick(null, which, which);
            } else {
                alert.getButton(which).performClick();
            }
        } else {
            android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) dialog;
            if (which >= 0) {
                alert.getListView().performItemClick(null, which, which);
            } else {
                alert.getButton(which).performClick();
            }
        }
        // One frame passes so that the click's effects run before the caller goes on.
        await(() -> true);
    }

    /**
     * Scans the server's reservations for the one with this `slotid`, or returns null.
     */
    private JsonObject reservationOfSlot(String slotId) {
        for (JsonElement e : server.list("communities/c1/tennis_reservations")) {
            if (slotId.equals(e.getAsJsonObject().get("slotid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The list of the FragmentKnltbListView in the container. */
    private static ListView listOf(android.support.v4.app.FragmentActivity activity, int containerId) {
        // The fragment in the container exists before its view does, so the view is awaited.
        await(() -> activity.getSupportFragmentManager().findFragmentById(containerId).getView() != null);
        return activity.getSupportFragmentManager().findFragmentById(containerId).getView().findViewById(R.id.listView);
    }

    /** The list of the team screen's tab. */
    private static ListView tab(ActKnltbTeam team, int position) {
        // The page fragment is taken from the pager's adapter by position, and its view is
        // awaited.
        Fragment page = ((nl.alvinor.socie.adapter.ViewPagerAdapter) ((android.support.v4.view.ViewPager) team.findViewById(R.id.viewpager)).getAdapter()).getItem(position);
        await(() -> page.getView() != null);
        return page.getView().findViewById(R.id.listView);
    }

    /**
     * The position of the first row whose name matches; the test fails if no row has it.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(text(row(list, i), R.id.tvName))) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Waits wall-clock time while still passing frames, so delayed work on the looper can run.
     */
    private static void sleepIdle(long millis) {
        long until = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > until);
    }

    /**
     * The attendance entry of a reservation with this contact id, or null once removed.
     */
    private JsonObject player(String reservationId, String ref) {
        for (JsonElement e : server.find("communities/c1/tennis_reservations", reservationId).getAsJsonArray("attendance")) {
            if (ref.equals(e.getAsJsonObject().get("contactid").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The stored availability record of a reference, or null if none exists.
     */
    private JsonObject availability(String ref) {
        for (JsonElement e : server.list("communities/c1/tennis_player_availability")) {
            if (ref.equals(e.getAsJsonObject().get("externalReference").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
