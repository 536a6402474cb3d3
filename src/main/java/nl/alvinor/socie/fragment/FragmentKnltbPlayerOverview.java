/*
 * Shows one player's teams and tournaments as two lists of inflated rows, for the player number
 * passed through newInstance. onCreateView reads that number and calls loadPlayerOverview, which
 * takes both lists from the DataController cache and asks VolleyFeedLoader for any list the cache
 * lacks. The two public result methods store a fetched list, rebuild the rows through initView and
 * re-check the empty message in stopLoading, so the results may arrive in either order. onResume
 * also runs initView, which is where lists found in the cache get drawn.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.ActKnltbTeam;
import nl.alvinor.socie.act_tennis.ActKnltbTournament;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTournament;

public class FragmentKnltbPlayerOverview extends Fragment {

    /**
     * Shown only once both lists are known and both are empty; stopLoading is the only place that
     * sets it.
     */
    private TextView tvNoResults;

    /**
     * Read from the arguments and used three ways: as the cache and request key, to compare with
     * the signed-in member's own number, and as an extra for the tournament screen.
     */
    private String tennisBondsnummer;
    /**
     * A null list means not loaded yet, while an empty list means loaded with no entries;
     * stopLoading and initView both depend on this difference.
     */
    private List<KnltbTeam> knltbTeams;
    private List<KnltbTournament> knltbTournaments;

    /**
     * Puts the number in the fragment arguments rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static FragmentKnltbPlayerOverview newInstance(String tennisBondsnummer) {
        Bundle args = new Bundle();
        args.putString("tennisBondsnummer", tennisBondsnummer);
        FragmentKnltbPlayerOverview fragment = new FragmentKnltbPlayerOverview();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null bundle leaves tennisBondsnummer null.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            this.tennisBondsnummer = bundle.getString("tennisBondsnummer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_knltb_player_overview, container, false);
        // The arguments must be read before loadPlayerOverview, because every cache lookup and
        // request is keyed on the player number.
        readBundle(getArguments());

        tvNoResults = (TextView) v.findViewById(R.id.tvNoResults);

        // tvNoResults has to be assigned before this call, because stopLoading inside it uses that
        // view when both lists are already cached.
        loadPlayerOverview();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached lists are drawn here rather than in onCreateView, since getView only returns the
        // layout after onCreateView has returned.
        if (isFragmentUIActive())
            initView();
    }

    /**
     * Requests only what the cache lacks. For example, if teams are cached and tournaments are
     * null, only the tournament request is sent, and stopLoading does nothing until that result
     * arrives.
     */
    private void loadPlayerOverview() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());

        knltbTeams = DataController.getInstance().getKnltbTeams(tennisBondsnummer);
        if (knltbTeams == null)
            volleyFeedLoader.getKnltbPlayerTeams(tennisBondsnummer);

        knltbTournaments = DataController.getInstance().getKnltbTournaments(tennisBondsnummer);
        if (knltbTournaments == null)
            volleyFeedLoader.getKnltbPlayerTournaments(tennisBondsnummer);

        // If both lists came from the cache, the empty message is decided right away; otherwise
        // the result callbacks decide it.
        stopLoading();
    }

    /**
     * Copies the result into a new list and rebuilds the view. It does not write the result back
     * into DataController.
     */
    public void onKnltbPlayerTeamsResult(List<KnltbTeam> result){
        knltbTeams = new ArrayList<>(result);
        initView();
        stopLoading();
    }

    public void onKnltbPlayerTournamentsResult(List<KnltbTournament> result){
        knltbTournaments = new ArrayList<>(result);
        initView();
        stopLoading();
    }

    /**
     * Only toggles the empty message. Empty teams and empty tournaments make it VISIBLE. Empty
     * teams with two tournaments make it GONE. If either list is null, the visibility is left
     * unchanged.
     */
    private void stopLoading(){
        if(knltbTeams != null && knltbTournaments != null)
            tvNoResults.setVisibility(knltbTeams.size() == 0 && knltbTournaments.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds both sections from scratch on each call. A section is hidden when its list is null
     * or empty. It returns early while the fragment is not attached or has no view, which covers
     * results that arrive late.
     */
    private void initView() {
        if (!isFragmentUIActive() || getView() == null)
            return;

        if(knltbTeams != null && knltbTeams.size() != 0){
            getView().findViewById(R.id.llCompetition).setVisibility(View.VISIBLE);

            final TextView tvCompetition = (TextView) getView().findViewById(R.id.tvCompetition);
            // Uses the "my teams" wording when the player number matches the signed-in member's
            // extra field, ignoring case. String.valueOf turns a missing field into the text
            // "null" instead of throwing.
            if(tennisBondsnummer.equalsIgnoreCase(String.valueOf(DataController.getInstance().getUserMembership().getExtraFields().get("tennisBondsnummer"))))
                tvCompetition.setText(getString(R.string.knltb_player_my_teams, knltbTeams.size()));
            else
                tvCompetition.setText(getString(R.string.knltb_player_teams, knltbTeams.size()));

            final LinearLayout llTeams = (LinearLayout) getView().findViewById(R.id.llTeams);
            // Clearing is needed because initView runs on every resume and on each result; without
            // it, rows would be duplicated.
            llTeams.removeAllViews();

            LayoutInflater i = getLayoutInflater();
            for(int index = 0; index<knltbTeams.size(); index++) {
                final KnltbTeam knltbTeam = knltbTeams.get(index);

                // Inflated without a parent; the row is attached only by the addView call below.
                View view = i.inflate(R.layout.view_knltb_team, null);

                TextView tvIcon = view.findViewById(R.id.tvIcon);
                tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
                tvIcon.setText(R.string.fa_users);
                int themeColor = ColorHelper.getPrimaryColor(getContext());
                // The icon takes the theme's primary color only when that color is dark; otherwise
                // it keeps the layout's color.
                if(ColorHelper.isDarkColor(themeColor))
                    tvIcon.setTextColor(themeColor);

                TextView tvName = view.findViewById(R.id.tvName);
                TextView tvTeamCompetition = view.findViewById(R.id.tvCompetition);
                TextView tvPosition = view.findViewById(R.id.tvPosition);
                tvName.setText(knltbTeam.getTeamName());
                tvTeamCompetition.setText(knltbTeam.getCompetitionName());
                // Example: a team position of 3 is shown as "#3".
                tvPosition.setText("#"+knltbTeam.getTeamPosition());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTeamClicked(knltbTeam);
                    }
                });

                // Adds a divider before every row except the first. Three teams give row, divider,
                // row, divider, row.
                if (index > 0 && index < knltbTeams.size())
                    llTeams.addView(i.inflate(R.layout.view_divider, llTeams, false));

                llTeams.addView(view);

            }
        } else
            getView().findViewById(R.id.llCompetition).setVisibility(View.GONE);

        // Built the same way as the team section, with tournament rows and a trophy icon.
        if(knltbTournaments != null && knltbTournaments.size() != 0){
            getView().findViewById(R.id.llTournament).setVisibility(View.VISIBLE);

            final TextView tvTournament = (TextView) getView().findViewById(R.id.tvTournament);
            if(tennisBondsnummer.equalsIgnoreCase(String.valueOf(DataController.getInstance().getUserMembership().getExtraFields().get("tennisBondsnummer"))))
                tvTournament.setText(getString(R.string.knltb_player_my_tournaments, knltbTournaments.size()));
            else
                tvTournament.setText(getString(R.string.knltb_player_tournaments, knltbTournaments.size()));

            final LinearLayout llTournaments = (LinearLayout) getView().findViewById(R.id.llTournaments);
            llTournaments.removeAllViews();

            LayoutInflater i = getLayoutInflater();
            for(int index = 0; index<knltbTournaments.size(); index++) {
                final KnltbTournament knltbTournament = knltbTournaments.get(index);

                View view = i.inflate(R.layout.view_knltb_tournament, null);

                TextView tvIcon = view.findViewById(R.id.tvIcon);
                tvIcon.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
                tvIcon.setText(R.string.fa_trophy);
                int themeColor = ColorHelper.getPrimaryColor(getContext());
                if(ColorHelper.isDarkColor(themeColor))
                    tvIcon.setTextColor(themeColor);

                TextView tvName = view.findViewById(R.id.tvName);
                TextView tvSub = view.findViewById(R.id.tvSub);
                tvName.setText(knltbTournament.getName());
                // The subtitle passes the formatted begin date and end date as the two arguments
                // of a dash-separator string resource.
                tvSub.setText(getString(R.string.common_separate_string_dash, DateHelper.getSimpleDateFormat(getContext(), knltbTournament.getBeginDate()),  DateHelper.getSimpleDateFormat(getContext(), knltbTournament.getEndDate())));


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTournamentClicked(knltbTournament);
                    }
                });

                // Same divider rule as for teams: a divider goes before every row except the
                // first.
                if (index > 0 && index < knltbTournaments.size())
                    llTournaments.addView(i.inflate(R.layout.view_divider, llTournaments, false));

                llTournaments.addView(view);

            }
        } else
            getView().findViewById(R.id.llTournament).setVisibility(View.GONE);

    }

    /**
     * Clearing both cache entries makes loadPlayerOverview find nulls and request both lists
     * again. Because the fields become null, stopLoading leaves the empty message unchanged until
     * both results are back.
     */
    public void reloadPlayerOverview() {
        DataController.getInstance().setKnltbTeams(tennisBondsnummer, null);
        DataController.getInstance().setKnltbTournaments(tennisBondsnummer, null);
        loadPlayerOverview();
    }

    /**
     * The team screen receives only the team id.
     */
    private void onTeamClicked(KnltbTeam knltbTeam) {
        Intent intent = new Intent(getActivity(), ActKnltbTeam.class);
        Bundle bundle = new Bundle();
        bundle.putString("teamId", knltbTeam.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The tournament screen receives both the player number and the tournament id.
     */
    private void onTournamentClicked(KnltbTournament knltbTournament) {
        Intent intent = new Intent(getActivity(), ActKnltbTournament.class);
        Bundle bundle = new Bundle();
        bundle.putString("tennisBondsnummer", tennisBondsnummer);
        bundle.putString("tournamentId", knltbTournament.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * True while the fragment is added and is neither detached nor being removed. It guards UI
     * work against callbacks that arrive late.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
