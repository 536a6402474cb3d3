/*
 * Shows one KNLTB tournament for a player: a header with the tournament name and its begin–end
 * dates, and below it the player's tournament matches in a FragmentKnltbListView. onCreate builds
 * the header, attaches the fragment and reads the player number and tournament id from the intent
 * extras. Each onResume looks up the tournament in the DataController cache and then either shows
 * cached matches or asks VolleyFeedLoader to fetch them.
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
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActKnltbTournament extends ParentCommunityActivity {

    /**
     * Read from the extra key "tennisBondsnummer"; together with tournamentId it is needed for the
     * tournament lookup and for the match request.
     */
    private String tennisBondsNumber;
    private String tournamentId;

    /**
     * Refreshed from the cache on every onResume.
     */
    private KnltbTournament knltbTournament;
    private List<KnltbTournamentMatch> knltbTournamentMatches;

    private FragmentKnltbListView fragmentKnltbListView;
    private VolleyFeedLoader volleyFeedLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knltb_tournament);

        ToolbarHelper.init(this, getString(R.string.knltb_tournament_title));
        initHeader();

        volleyFeedLoader = new VolleyFeedLoader(this, this);

        // If the fragment manager already holds a fragment for this container, it is reused rather
        // than adding another.
        fragmentKnltbListView = (FragmentKnltbListView) getSupportFragmentManager().findFragmentById(R.id.fragmentKnltbListView);
        if(fragmentKnltbListView == null) {
            fragmentKnltbListView = FragmentKnltbListView.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentKnltbListView, fragmentKnltbListView)
                    .commit();
        }

        // Without extras, both ids stay null and onResume finishes the activity.
        if(getIntent().getExtras() != null) {
            tennisBondsNumber = getIntent().getExtras().getString("tennisBondsnummer");
            tournamentId = getIntent().getExtras().getString("tournamentId");
        }

        UtilAnalytics.logScreen(this, "KNLTB Tournament");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Once the activity is finishing, no cache reads or requests are made.
        if(!isFinishing()) {
            if(tennisBondsNumber != null && tournamentId != null) {
                knltbTournament = DataController.getInstance().getKnltbTournamentById(tennisBondsNumber, tournamentId);
                // The header needs the tournament object, so a tournament that is not in the cache
                // for this player ends the activity.
                if(knltbTournament == null) {
                    finish();
                } else {
                    ((TextView) findViewById(R.id.tvName)).setText(knltbTournament.getName());
                    ((TextView) findViewById(R.id.tvDates)).setText(getString(R.string.common_separate_string_dash, DateHelper.getSimpleDateFormat(this, knltbTournament.getBeginDate()), DateHelper.getSimpleDateFormat(this, knltbTournament.getEndDate())));
                }

                knltbTournamentMatches = DataController.getInstance().getKnltbTournamentMatches(tournamentId);
                // A null list means the matches are not cached, so they are fetched by player
                // number and tournament id; a non-null list, even an empty one, goes straight to
                // the fragment.
                if(knltbTournamentMatches == null) {
                    volleyFeedLoader.getKnltbPlayerTournamentMatches(tennisBondsNumber, tournamentId);
                } else {
                    fragmentKnltbListView.setTournamentMatches(this, knltbTournamentMatches);
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Uses findViewById, so it must run after setContentView. On a light primary colour, the
     * trophy icon, the name and the dates switch to the default text colour.
     */
    private void initHeader() {
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        int color = ColorHelper.getPrimaryColor(this);
        rlHeader.setBackgroundColor(color);

        TextView tvIcon = (TextView) findViewById(R.id.tvIcon);
        tvIcon.setTypeface(FontAwesomeHelper.getInstance(this).getTypeface());
        tvIcon.setText(R.string.fa_trophy);

        if(!ColorHelper.isDarkColor(color)) {
            tvIcon.setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.txt_default));
            ((TextView) findViewById(R.id.tvDates)).setTextColor(getResources().getColor(R.color.txt_default));
        }
    }

    /**
     * Keeps the list and passes it to the fragment; the DataController cache is not updated here.
     */
    public void onKnltbPlayerTournamentMatchesResult(List<KnltbTournamentMatch> knltbTournamentMatches) {
        this.knltbTournamentMatches = knltbTournamentMatches;
        fragmentKnltbListView.setTournamentMatches(this, knltbTournamentMatches);
    }

    /**
     * Only a long toast is shown, and the list keeps whatever it showed before.
     */
    public void requestFailed() {
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }
}
