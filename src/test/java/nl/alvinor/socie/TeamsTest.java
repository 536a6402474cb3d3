/*
 * Robolectric tests that drive the club-teams and club-matches screens from the splash onwards,
 * then call TeamHelper directly. Each UI test first edits the records of the shared `server`
 * object (community app type, membership references, matches, refusals), then starts the app
 * through `mainScreen`, opens a module by its id and polls with `waitFor` until asynchronous loads
 * have filled the views. Assertions cover both the texts on screen and the records the app wrote
 * back, such as `allunited_favorites` or the per-membership filter preferences. The helpers find
 * the pager's visible fragment, scroll a row into view before reading it, and pick up each newly
 * started intent or newly shown dialog. The last two tests build pools, matches and favourites
 * with Gson and check the helper's rules without any screen.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.FragmentOverview;
import nl.alvinor.socie.fragment.FragmentSportFavoriteTeams;
import nl.alvinor.socie.fragment.FragmentSportGroups;
import nl.alvinor.socie.fragment.FragmentSportTeams;
import nl.alvinor.socie.fragment.FragmentSportTypes;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.AllUnitedUserData;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.nested.Pool;

/**
 * Jobs 39, 40, 65 and 66: club teams and matches, opened from the main screen's TEAMS and MATCHES
 * modules as anna (c1, m1) after the splash, against the server replacement (seed/teams.json,
 * TeamsEndpoints); then the rules of TeamHelper and the match filters.
 */
public class TeamsTest extends AppTestCase {

    // ------------------------------------------------------------------ 39 a team and its favourite

    @Test
    public void viewTeamAndMakeItFavourite() {
        // Seeding runs before `mainScreen`, so the splash already loads the SPORT community and
        // the memberships with their references.
        sportsClub();
        // The controller is kept, not just the activity, so the main screen can later be paused
        // and resumed.
        ActivityController<ActMain> controller = mainScreen();
        ActMain main = controller.get();
        openModule(main, "mod-teams");
        // The Favourites tab starts with the one seeded favourite of reference AU1001, team H1.
        ListView favourites = list(shown(main, FragmentSportFavoriteTeams.class));
        // Data arrives asynchronously, so each check polls; `count` gives -1 until the list has an
        // adapter.
        waitFor(() -> count(favourites) == 1);
        assertEquals("Heren 1", text(favourites, 0, R.id.tvName));

        ((ViewPager) main.findViewById(R.id.vpMainModule)).setCurrentItem(1);
        // Index 1 of the pager is the Teams tab, which lists all four club teams.
        ListView teams = list(shown(main, FragmentSportTeams.class));
        waitFor(() -> count(teams) == 4);
        // The row at index 2 is the team whose title must read "Heren 2"; `launch` starts the
        // intent that the tap produced.
        ActDetailTeam team = launch(tap(main, teams, 2));
        // `llTeam` turning visible marks the end of loading the team's data.
        waitFor(() -> team.findViewById(R.id.llTeam).getVisibility() == View.VISIBLE);
        assertEquals("Heren 2", team.getSupportActionBar().getTitle());
        // One pool: its home team's name for the club's side of the last match, its two standing lines.
        assertFalse(team.findViewById(R.id.spPools).isEnabled());
        // The last match's home slot shows the name from the pool's home-team line, and the score
        // reads 0 to 1.
        assertEquals("De Linde H2", text(team, R.id.tvMatchLastHome));
        assertEquals("0", text(team, R.id.tvMatchLastHomeScore));
        assertEquals("1", text(team, R.id.tvMatchLastAwayScore));
        // Two standing lines mean the pool's standing holds just two teams.
        assertEquals(2, ((ViewGroup) team.findViewById(R.id.llStandings)).getChildCount());
        // This team has no next match, training, staff or players, and since it is not a favourite
        // the remove button is hidden as well.
        for (int id : new int[]{R.id.llMatchNext, R.id.llTraining, R.id.llStaff, R.id.llPlayers, R.id.btnFavoritesRemove}) {
            assertEquals(View.GONE, team.findViewById(id).getVisibility());
        }

        // Adding a favourite swaps the two buttons, shows a toast and stores a record on the
        // server.
        team.findViewById(R.id.btnFavoritesAdd).performClick();
        waitFor(() -> team.findViewById(R.id.btnFavoritesRemove).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, team.findViewById(R.id.btnFavoritesAdd).getVisibility());
        assertEquals(team.getString(R.string.team_toast_favorite_added), ShadowToast.getTextOfLatestToast());
        // The stored favourite pairs the membership's reference AU1001 with team code H2.
        assertTrue(favourite("AU1001", "H2"));

        // Back on the main screen the favourites list shows it; from there it can be removed again.
        team.finish();
        // Pausing and resuming the main screen is what should make the favourites tab load the new
        // list.
        controller.pause().resume();
        ((ViewPager) main.findViewById(R.id.vpMainModule)).setCurrentItem(0);
        // The new favourite is appended after the seeded one, so the list grows from 1 to 2 rows.
        waitFor(() -> count(favourites) == 2);
        assertEquals("Heren 2", text(favourites, 1, R.id.tvName));
        // Opening the team from the favourites list shows the remove button at once, because it is
        // already a favourite.
        ActDetailTeam again = launch(tap(main, favourites, 1));
        waitFor(() -> again.findViewById(R.id.btnFavoritesRemove).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.btnFavoritesRemove).performClick();
        waitFor(() -> again.findViewById(R.id.btnFavoritesAdd).getVisibility() == View.VISIBLE);
        // The toast text is read through the first activity, which still resolves the shared
        // string resources.
        assertEquals(team.getString(R.string.team_toast_favorite_removed), ShadowToast.getTextOfLatestToast());
        // Removal deletes only the H2 record; the seeded H1 favourite must stay.
        assertFalse(favourite("AU1001", "H2"));
        assertTrue(favourite("AU1001", "H1"));
    }

    // ------------------------------------------------------------------ 40 results, schedule, standings

    @Test
    public void teamResultsScheduleAndStandings() {
        // The team shown is the single seeded favourite, H1, which plays in more than one pool.
        ActDetailTeam team = openFavouriteTeam();

        // Several pools make the spinner usable.
        assertTrue(team.findViewById(R.id.spPools).isEnabled());
        // In the first pool H1 played its last match away, winning with three goals.
        assertEquals("SV West 1", text(team, R.id.tvMatchLastHome));
        assertEquals("De Linde H1", text(team, R.id.tvMatchLastAway));
        assertEquals("3", text(team, R.id.tvMatchLastAwayScore));
        assertEquals("SV Noord 1", text(team, R.id.tvMatchNextAway));
        // The short standing on the team screen keeps the pool's order, with the club's team
        // second of three.
        assertEquals(Arrays.asList("VV Oost 1", "De Linde H1", "SV West 1"), standingNames(team));
        assertEquals("Dinsdag en donderdag 19:30-21:00, veld 1", text(team, R.id.tvTraining));
        ViewGroup staff = team.findViewById(R.id.llStaffMembers);
        ViewGroup players = team.findViewById(R.id.llPlayerMembers);
        // Staff rows use `tvName` for the person and `tvSub` for the role.
        assertEquals("Bart Bakker", ((TextView) staff.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Trainer", ((TextView) staff.getChildAt(0).findViewById(R.id.tvSub)).getText().toString());
        assertEquals(2, players.getChildCount());
        // Tapping a player opens the membership detail, keyed by `membership_id`.
        players.getChildAt(0).performClick();
        Intent profile = shadowOf(team).getNextStartedActivity();
        assertEquals(ActDetailMembership.class.getName(), profile.getComponent().getClassName());
        assertEquals("m1", profile.getStringExtra("membership_id"));

        // Results of the pool, the last first; a row opens the match, whose team button opens the team.
        team.findViewById(R.id.llMatchLast).performClick();
        // Tapping the last-match block opens the results list of the selected pool.
        Activity results = launch(next(team, ActDetailTeamResults.class));
        ListView played = results.findViewById(R.id.listView);
        // Two played matches, newest first: the away win is row 0 and the older home match is row
        // 1.
        waitFor(() -> count(played) == 2);
        assertEquals("SV West 1", text(played, 0, R.id.tvTeam1));
        assertEquals("De Linde H1", text(played, 1, R.id.tvTeam1));
        // `tapMatch` returns the dialog that appeared after the tap, not whatever dialog was shown
        // before it.
        Dialog match = tapMatch(played, 0);
        assertEquals("1", text(match, R.id.tvScore1));
        assertEquals("3", text(match, R.id.tvScore2));
        // The away locker-room line is the formatted string with room "2".
        assertEquals(results.getString(R.string.matches_dialog_locker_away, "2"), text(match, R.id.tvLockerRoomAway));
        // A played match cannot be saved to the calendar, so the save button is gone.
        assertEquals(View.GONE, match.findViewById(R.id.btnSave).getVisibility());
        match.findViewById(R.id.btnTeam).performClick();
        // The dialog's team button opens the club team's detail with `group_id` team-h1.
        assertEquals("team-h1", next(results, ActDetailTeam.class).getStringExtra("group_id"));

        // Schedule: times, or "to be announced"; a coming match can be saved to the calendar.
        team.findViewById(R.id.llMatchNext).performClick();
        // The next-match block opens the schedule of upcoming matches.
        Activity schedule = launch(next(team, ActDetailTeamSchedule.class));
        ListView upcoming = schedule.findViewById(R.id.listView);
        waitFor(() -> count(upcoming) == 2);
        // A match with a known time shows it; the second has none, so it shows the "to be
        // announced" text.
        assertEquals("14:30", text(upcoming, 0, R.id.tvTime));
        assertEquals(schedule.getString(R.string.team_schedule_tba), text(upcoming, 1, R.id.tvTime));
        match = tapMatch(upcoming, 0);
        assertEquals("14:30", text(match, R.id.tvTime));
        assertEquals("Scheidsrechter: J. Jansen", text(match, R.id.tvInfoText1));
        // Unlike the played match, an upcoming match offers the save button.
        assertEquals(View.VISIBLE, match.findViewById(R.id.btnSave).getVisibility());

        // Another pool: its last match and standing, and the full standing of that pool.
        Spinner pools = team.findViewById(R.id.spPools);
        // Choosing pool 1 reloads the blocks; the wait ends when the last match's away team
        // changes.
        pools.setSelection(1);
        waitFor(() -> "SV Zuid 1".equals(text(team, R.id.tvMatchLastAway)));
        // In the second pool the club's team stands last of three.
        assertEquals(Arrays.asList("SV Zuid 1", "VV Oost 1", "De Linde H1"), standingNames(team));
        team.findViewById(R.id.llStanding).performClick();
        // The standings screen receives the chosen pool index as `poolSelected`; 0 is the fallback
        // if it is absent.
        Intent intent = next(team, ActDetailTeamStandings.class);
        assertEquals(1, intent.getIntExtra("poolSelected", 0));
        Activity standings = launch(intent);
        ListView lines = standings.findViewById(R.id.listView);
        waitFor(() -> count(lines) == 3);
        // The club's team is row 2 with 1 point.
        assertEquals("De Linde H1", text(lines, 2, R.id.tvTeam));
        assertEquals("1", text(lines, 2, R.id.tvPoints));
        // The points column header is "P", and the penalty column stays hidden for this pool.
        assertEquals("P", text(standings, R.id.tvPoints));
        assertEquals(View.GONE, standings.findViewById(R.id.tvPenaltyPoints).getVisibility());
    }

    /**
     * Checks that a match dialog restored after the activity is torn down closes itself when no
     * match is held.
     */
    @Test
    public void matchDialogBackInANewProcessCloses() {
        ActDetailTeam team = openFavouriteTeam();
        team.findViewById(R.id.llMatchLast).performClick();
        Intent intent = next(team, ActDetailTeamResults.class);
        // The results screen is built with a controller, so its lifecycle can be stepped by hand
        // down to destroy.
        ActivityController<ActDetailTeamResults> results = Robolectric.buildActivity(ActDetailTeamResults.class, intent).setup();
        ListView played = results.get().findViewById(R.id.listView);
        waitFor(() -> count(played) == 2);
        tapMatch(played, 0);
        Bundle state = new Bundle();
        // The saved bundle keeps the shown `DialogMatch` fragment for the next instance.
        results.pause().saveInstanceState(state).stop().destroy();
        // The new process holds no match: the dialog that comes back closes.
        DataController.getInstance().setTmpMatch(null);
        // `setup(state)` restores the dialog fragment from the bundle.
        ActDetailTeamResults again = Robolectric.buildActivity(ActDetailTeamResults.class, intent).setup(state).get();
        // The restored dialog finds no match and removes itself, so no fragment with that tag
        // remains.
        waitFor(() -> again.getFragmentManager().findFragmentByTag("DialogMatch") == null);
    }

    /**
     * Checks that on the dashboard the club's team is coloured green even when it plays away.
     */
    @Test
    public void dashboardMarksTheTeamPlayingAwayGreen() {
        sportsClub();
        // Dropping the first upcoming match of `au-h1` leaves a next match in which the club's
        // team is the away side.
        JsonObject h1 = server.find("communities/c1/allunited_teams", "au-h1");
        h1.getAsJsonArray("matchesUpcoming").remove(0);
        server.put("communities/c1/allunited_teams", h1);
        // FragmentOverview is the main screen's first content; its view holds the next-match
        // block.
        View dashboard = shown(mainScreen().get(), FragmentOverview.class).getView();
        // The away view appears only once the match block is inflated, so the test waits for it to
        // exist.
        waitFor(() -> dashboard.findViewById(R.id.tvMatchNextAway) != null);
        TextView away = dashboard.findViewById(R.id.tvMatchNextAway);
        int green = away.getResources().getColor(R.color.txt_green);
        assertEquals("De Linde H1", away.getText().toString());
        // The away team, being the club's, gets `txt_green`, while the home team's colour must
        // differ.
        assertEquals(green, away.getCurrentTextColor());
        assertTrue(green != ((TextView) dashboard.findViewById(R.id.tvMatchNextHome)).getCurrentTextColor());
    }

    // ------------------------------------------------------------------ 65 browse club teams

    @Test
    public void browseClubTeamsByGroupAndSport() {
        // Checks the four tabs of the teams module and the paths from groups and sports down to a
        // team.
        sportsClub();
        // The groups failed at the start: the teams and team groups tabs fetch them.
        server.refuse("GET", "communities/c1/groups", 404);
        ActMain main = mainScreen().get();
        // Refusals are lifted at once, so the tabs' own fetches later succeed.
        server.clearRefusals();
        // Null groups prove the start-up load failed, so the tabs must fetch them themselves.
        assertNull(DataController.getInstance().getGroups());
        openModule(main, "mod-teams");
        ViewPager pager = main.findViewById(R.id.vpMainModule);
        // The pager's titles, in order, name the four tabs.
        assertEquals(Arrays.asList("Favourites", "Teams", "Team groups", "Sports"), titles(pager));
        pager.setCurrentItem(1);
        ListView teams = list(shown(main, FragmentSportTeams.class));
        // The Teams tab loads the groups itself and lists four teams.
        waitFor(() -> count(teams) == 4);
        assertEquals("Dames 1", text(teams, 0, R.id.tvName));

        pager.setCurrentItem(2);
        ListView groups = list(shown(main, FragmentSportGroups.class));
        // Team groups lists three groups, with "Jeugd" last.
        waitFor(() -> count(groups) == 3);
        assertEquals("Jeugd", text(groups, 2, R.id.tvName));
        // A group row opens ActTeams filtered by the extras `teamGroup` and `activityCode`.
        Intent intent = tap(main, groups, 1);
        assertEquals("Senioren", intent.getStringExtra("teamGroup"));
        assertEquals("VB", intent.getStringExtra("activityCode"));
        ActTeams seniors = launch(intent);
        ListView seniorTeams = seniors.findViewById(R.id.listView);
        // Only the two senior teams of activity VB are listed.
        waitFor(() -> count(seniorTeams) == 2);
        assertEquals("Heren 1", text(seniorTeams, 0, R.id.tvName));
        // The second senior team resolves to `group_id` team-h2.
        assertEquals("team-h2", tap(seniors, seniorTeams, 1).getStringExtra("group_id"));

        pager.setCurrentItem(3);
        ListView sports = list(shown(main, FragmentSportTypes.class));
        waitFor(() -> count(sports) == 2);
        // The Sports tab lists two activities, with hockey first.
        assertEquals("Hockey", text(sports, 0, R.id.tvName));
        ActTeams football = launch(tap(main, sports, 1));
        // The ActTeams opened for a sport is titled with the sport's name and lists that sport's
        // groups.
        assertEquals("Voetbal", football.getSupportActionBar().getTitle());
        ListView footballGroups = football.findViewById(R.id.listView);
        waitFor(() -> count(footballGroups) == 2);
        assertEquals("Senioren", text(footballGroups, 0, R.id.tvName));
        // A group row's subtitle is the formatted groups label with the count "2".
        assertEquals(football.getString(R.string.groups_label_groups, "2"), text(footballGroups, 0, R.id.tvSub));
        ActTeams youth = launch(tap(football, footballGroups, 1));
        ListView youthTeams = youth.findViewById(R.id.listView);
        // The second group (youth) holds a single team.
        waitFor(() -> count(youthTeams) == 1);
        ActDetailTeam team = launch(tap(youth, youthTeams, 0));
        waitFor(() -> team.findViewById(R.id.llTeam).getVisibility() == View.VISIBLE);
        assertEquals("JO11-1", team.getSupportActionBar().getTitle());
        // This team has a training text but no pools, so the pool section is gone.
        assertEquals("Woensdag 17:00-18:00", text(team, R.id.tvTraining));
        assertEquals(View.GONE, team.findViewById(R.id.llPools).getVisibility());
    }

    // ------------------------------------------------------------------ 66 club matches and their filter

    @Test
    public void clubMatchesFilteredPerMembership() {
        // Checks the match lists and the filter, whose choices are stored per membership in the
        // default preferences.
        sportsClub();
        // The keys end in the membership id, so "_m2" below must leave m1's lists alone.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        // Another membership's choice does not count for m1.
        prefs.edit().putBoolean("matchesPlayedHome_m2", false).commit();
        ActMain main = mainScreen().get();
        openModule(main, "mod-matches");
        ViewPager pager = main.findViewById(R.id.vpMainModule);
        // The matches module has two tabs: upcoming, then played.
        assertEquals(Arrays.asList("Upcoming", "Played"), titles(pager));
        FragmentMatches upcomingTab = shown(main, FragmentMatches.class);
        ListView upcoming = list(upcomingTab);
        // Three upcoming matches when no filter is set: football first, then a hockey match
        // without a time.
        waitFor(() -> count(upcoming) == 3);
        assertEquals("De Linde H1", text(upcoming, 0, R.id.tvTeam1));
        assertEquals("14:30", text(upcoming, 0, R.id.tvTime));
        assertEquals("Hockey", text(upcoming, 1, R.id.tvActivity));
        assertEquals(main.getString(R.string.team_schedule_tba), text(upcoming, 1, R.id.tvTime));
        // The third upcoming match is cancelled, which the row marks with `tvCanceled`.
        assertEquals(View.VISIBLE, row(upcoming, 2).findViewById(R.id.tvCanceled).getVisibility());
        pager.setCurrentItem(1);
        // The second tab is another FragmentMatches instance; `shown` picks the one now visible.
        FragmentMatches playedTab = shown(main, FragmentMatches.class);
        ListView played = list(playedTab);
        waitFor(() -> count(played) == 3);
        // The newest played match is first: the away win with three goals.
        assertEquals("SV West 1", text(played, 0, R.id.tvTeam1));
        assertEquals("3", text(played, 0, R.id.tvScore2));

        // No hockey, no away matches.
        Dialog filter = openFilter(main);
        ViewGroup activities = filter.findViewById(R.id.llActivities);
        // One checkbox per activity; index 1 is hockey.
        assertEquals(2, activities.getChildCount());
        assertEquals("Hockey", ((CheckBox) activities.getChildAt(1)).getText().toString());
        ((CheckBox) activities.getChildAt(1)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.cbMatchesAway)).setChecked(false);
        // With no stored choice, the teams radio starts on "all teams".
        assertTrue(((RadioButton) filter.findViewById(R.id.rbTeamsAll)).isChecked());
        // The filter is applied by the negative button here, after which both lists reload.
        close(filter);
        // Without hockey and without away matches, upcoming drops from 3 to 2 and played from 3 to
        // 1.
        waitFor(() -> count(upcoming) == 2 && count(played) == 1);
        // The youth team's home match is the remaining second upcoming row.
        assertEquals("De Linde JO11-1", text(upcoming, 1, R.id.tvTeam1));
        assertEquals("De Linde H2", text(played, 0, R.id.tvTeam1));
        // Keys take the form matchesActivity_<activity>_<membership> and
        // matchesPlayedAway_<membership>; the default true shows that false was written.
        assertFalse(prefs.getBoolean("matchesActivity_Hockey_m1", true));
        assertFalse(prefs.getBoolean("matchesPlayedAway_m1", true));

        // The dialog shows the kept choices; my teams leaves the favourite's home match.
        filter = openFilter(main);
        assertFalse(((CheckBox) ((ViewGroup) filter.findViewById(R.id.llActivities)).getChildAt(1)).isChecked());
        assertTrue(((CheckBox) ((ViewGroup) filter.findViewById(R.id.llActivities)).getChildAt(0)).isChecked());
        assertFalse(((CheckBox) filter.findViewById(R.id.cbMatchesAway)).isChecked());
        ((RadioButton) filter.findViewById(R.id.rbTeamsMy)).setChecked(true);
        close(filter);
        String none = main.getString(R.string.matches_no_result);
        // An empty played list shows the no-result text inside its loading view instead of rows.
        waitFor(() -> count(upcoming) == 1 && none.equals(text(playedTab.getView(), R.id.tvLoadingName)));
        assertEquals(View.VISIBLE, playedTab.getView().findViewById(R.id.viewLoading).getVisibility());
        // Choosing "my teams" stores false under `matchesTeams_m1`.
        assertFalse(prefs.getBoolean("matchesTeams_m1", true));

        // The one remaining match is the favourite's football home match.
        Dialog match = tapMatch(upcoming, 0);
        assertEquals("Voetbal", text(match, R.id.tvActivity));
        // For a home match the dialog fills the home locker-room line, here room "3".
        assertEquals(main.getString(R.string.matches_dialog_locker_home, "3"), text(match, R.id.tvLockerRoomHome));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void teamHelperRules() {
        // A plain Gson instance; `fromJson` reads the single-quoted test JSON because it parses
        // leniently.
        Gson gson = new Gson();
        // `pool` wraps the lines into a standing, so only `isHometeam` and `teamname` matter here.
        Pool one = pool(gson, "[{'teamname':'A','isHometeam':false},{'teamname':'De Linde','isHometeam':true}]");
        Pool two = pool(gson, "[{'teamname':'De Linde 1','isHometeam':true},{'teamname':'De Linde 2','isHometeam':true}]");
        // One line marked as home gives that line's team name.
        assertEquals("De Linde", TeamHelper.getTeamNameFromPool(one));
        // Two home lines give no single name, so the result is null.
        assertNull(TeamHelper.getTeamNameFromPool(two));
        // A missing `isHometeam` counts as not home, and a null pool gives null.
        assertNull(TeamHelper.getTeamNameFromPool(pool(gson, "[{'teamname':'A'}]")));
        assertNull(TeamHelper.getTeamNameFromPool(null));
        assertTrue(TeamHelper.hasMultipleHomeTeams(two));
        assertFalse(TeamHelper.hasMultipleHomeTeams(one));
        // A pool without a standing has no lines and so no home teams.
        assertFalse(TeamHelper.hasMultipleHomeTeams(new Pool()));

        // Scores are compared as numbers: 3 against 1 wins; a draw, a loss, a null score or a
        // non-number such as "3-0" all give false.
        assertTrue(TeamHelper.hasTeamWon("3", "1"));
        assertFalse(TeamHelper.hasTeamWon("2", "2"));
        assertFalse(TeamHelper.hasTeamWon("1", "3"));
        assertFalse(TeamHelper.hasTeamWon(null, "1"));
        assertFalse(TeamHelper.hasTeamWon("3-0", "1"));

        // The last match of the club's own team; a later one between others does not count, and of
        // two at the same time the first is kept.
        Match early = match(1000, true, false);
        Match same = match(5000, false, true);
        Match sameLater = match(5000, true, false);
        Match others = match(9000, false, false);
        one.setMatchesPlayed(Arrays.asList(early, same, sameLater, others));
        // Two own matches share the latest time, 5000; the first in the list is kept, and the
        // later `others` match is ignored.
        assertSame(same, TeamHelper.getLastMatchPlayedInPool(one));
        // Across pools the latest own match wins: 3000 in `two`, 5000 in `one`, 7000 in `three`.
        two.setMatchesPlayed(Arrays.asList(match(3000, true, false)));
        Match latest = match(7000, false, true);
        Pool three = new Pool();
        three.setMatchesPlayed(Arrays.asList(latest));
        nl.alvinor.socie.model.AllUnitedTeam team = new nl.alvinor.socie.model.AllUnitedTeam();
        team.setPools(Arrays.asList(two, one, three));
        assertSame(latest, TeamHelper.getLastMatchPlayed(team));
        // With no pools there is no last match, so the result is null.
        team.setPools(Arrays.asList(new Pool[0]));
        assertNull(TeamHelper.getLastMatchPlayed(team));

        // A favourite is a visible team whose three codes match, in any case; other favourites are skipped.
        assertFalse(TeamHelper.isFavoriteTeam("team-h1"));
        // The seeded groups give the helper the codes of each team id.
        DataController.getInstance().setGroups(Arrays.asList(gson.fromJson(server.list("communities/c1/groups"), Group[].class)));
        // The first favourite's activity code XX matches no group; the second matches team-h1's
        // codes in lower case.
        DataController.getInstance().setAllunitedUserData(gson.fromJson("{'events':[],'favoriteTeams':["
                + "{'activitycode':'XX','activitycatcode':'SEN','teamcode':'H2'},"
                + "{'activitycode':'vb','activitycatcode':'sen','teamcode':'h1'}]}", AllUnitedUserData.class));
        // Both the group id and the three codes are compared without regard to case.
        assertTrue(TeamHelper.isFavoriteTeam("TEAM-H1"));
        assertFalse(TeamHelper.isFavoriteTeam("team-h2"));
        // Only the one favourite backed by a group is kept.
        assertEquals(1, DataController.getInstance().getFavoriteTeams().size());
    }

    /**
     * Checks that matches of neither side are left out, that a failing played list shows the
     * failure toast, and that a failing team load shows no body.
     */
    @Test
    public void matchFilterRulesAndFailedLoads() {
        // c1 as it is seeded: no All United member data, so no favourite teams.
        JsonObject neutral = server.find("communities/c1/allunited_matches", "match-1");
        neutral.addProperty("_id", "match-neutral");
        neutral.addProperty("hometeam", "VV Oost 1");
        neutral.addProperty("isHomeTeam", false);
        server.put("communities/c1/allunited_matches", neutral);
        // The played list answers 500, which shows the failure toast without affecting the
        // upcoming list.
        server.refuse("GET", "communities/c1/allunited_matches_played", 500);
        ActMain main = mainScreen().get();
        openModule(main, "mod-matches");
        ListView upcoming = list(shown(main, FragmentMatches.class));
        // A match of neither the home nor the away side is left out, whatever the filter says.
        waitFor(() -> count(upcoming) == 3);
        for (int i = 0; i < 3; i++) {
            assertFalse("VV Oost 1".equals(text(upcoming, i, R.id.tvTeam1)));
        }
        // The failure toast is polled for, since it appears whenever the played request ends.
        waitFor(() -> main.getString(R.string.common_toast_failed).equals(ShadowToast.getTextOfLatestToast()));

        // Without favourite teams only "all teams" can be chosen.
        Dialog filter = openFilter(main);
        assertTrue(((RadioButton) filter.findViewById(R.id.rbTeamsAll)).isChecked());
        // With no favourite teams in this seed, the "my teams" choice is disabled.
        assertFalse(filter.findViewById(R.id.rbTeamsMy).isEnabled());
        close(filter);

        // A team whose All United data fails: the toast, and no body.
        server.refuse("POST", "communities/c1/allunited_team", 500);
        Intent intent = new Intent(main, ActDetailTeam.class).putExtra("group_id", "team-h2");
        ActDetailTeam team = launch(intent);
        // The loading spinner hides when the request ends, even though it failed.
        waitFor(() -> team.findViewById(R.id.progressBarLoading).getVisibility() == View.GONE);
        // The team body never turns visible; only the toast reports the failure.
        assertEquals(View.GONE, team.findViewById(R.id.llTeam).getVisibility());
        assertEquals(main.getString(R.string.common_toast_failed), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Makes c1 a sports club of All United (app type SPORT) and gives its members their All United
     * references, which the app needs before it asks for the member's data.
     */
    private void sportsClub() {
        // Seed edits go through `find` and `put`, so the next request returns the changed record.
        JsonObject community = server.find("communities", "c1");
        community.addProperty("appType", "SPORT");
        server.put("communities", community);
        // Membership id to reference pairs; m1's reference AU1001 is the one used by the
        // favourites checks.
        String[][] references = {{"m1", "AU1001"}, {"m5", "AU1003"}, {"m6", "AU1004"}};
        for (String[] reference : references) {
            JsonObject membership = server.find("communities/c1/memberships", reference[0]);
            // The reference is stored under `extraFields.externalReference` of each membership.
            membership.getAsJsonObject("extraFields").addProperty("externalReference", reference[1]);
            server.put("communities/c1/memberships", membership);
        }
    }

    /** The splash as anna with c1/m1, up to the main screen it opens (kept, to pause and resume it). */
    private ActivityController<ActMain> mainScreen() {
        // The stored login makes the splash skip sign-in and open community c1 with membership m1.
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        Activity splash = launch(ActSplashscreen.class);
        // The main screen is built from the intent the splash started, so it gets the same extras;
        // `setup` runs it up to resumed.
        return Robolectric.buildActivity(ActMain.class, next(splash, ActMain.class)).setup();
    }

    /**
     * Finds a module by its `_id`, clicks it with position and id both equal to the index, and
     * fails the test if it is absent.
     */
    private static void openModule(ActMain main, String moduleId) {
        ListView menu = main.findViewById(R.id.lvMainModules);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Module) menu.getAdapter().getItem(i)).get_id().equals(moduleId)) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("No menu module " + moduleId);
    }

    /**
     * True when a stored favourite has both this reference and this team code; scanning the list
     * covers any number of records.
     */
    private boolean favourite(String reference, String teamcode) {
        for (JsonElement e : server.list("communities/c1/allunited_favorites")) {
            JsonObject favourite = e.getAsJsonObject();
            if (reference.equals(favourite.get("externalReference").getAsString()) && teamcode.equals(favourite.get("teamcode").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The activity of this class that the given one starts next. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        // A one-element array lets the lambda keep the found intent, as lambdas may only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // Each call to `getNextStartedActivity` takes an intent off the queue, so the loop ends on
        // the first one started.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The fragment of this type that the main screen's pager shows. */
    private static <T extends Fragment> T shown(ActMain main, Class<T> type) {
        // The fragment must be the pager's current page (user-visible hint set) and have a view;
        // off-screen pages of the same type are skipped.
        Object[] found = new Object[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /**
     * Page titles in pager order, as the adapter gives them.
     */
    private static java.util.List<String> titles(ViewPager pager) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    private static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(R.id.listView);
    }

    private static java.util.List<String> standingNames(Activity team) {
        ViewGroup lines = team.findViewById(R.id.llStandings);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            names.add(((TextView) lines.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /**
     * -1 before an adapter exists, so a wait for 0 rows cannot pass before anything has loaded.
     */
    private static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** The shown view of a row, brought into view. */
    private static View row(ListView list, int row) {
        // Selected again while waiting: an answer that sets a new adapter scrolls the list back.
        waitFor(() -> {
            // The row is selected again on every poll, because a late adapter change can scroll
            // the list back to the top.
            list.setSelection(row);
            // Child views exist only for visible rows, so the index is taken relative to the first
            // visible position.
            return list.getChildAt(row - list.getFirstVisiblePosition()) != null;
        });
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps the row (brought into view) and answers the activity it starts. */
    private static Intent tap(Activity host, ListView list, int row) {
        // The click passes the row's view with position and id equal; the started intent is taken
        // right away, not polled.
        list.performItemClick(row(list, row), row, row);
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("Nothing started");
        }
        return intent;
    }

    /** Taps a match row and answers the match dialog it shows. */
    /** The sports club's main screen, its teams module, then the one favourite team, shown. */
    private ActDetailTeam openFavouriteTeam() {
        // Shared setup for the team-detail tests: the H1 favourite opened and fully loaded.
        sportsClub();
        ActMain main = mainScreen().get();
        openModule(main, "mod-teams");
        ListView favourites = list(shown(main, FragmentSportFavoriteTeams.class));
        waitFor(() -> count(favourites) == 1);
        ActDetailTeam team = launch(tap(main, favourites, 0));
        waitFor(() -> team.findViewById(R.id.llTeam).getVisibility() == View.VISIBLE);
        return team;
    }

    /**
     * The previous latest dialog is noted first, so the dialog shown by this tap can be told apart
     * from it.
     */
    private static Dialog tapMatch(ListView list, int row) {
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(row(list, row), row, row);
        return shownDialog(before);
    }

    private static Dialog openFilter(ActMain main) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The filter lives in the main screen's options menu.
        shadowOf(main).clickMenuItem(R.id.action_matches_filter);
        return shownDialog(before);
    }

    private static Dialog shownDialog(Dialog before) {
        // A new dialog object must be both the latest and showing; a dialog left over from earlier
        // fails the identity check.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The negative button applies the filter; the wait lasts until the dialog has dismissed.
     */
    private static void close(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Builds a pool with only a standing, whose lines come from the given JSON array text.
     */
    private static Pool pool(Gson gson, String lines) {
        return gson.fromJson("{'standing':{'lines':" + lines + "}}", Pool.class);
    }

    /**
     * A match holding just a begin date in milliseconds and which side is the club's.
     */
    private static Match match(long time, boolean home, boolean away) {
        Match match = new Match();
        match.setBeginDate(new Date(time));
        match.setHomeTeam(home);
        match.setAwayTeam(away);
        return match;
    }
}
