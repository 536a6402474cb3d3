/*
 * Shows the played matches of one pool of a group's team, newest first, under a header that shows
 * the date of the topmost visible row. onCreate reads the group id, team name and pool index from
 * the launching intent and wires the click and scroll listeners, or finishes at once when no group
 * id is given. onResume then loads the pool through DataController, sorts its matches and binds
 * them to the list, so the list is rebuilt on every return to the screen. Tapping a row puts that
 * match in DataController's temporary slot and opens the match dialog with isUpcoming set to
 * false.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterTeamMatch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.DialogTeamMatch;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.nested.Pool;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailTeamResults extends ParentCommunityActivity {

    /**
     * Resolved from the "group_id" extra in onCreate; onResume reads its id, so it has to be set
     * whenever the activity is not finishing.
     */
    private Group group;
    private TextView tvHeader;
    private ListView listView;
    private List<Match> matches;
    private String teamName;
    /**
     * Index into the team's pool list, 0 when the intent has no "poolSelected" extra; it must be a
     * valid index into getPools().
     */
    private int poolSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_team_results);

        // Without a group id nothing is set up and the activity finishes; onResume's isFinishing
        // check then keeps it from using the unset group.
        if (getIntent().getStringExtra("group_id") != null) {
            group = DataController.getInstance().getGroup(getIntent().getStringExtra("group_id"));
            teamName = getIntent().getStringExtra("teamName");
            poolSelected = getIntent().getIntExtra("poolSelected", 0);
            ToolbarHelper.init(this, getString(R.string.team_results_title));

            findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);
            tvHeader = findViewById(R.id.tvHeader);

            listView = findViewById(R.id.listView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // The row position is used directly as an index into matches, which works
                    // because the adapter is built on this same list after it has been sorted.
                    onMatchClicked(matches.get(position));
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) { }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The guard skips updates before onResume has filled matches and while the
                    // list is empty; otherwise, e.g. with row 3 at the top, the header shows the
                    // date of matches.get(3) without its time.
                    if (matches != null && matches.size() > 0 && matches.get(firstVisibleItem) != null) {
                        Date matchDate = matches.get(firstVisibleItem).getBeginDate();
                        tvHeader.setText(DateHelper.getDateNoTime(ActDetailTeamResults.this, matchDate));
                    }
                }
            });

            // analytics
            UtilAnalytics.logScreen(this, "Team Results");
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() in onCreate does not stop onResume from running, so this check is what protects
        // the null group below.
        if (!isFinishing()) {
            Pool pool = DataController.getInstance().getAllUnitedTeam(group.get_id()).getPools().get(poolSelected);
            matches = pool.getMatchesPlayed();

            // order by matchdate, newest first
            Comparator<? super Match> comparator = new Comparator<Match>() {
                @Override
                public int compare(Match a, Match b) {
                    // Comparing b against a reverses the natural Date order, so a later begin date
                    // sorts first; the sort happens in place on the list getMatchesPlayed
                    // returned.
                    return b.getBeginDate().compareTo(a.getBeginDate());
                }
            };
            Collections.sort(matches, comparator);

            // The adapter gets false here, where the schedule screen passes true for the same
            // parameter.
            AdapterTeamMatch adapter = new AdapterTeamMatch(this, matches, false, teamName);
            listView.setAdapter(adapter);
        }
    }

    private void onMatchClicked(Match match) {
        // show dialog
        DataController.getInstance().setTmpMatch(match);
        // The match reaches the dialog through DataController rather than the bundle, which
        // carries only the two display flags, so setTmpMatch must run before show.
        DialogTeamMatch matchDialog = new DialogTeamMatch();
        Bundle matchBundle = new Bundle();
        matchBundle.putBoolean("showActivityType", false);
        matchBundle.putBoolean("isUpcoming", false);
        matchDialog.setArguments(matchBundle);
        matchDialog.show(getFragmentManager(), "DialogMatch");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; any other item is left to the
        // parent class.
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
