/*
 * Shows one team, named by the "teamId" extra, as a header plus three tabbed lists: standings,
 * program and played matches. onCreate builds a ViewPager with three FragmentKnltbListView pages,
 * then takes the team from DataController or requests it; without a teamId the activity finishes.
 * Once a team is known, initView fills the header and, for each list, uses DataController's cached
 * copy or asks VolleyFeedLoader for it. The result methods store each list and hand it, together
 * with the teamId, to its tab's fragment; standings are keyed by the team's department id, the
 * program and matches by the team id.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActKnltbTeam extends ParentCommunityActivity {

    private VolleyFeedLoader volleyFeedLoader;

    private FragmentKnltbListView fragmentKnltbListViewStandings, fragmentKnltbListViewProgram, fragmentKnltbListViewMatches;

    /**
     * Read from the intent extras, and null makes onCreate finish; it is also passed to each tab's
     * fragment along with that tab's list.
     */
    private String teamId;
    /**
     * Null until taken from the cache or set by onKnltbTeamsResult; initView requires it.
     */
    private KnltbTeam knltbTeam;
    private List<KnltbTeamStanding> knltbTeamStandings;
    private List<KnltbTeamProgram> knltbTeamProgram;
    private List<KnltbTeamMatch> knltbTeamMatchResults;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_knltb_team);
        ToolbarHelper.init(this, getString(R.string.knltb_team_title));

        this.initHeader();

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every tab alive from any position, so each list
        // fragment can take data while not on screen.
        viewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        this.fragmentKnltbListViewStandings = FragmentKnltbListView.newInstance();
        this.fragmentKnltbListViewProgram = FragmentKnltbListView.newInstance();
        this.fragmentKnltbListViewMatches = FragmentKnltbListView.newInstance();

        // The tabs appear in the order of these calls: standings, program, results.
        adapter.addFragment(fragmentKnltbListViewStandings, getString(R.string.knltb_team_tab_standings));
        adapter.addFragment(fragmentKnltbListViewProgram, getString(R.string.knltb_team_tab_program));
        adapter.addFragment(fragmentKnltbListViewMatches, getString(R.string.knltb_team_tab_results));

        viewPager.setAdapter(adapter);

        volleyFeedLoader = new VolleyFeedLoader(this, this);

        if (getIntent().getExtras() != null) {
            this.teamId = getIntent().getExtras().getString("teamId");
        }

        if (this.teamId != null) {

            this.knltbTeam = DataController.getInstance().getKnltbTeam(this.teamId);

            if (this.knltbTeam == null) {
                // Requested by team id, with the second argument left null.
                volleyFeedLoader.getKnltbTeams(this.teamId, null);
            } else {

                // Even for a cached team, initView runs 50 ms later, because it passes data to the
                // tab fragments, which the pager has not created yet during onCreate. The timer
                // thread cancels itself, then posts initView to the UI thread.
                final Timer timer = new Timer();
                TimerTask showCachedTeam = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                initView();
                            }
                        });
                    }
                };

                timer.schedule(showCachedTeam, 50);
            }
        } else {
            finish();
        }

        UtilAnalytics.logScreen(this, "KNLTB Team");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initHeader() {
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);

        int primaryColor = ColorHelper.getPrimaryColor(this);
        rlHeader.setBackgroundColor(primaryColor);

        TextView tvIcon = (TextView) findViewById(R.id.tvIcon);
        tvIcon.setTypeface(FontAwesomeHelper.getInstance(this).getTypeface());
        tvIcon.setText(R.string.fa_users);

        // Clears the tab bar's own background; with a light primary colour, the icon and header
        // texts switch to the default text colour so they stay readable.
        findViewById(R.id.tabLayout).setBackground(null);

        if (!ColorHelper.isDarkColor(primaryColor)) {
            tvIcon.setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvLeague)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvCompetition)).setTextColor(getResources().getColor(R.color.txt_default));
        }

    }

    /**
     * Only the first team is used; a null or empty list leaves the screen as it was, and no list
     * requests are made.
     */
    public void onKnltbTeamsResult(List<KnltbTeam> knltbTeams) {
        if (knltbTeams != null && knltbTeams.size() > 0) {
            this.knltbTeam = knltbTeams.get(0);
            this.initView();
        }
    }

    /**
     * Requires knltbTeam; the league line reads, for example, "League A (3)" for league name
     * "League A" and department number 3.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tvName)).setText(this.knltbTeam.getTeamName());
        ((TextView) findViewById(R.id.tvCompetition)).setText(this.knltbTeam.getCompetitionName());
        ((TextView) findViewById(R.id.tvLeague)).setText(this.knltbTeam.getLeagueName() + " (" + this.knltbTeam.getDepartmentNumber() + ")");

        // All three lists follow one pattern: cached data goes straight to the tab's fragment,
        // otherwise a request is sent and the matching on...Result method fills the tab later.
        // Standings alone are looked up by department id.
        this.knltbTeamStandings = DataController.getInstance().getKnltbTeamStandings(this.knltbTeam.getDepartmentId());
        if (this.knltbTeamStandings == null) {
            volleyFeedLoader.getKnltbTeamStandings(this.knltbTeam.getDepartmentId());
        } else {
            this.fragmentKnltbListViewStandings.setTeamStandings(this, this.knltbTeamStandings, this.teamId);
        }

        this.knltbTeamProgram = DataController.getInstance().getKnltbTeamMatchesProgram(this.knltbTeam.getId());
        if (this.knltbTeamProgram == null) {
            volleyFeedLoader.getKnltbTeamProgram(this.knltbTeam.getId());
        } else {
            this.fragmentKnltbListViewProgram.setTeamProgram(this, this.knltbTeamProgram, this.teamId);
        }

        this.knltbTeamMatchResults = DataController.getInstance().getKnltbTeamMatchesPlayed(this.knltbTeam.getId());
        if (this.knltbTeamMatchResults == null) {
            volleyFeedLoader.getKnltbTeamMatches(this.knltbTeam.getId());
        } else {
            this.fragmentKnltbListViewMatches.setTeamMatches(this, this.knltbTeamMatchResults, this.teamId);
        }
    }

    /**
     * Stores the list and forwards it unchanged, null included.
     */
    public void onKnltbTeamStandingsResult(List<KnltbTeamStanding> knltbTeamStandings) {
        this.knltbTeamStandings = knltbTeamStandings;
        this.fragmentKnltbListViewStandings.setTeamStandings(this, knltbTeamStandings, this.teamId);
    }

    public void onKnltbTeamProgramResult(List<KnltbTeamProgram> knltbTeamProgram) {
        this.knltbTeamProgram = knltbTeamProgram;
        this.fragmentKnltbListViewProgram.setTeamProgram(this, knltbTeamProgram, this.teamId);
    }

    public void onKnltbTeamMatchesResult(List<KnltbTeamMatch> knltbTeamMatchResults) {
        this.knltbTeamMatchResults = knltbTeamMatchResults;
        this.fragmentKnltbListViewMatches.setTeamMatches(this, knltbTeamMatchResults, this.teamId);
    }

    /**
     * Shows a generic failure toast; tabs already filled keep their data.
     */
    public void requestFailed() {
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

}
