/*
 * Shows the tennis ladder league matches for one course in a pull-to-refresh list. The course code
 * and module id come from the intent, and the activity closes at once if either is missing.
 * onResume uses a standing already held by DataController; if there is none, it fetches one and
 * shows the refresh spinner. Each standing is turned by updateListView into one list: upcoming
 * matches first, then results, each group newest first. While scrolling, the header above the list
 * names the group of the top visible row.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterTennisLadderLeagueMatches;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.nested.LadderLeagueMatch;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTennisLadderLeagueMatches extends ParentCommunityActivity {
    private nl.alvinor.socie.model.Module module;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private LadderLeagueStanding ladderLeagueStanding;
    /**
     * Key for the standing, both in the DataController lookup and in the fetch; it is also passed
     * to the adapter.
     */
    private String coursecode;
    /**
     * Rebuilt by each updateListView call; the scroll listener reads it to decide whether the
     * header can be updated.
     */
    private List<LadderLeagueMatch> matches;
    /**
     * Header text that changes with the group of the first visible row.
     */
    private TextView tvFirstChar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tennis_ladder_league_matches);

        ToolbarHelper.init(this, getString(R.string.ladder_league_actionbar_ic_matches));

        // Both extras are needed for the lookups below, so the screen finishes instead of running
        // with null keys; onResume then returns early because of isFinishing.
        if (getIntent().getStringExtra("module_id") == null || getIntent().getStringExtra("coursecode") == null) {
            finish();
            return;
        }

        String module_id = getIntent().getStringExtra("module_id");
        this.module = DataController.getInstance().getModule(module_id);
        this.coursecode = getIntent().getStringExtra("coursecode");

        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always fetches again, even when a cached standing was shown.
                loadLadderLeagueStandings();
            }
        });

        this.tvFirstChar = (TextView) findViewById(R.id.tvFirstChar);
        tvFirstChar.setBackgroundResource(R.drawable.bg_rounded_ladder_league);

        this.listView = (ListView) findViewById(R.id.listView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll events can come before any standing is loaded, or after an empty one,
                // when no adapter was set; both cases leave the header alone.
                if (matches == null) return;
                if (matches.size() <= 0) return;

                if (listView.getAdapter().getItem(firstVisibleItem) == null) return;

                LadderLeagueMatch match = (LadderLeagueMatch) listView.getAdapter().getItem(firstVisibleItem);

                // Rows whose challenge status equals "Uitdaging" (ignoring case) get the
                // challenges label; every other status gets the played label. Because upcoming
                // matches come first, the label switches as the scroll moves past the last
                // upcoming row.
                if(match.getChallengeStatus().equalsIgnoreCase("Uitdaging")) {
                    tvFirstChar.setText(R.string.ladder_league_matches_challenges);
                } else {
                    tvFirstChar.setText(R.string.ladder_league_matches_played);
                }
            }
        });

        UtilAnalytics.logScreen(this, "Ladder League Matches");
    }

    @Override
    protected void onResume() {
        super.onResume();


        // onCreate may already have called finish() for missing extras, leaving coursecode and the
        // views unset, so nothing is loaded.
        if (isFinishing()) return;

        // Uses the standing DataController already holds, so returning to the screen does not need
        // a network round trip.
        ladderLeagueStanding = DataController.getInstance().getLadderLeagueStanding(coursecode);

        if (ladderLeagueStanding != null) {
            updateListView();
        } else {
            loadLadderLeagueStandings();
        }
    }

    /**
     * Starts the spinner before the request; onLadderLeagueStandingResult or requestFailed stops
     * it again.
     */
    private void loadLadderLeagueStandings() {
        swipeRefreshLayout.setRefreshing(true);
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.getLadderLeagueStanding(coursecode);
    }

    /**
     * Handles a fetched standing: it stops the spinner, keeps the standing for later rebuilds and
     * redraws the list.
     */
    public void onLadderLeagueStandingResult(LadderLeagueStanding standing) {
        swipeRefreshLayout.setRefreshing(false);
        this.ladderLeagueStanding = standing;
        updateListView();
    }

    private void updateListView() {
        // Sorts by date and time, newest first, because rhs is compared to lhs. For example, with
        // matches at 10:00 and 12:00, compare(10:00, 12:00) is positive, so 12:00 comes first.
        Comparator<LadderLeagueMatch> matchesComparator = new Comparator<LadderLeagueMatch>() {
            @Override
            public int compare(LadderLeagueMatch lhs, LadderLeagueMatch rhs) {
                return rhs.getDateTime().compareTo(lhs.getDateTime());
            }
        };

        // Either list may be null and is then skipped; the upcoming matches are always added
        // before the results.
        matches = new ArrayList<>();
        if (ladderLeagueStanding.getMatchUpcoming() != null) {
            Collections.sort(ladderLeagueStanding.getMatchUpcoming(), matchesComparator);
            matches.addAll(new ArrayList<>(ladderLeagueStanding.getMatchUpcoming()));
        }
        if (ladderLeagueStanding.getMatchResults() != null) {
            Collections.sort(ladderLeagueStanding.getMatchResults(), matchesComparator);
            matches.addAll(new ArrayList<>(ladderLeagueStanding.getMatchResults()));
        }

        // With no matches at all, both the list and the header are hidden rather than showing an
        // empty list.
        if (matches.size() > 0) {
            tvFirstChar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is created on every rebuild, so refreshed data replaces the old rows.
            AdapterTennisLadderLeagueMatches adapter = new AdapterTennisLadderLeagueMatches(this, coursecode, matches);
            listView.setAdapter(adapter);
        } else {
            tvFirstChar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * Only stops the spinner and shows a toast; the list keeps whatever it showed before.
     */
    public void requestFailed() {
        swipeRefreshLayout.setRefreshing(false);
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

    //-------------------------------------------------------------
    // OPTIONSMENU ITEM LISTENER
    //-------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button acts like the back button; other items go to the superclass, and
        // true is returned only when home was handled.
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();

                break;

            default:

                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
