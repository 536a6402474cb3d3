/*
 * Shows one KNLTB team match: a header with the score, both team names and the date, and below it
 * a list of match results in a FragmentKnltbListView. onCreate builds the header, attaches the
 * fragment and reads the team and match ids from the intent extras. Each onResume fills the header
 * from the DataController cache and then either shows cached results or asks VolleyFeedLoader to
 * fetch them. If either id is missing, the activity finishes.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActKnltbTeamMatch extends ParentCommunityActivity {

    /**
     * Both ids come from the intent extras and must be non-null, or onResume finishes the
     * activity; matchId keys every cache lookup, while teamId is passed only to the network
     * request.
     */
    private String teamId;
    private String matchId;

    /**
     * The list most recently shown in the fragment, whether it came from the cache or was passed
     * to onKnltbTeamMatchesResult.
     */
    private List<KnltbTeamMatchResult> knltbTeamMatchResults;

    private FragmentKnltbListView fragmentKnltbListView;
    private VolleyFeedLoader volleyFeedLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knltb_team_match);

        ToolbarHelper.init(this, getString(R.string.knltb_team_match_title));
        initHeader();

        volleyFeedLoader = new VolleyFeedLoader(this, this);

        // If the fragment manager already holds a fragment for this container, it is reused, so
        // the container never gets a second copy.
        fragmentKnltbListView = (FragmentKnltbListView) getSupportFragmentManager().findFragmentById(R.id.fragmentKnltbListView);
        if(fragmentKnltbListView == null) {
            fragmentKnltbListView = FragmentKnltbListView.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentKnltbListView, fragmentKnltbListView)
                    .commit();
        }

        // With no extras, both ids stay null and onResume finishes the activity.
        if(getIntent().getExtras() != null) {
            teamId = getIntent().getExtras().getString("teamId");
            matchId = getIntent().getExtras().getString("matchId");
        }

        UtilAnalytics.logScreen(this, "KNLTB Team Match");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Skips reading the cache and starting a request once the activity is already finishing.
        if(!isFinishing()) {
            if(teamId != null && matchId != null) {
                KnltbTeamMatch knltbTeamMatch = DataController.getInstance().getKnltbTeamMatchPlayed(matchId);
                // The header is filled only when the played match is cached; otherwise the header
                // views keep their layout text, but the results below still load.
                if(knltbTeamMatch != null) {
                    ((TextView) findViewById(R.id.tvResult)).setText(getString(R.string.common_separate_string_dash, String.valueOf(knltbTeamMatch.getHomeTeamPoints()), String.valueOf(knltbTeamMatch.getAwayTeamPoints())));
                    ((TextView) findViewById(R.id.tvTeam1)).setText(knltbTeamMatch.getHomeTeamName());
                    ((TextView) findViewById(R.id.tvTeam2)).setText(knltbTeamMatch.getAwayTeamName());
                    ((TextView) findViewById(R.id.tvDate)).setText(DateHelper.getSimpleDateFormat(this, knltbTeamMatch.getMatchDate()));
                }

                knltbTeamMatchResults = DataController.getInstance().getKnltbTeamMatchResults(matchId);
                // A null list means nothing is cached, so a request is started; any non-null list,
                // even an empty one, is shown without a request.
                if(knltbTeamMatchResults == null) {
                    volleyFeedLoader.getKnltbTeamMatchResults(teamId, matchId);
                } else {
                    fragmentKnltbListView.setTeamMatchResults(this, knltbTeamMatchResults);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Uses findViewById, so it must run after setContentView. On a light primary colour, the icon
     * and all four header texts switch to the default text colour so they stay readable against
     * the background.
     */
    private void initHeader() {
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        int color = ColorHelper.getPrimaryColor(this);
        rlHeader.setBackgroundColor(color);

        TextView tvIcon = (TextView) findViewById(R.id.tvIcon);
        tvIcon.setTypeface(FontAwesomeHelper.getInstance(this).getTypeface());
        tvIcon.setText(R.string.fa_users);

        if(!ColorHelper.isDarkColor(color)) {
            tvIcon.setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvResult)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvTeam1)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvTeam2)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvDate)).setTextColor(getResources().getColor(R.color.txt_default));
        }
    }

    /**
     * Stores the list and hands it to the fragment; it does not write to DataController, so the
     * next onResume reads the cache again.
     */
    public void onKnltbTeamMatchesResult(List<KnltbTeamMatchResult> knltbTeamMatchResults) {
        this.knltbTeamMatchResults = knltbTeamMatchResults;
        fragmentKnltbListView.setTeamMatchResults(this, knltbTeamMatchResults);
    }

    /**
     * Shows only a long toast, and any list already on screen stays as it was.
     */
    public void requestFailed() {
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }
}
