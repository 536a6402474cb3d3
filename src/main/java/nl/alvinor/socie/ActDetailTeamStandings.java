/*
 * Shows the standings table of one pool of a group's team. onCreate reads the group id and pool
 * index from the intent and finishes when the id is missing. On each resume, when DataController
 * has a team for the group, the standing's header row is written into fixed column views, and its
 * lines go to AdapterTeamStandings along with whether home club logos should be shown. Each header
 * column is filled in bold with the default text colour when its header value is present, or
 * removed from the layout when it is null, so the table shows only the columns the standing
 * provides.
 */
package nl.alvinor.socie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import nl.alvinor.socie.adapter.AdapterTeamStandings;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.nested.Pool;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailTeamStandings extends ParentCommunityActivity {

    private Group group;
    private ListView listView;
    /**
     * Index into the team's pools, 0 when the intent has no "poolSelected" extra; it has to be
     * within the pool list's range.
     */
    private int poolSelected = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_team_standings);

        // Without a group id the screen finishes and onResume does nothing.
        if (getIntent().getStringExtra("group_id") != null) {
            group = DataController.getInstance().getGroup(getIntent().getStringExtra("group_id"));
            poolSelected = getIntent().getIntExtra("poolSelected", 0);

            ToolbarHelper.init(this, getString(R.string.team_standings_title));

            listView = findViewById(R.id.listView);

            // analytics
            UtilAnalytics.logScreen(this, "Team Standings");
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards onResume, which still runs after finish() in onCreate, when group is null.
        if (!isFinishing()) {
            AllUnitedTeam unitedTeam = DataController.getInstance().getAllUnitedTeam(group.get_id());
            // When no team is known for the group, the header and list stay as the layout defines
            // them.
            if (unitedTeam != null) {
                // The same pool index picks both the standing here and the pool checked for home
                // teams below, so header, rows and logo choice all describe one pool.
                Pool pool = unitedTeam.getPools().get(poolSelected);
                Pool.Standing standing = pool.getStanding();

                ((TextView) findViewById(R.id.tvTeam)).setText(standing.getHeader().getTeamname());
                ((TextView) findViewById(R.id.tvTeam)).setTypeface(null, Typeface.BOLD);
                ((TextView) findViewById(R.id.tvTeam)).setTextColor(getResources().getColor(R.color.txt_default));

                // Like every column below, the header text is shown only when present; e.g. a null
                // total-matches value hides the played column entirely.
                if (standing.getHeader().getTotalmatches() != null) {
                    ((TextView) findViewById(R.id.tvPlayed)).setText(standing.getHeader().getTotalmatches());
                    ((TextView) findViewById(R.id.tvPlayed)).setTypeface(null, Typeface.BOLD);
                    ((TextView) findViewById(R.id.tvPlayed)).setTextColor(getResources().getColor(R.color.txt_default));
                } else {
                    // GONE rather than INVISIBLE, so the hidden column takes no space and the
                    // other columns close up.
                    findViewById(R.id.tvPlayed).setVisibility(View.GONE);
                }

                // Won column follows the same present-or-hidden rule.
                if (standing.getHeader().getWon() != null) {
                    ((TextView) findViewById(R.id.tvWon)).setText(standing.getHeader().getWon());
                    ((TextView) findViewById(R.id.tvWon)).setTypeface(null, Typeface.BOLD);
                    ((TextView) findViewById(R.id.tvWon)).setTextColor(getResources().getColor(R.color.txt_default));
                } else {
                    // Hidden when the won value is null.
                    findViewById(R.id.tvWon).setVisibility(View.GONE);
                }

                // Draw column, same rule.
                if (standing.getHeader().getDraw() != null) {
                    ((TextView) findViewById(R.id.tvDraw)).setText(standing.getHeader().getDraw());
                    ((TextView) findViewById(R.id.tvDraw)).setTypeface(null, Typeface.BOLD);
                    ((TextView) findViewById(R.id.tvDraw)).setTextColor(getResources().getColor(R.color.txt_default));
                } else {
                    // Hidden when the draw value is null.
                    findViewById(R.id.tvDraw).setVisibility(View.GONE);
                }

                // Lost column, same rule.
                if (standing.getHeader().getLost() != null) {
                    ((TextView) findViewById(R.id.tvLost)).setText(standing.getHeader().getLost());
                    ((TextView) findViewById(R.id.tvLost)).setTypeface(null, Typeface.BOLD);
                    ((TextView) findViewById(R.id.tvLost)).setTextColor(getResources().getColor(R.color.txt_default));
                } else {
                    // Hidden when the lost value is null.
                    findViewById(R.id.tvLost).setVisibility(View.GONE);
                }

                // Penalty points column, same rule.
                if (standing.getHeader().getPenaltypoints() != null) {
                    ((TextView) findViewById(R.id.tvPenaltyPoints)).setText(standing.getHeader().getPenaltypoints());
                    ((TextView) findViewById(R.id.tvPenaltyPoints)).setTypeface(null, Typeface.BOLD);
                    ((TextView) findViewById(R.id.tvPenaltyPoints)).setTextColor(getResources().getColor(R.color.txt_default));
                } else {
                    // Hidden when the penalty points value is null.
                    findViewById(R.id.tvPenaltyPoints).setVisibility(View.GONE);
                }

                // Total points column, same rule.
                if (standing.getHeader().getTotalpoints() != null) {
                    ((TextView) findViewById(R.id.tvPoints)).setText(standing.getHeader().getTotalpoints());
                    ((TextView) findViewById(R.id.tvPoints)).setTypeface(null, Typeface.BOLD);
                    ((TextView) findViewById(R.id.tvPoints)).setTextColor(getResources().getColor(R.color.txt_default));
                } else {
                    // Hidden when the total points value is null.
                    findViewById(R.id.tvPoints).setVisibility(View.GONE);
                }

                // The goals column takes the fixed title "+/-" rather than a header value, and
                // needs both values; e.g. goals for present but goals against null hides it.
                if (standing.getHeader().getGoalsfor() != null && standing.getHeader().getGoalsagainst() != null) {
                    ((TextView) findViewById(R.id.tvGoals)).setText("+/-");
                    ((TextView) findViewById(R.id.tvGoals)).setTypeface(null, Typeface.BOLD);
                    ((TextView) findViewById(R.id.tvGoals)).setTextColor(getResources().getColor(R.color.txt_default));
                } else {
                    // Hidden when either goals value is missing.
                    findViewById(R.id.tvGoals).setVisibility(View.GONE);
                }

                // Decided per pool by TeamHelper, from the same pool that supplied the standing.
                boolean showHomeClubLogo = TeamHelper.hasMultipleHomeTeams(unitedTeam.getPools().get(poolSelected));
                // The adapter gets the whole team as well as the standing lines, together with the
                // logo flag.
                AdapterTeamStandings adapter = new AdapterTeamStandings(this, unitedTeam, standing.getLines(), showHomeClubLogo);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow behaves like back; other items are left to the parent class.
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
