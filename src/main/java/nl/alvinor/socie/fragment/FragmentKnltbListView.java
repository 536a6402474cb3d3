/*
 * Shows one list of tennis data (players, clubs, teams, standings, programs, team matches, match
 * results or tournament matches), chosen by whichever setter the host calls; each setter wraps its
 * list in a matching adapter. The loading view is shown from onCreateView until a setter installs
 * an adapter, stopLoading is called, or a team setter gets an empty list and shows a no-results
 * message. Item taps are dispatched on the runtime type of the adapter item. Players, clubs, teams
 * and scored team matches open detail activities with ids in the extras, while programs, match
 * results and tournament matches open dialogs.
 */
package nl.alvinor.socie.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.ActKnltbClub;
import nl.alvinor.socie.act_tennis.ActKnltbPlayer;
import nl.alvinor.socie.act_tennis.ActKnltbTeam;
import nl.alvinor.socie.act_tennis.ActKnltbTeamMatch;
import nl.alvinor.socie.adapter.AdapterKnltbClubs;
import nl.alvinor.socie.adapter.AdapterKnltbMatches;
import nl.alvinor.socie.adapter.AdapterKnltbPlayers;
import nl.alvinor.socie.adapter.AdapterKnltbTeamMatchResults;
import nl.alvinor.socie.adapter.AdapterKnltbTeamMatches;
import nl.alvinor.socie.adapter.AdapterKnltbTeamProgram;
import nl.alvinor.socie.adapter.AdapterKnltbTeamStandings;
import nl.alvinor.socie.adapter.AdapterKnltbTeams;
import nl.alvinor.socie.dialog.DialogKnltbTeamMatchResult;
import nl.alvinor.socie.dialog.DialogKnltbTeamProgram;
import nl.alvinor.socie.dialog.DialogKnltbTournamentMatchResult;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;

/**
 * The list view for Knltb players, clubs, teams and matches
 */
public class FragmentKnltbListView extends Fragment {

    /**
     * Shared loading and no-results view, initialised with no module.
     */
    private LoadingViewHelper loadingViewHelper;
    private ListView listView;

    /**
     * The arguments are an empty bundle, and readBundle reads nothing from them.
     */
    public static FragmentKnltbListView newInstance() {
        Bundle args = new Bundle();

        FragmentKnltbListView fragment = new FragmentKnltbListView();
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_knltb_listview, container, false);

        readBundle(getArguments());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, null);
        // Starts in the loading state; the host must call a setter or stopLoading to hide it.
        loadingViewHelper.loading();

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer added below carries no data object, so its item is null and taps on
                // it are ignored. getAdapter returns the footer-wrapping adapter, so positions
                // line up with the visible rows.
                if (listView.getAdapter().getItem(position) != null) {
                    // If an item matched more than one of these types, the first check in this
                    // chain would decide the handler.
                    if (listView.getAdapter().getItem(position) instanceof KnltbPlayer) {
                        onPlayerClicked((KnltbPlayer) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbClub) {
                        onClubClicked((KnltbClub) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeam) {
                        onTeamClicked((KnltbTeam) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeamProgram) {
                        onTeamProgramClicked((KnltbTeamProgram) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeamMatch) {
                        KnltbTeamMatch knltbTeamMatch = (KnltbTeamMatch) listView.getAdapter().getItem(position);
                        // A team match opens only with both scores present and at least one above
                        // zero: 3-1 or 0-2 opens it, while 0-0 or a missing score does nothing.
                        if (knltbTeamMatch.getHomeTeamPoints() != null && knltbTeamMatch.getAwayTeamPoints() != null
                                && (knltbTeamMatch.getHomeTeamPoints() > 0 || knltbTeamMatch.getAwayTeamPoints() > 0))
                            onTeamMatchClicked(knltbTeamMatch);
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTeamMatchResult) {
                        onTeamMatchResultClicked((KnltbTeamMatchResult) listView.getAdapter().getItem(position));
                    } else if (listView.getAdapter().getItem(position) instanceof KnltbTournamentMatch) {
                        onTournamentMatchClicked((KnltbTournamentMatch) listView.getAdapter().getItem(position));
                    }
                }
            }
        });

        // The footer is added before any adapter is set, which older Android versions require; it
        // then sits under every list a setter installs.
        listView.addFooterView(getLayoutInflater().inflate(R.layout.view_knltb_footer, null));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Hides the loading icon, to indicate that the loading process has finished
     */
    public void stopLoading() {
        loadingViewHelper.hide();
    }

    /**
     * This setter and the club, team, match-result and tournament setters have no empty check, so
     * an empty list still replaces the adapter and hides the loading view, leaving only the
     * footer.
     */
    public void setPlayers(Context context, List<KnltbPlayer> knltbPlayers) {
        ListAdapter adapter = new AdapterKnltbPlayers(context, knltbPlayers);
        updateListView(adapter);
    }

    public void setClubs(Context context, List<KnltbClub> knltbClubs) {
        ListAdapter adapter = new AdapterKnltbClubs(context, knltbClubs);
        updateListView(adapter);
    }

    public void setTeams(Context context, List<KnltbTeam> knltbTeams) {
        ListAdapter adapter = new AdapterKnltbTeams(context, knltbTeams);
        updateListView(adapter);
    }

    /**
     * Null or empty standings switch the loading view to no-results with its own message and keep
     * the current adapter; teamName goes to the adapter.
     */
    public void setTeamStandings(Context context, List<KnltbTeamStanding> knltbTeamStandings, String teamName) {
        if (knltbTeamStandings != null && knltbTeamStandings.size() > 0) {
            ListAdapter adapter = new AdapterKnltbTeamStandings(context, knltbTeamStandings, teamName);
            updateListView(adapter);
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.knltb_no_standing);
        }
    }

    /**
     * Same empty handling as the standings, with the no-program message.
     */
    public void setTeamProgram(Context context, List<KnltbTeamProgram> knltbTeamPrograms, String teamName) {
        if (knltbTeamPrograms != null && knltbTeamPrograms.size() > 0) {
            ListAdapter adapter = new AdapterKnltbTeamProgram(context, knltbTeamPrograms, teamName);
            updateListView(adapter);
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.knltb_no_program);
        }
    }

    /**
     * Same empty handling as the standings, with the no-matches message.
     */
    public void setTeamMatches(Context context, List<KnltbTeamMatch> knltbTeamMatches, String teamName) {
        if (knltbTeamMatches != null && knltbTeamMatches.size() > 0) {
            ListAdapter adapter = new AdapterKnltbTeamMatches(context, knltbTeamMatches, teamName);
            updateListView(adapter);
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.knltb_no_matches);
        }
    }

    public void setTeamMatchResults(Context context, List<KnltbTeamMatchResult> knltbTeamMatchResults) {
        ListAdapter adapter = new AdapterKnltbTeamMatchResults(context, knltbTeamMatchResults);
        updateListView(adapter);
    }

    public void setTournamentMatches(Context context, List<KnltbTournamentMatch> knltbTournamentMatches) {
        ListAdapter adapter = new AdapterKnltbMatches(context, knltbTournamentMatches);
        updateListView(adapter);
    }

    /**
     * Updates the list view with the given adapter and stops the loading view
     *
     * @param adapter new list adapter that must be added to the list
     */
    private void updateListView(ListAdapter adapter) {
        // When the fragment is not attached, the adapter is dropped and the loading view stays.
        // The adapters are built with the caller's Context, not this fragment's.
        if (isFragmentUIActive()) {
            listView.setAdapter(adapter);
            loadingViewHelper.hide();
        }
    }

    /**
     * The user has clicked on a club, show more detail about the club
     *
     * @param knltbClub the club the user clicked on
     */
    private void onClubClicked(KnltbClub knltbClub) {
        // Passes the club number under the "clubNumber" key.
        Intent intentKnltbClub = new Intent(getActivity(), ActKnltbClub.class);
        Bundle bundle = new Bundle();
        bundle.putString("clubNumber", knltbClub.getClubNumber());
        intentKnltbClub.putExtras(bundle);
        startActivity(intentKnltbClub);
    }

    /**
     * The user has clicked on a player, show more detail about the player
     *
     * @param player the player that is clicked by the user
     */
    private void onPlayerClicked(KnltbPlayer player) {
        // Passes the player's number under the "tennisBondsnummer" key.
        Intent intentKnltbPlayer = new Intent(getActivity(), ActKnltbPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putString("tennisBondsnummer", player.getTennisBondsnummer());
        intentKnltbPlayer.putExtras(bundle);
        startActivity(intentKnltbPlayer);
    }

    /**
     * The user has clicked on a team, show more detail about the team
     *
     * @param team the team that is clicked by the user
     */
    private void onTeamClicked(KnltbTeam team) {
        // Passes the team id under the "teamId" key.
        Intent intentKnltbTeam = new Intent(getActivity(), ActKnltbTeam.class);
        Bundle bundle = new Bundle();
        bundle.putString("teamId", team.getId());
        intentKnltbTeam.putExtras(bundle);
        startActivity(intentKnltbTeam);
    }

    /**
     * Shows information of the clicked program
     *
     * @param knltbTeamProgram the clicked knltb program
     */
    private void onTeamProgramClicked(KnltbTeamProgram knltbTeamProgram) {
        DialogKnltbTeamProgram dialog = new DialogKnltbTeamProgram();
        dialog.setKnltbTeamProgram(knltbTeamProgram);
        // Dialogs go to the activity's framework FragmentManager, each under its own tag, and are
        // not shown when the fragment has no activity.
        if (getActivity() != null)
            dialog.show(getActivity().getFragmentManager(), "DialogKnltbTeamProgram");
    }

    /**
     * The user has clicked on a team match, show more detail about the team match
     *
     * @param knltbTeamMatch the team match that is clicked by the user
     */
    private void onTeamMatchClicked(KnltbTeamMatch knltbTeamMatch) {
        Intent intentKnltbTeamMatch = new Intent(getActivity(), ActKnltbTeamMatch.class);
        Bundle bundle = new Bundle();
        // The home team's id is always sent as "teamId", together with the match id.
        bundle.putString("teamId", knltbTeamMatch.getHomeTeamId());
        bundle.putString("matchId", knltbTeamMatch.getId());
        intentKnltbTeamMatch.putExtras(bundle);
        startActivity(intentKnltbTeamMatch);
    }

    /**
     * Shows a popup for the clicked team match result
     *
     * @param knltbTeamMatchResult the clicked result
     */
    private void onTeamMatchResultClicked(KnltbTeamMatchResult knltbTeamMatchResult) {
        DialogKnltbTeamMatchResult dialog = new DialogKnltbTeamMatchResult();
        // The result is set on the dialog before it is shown.
        dialog.setKnltbTeamMatchResult(knltbTeamMatchResult);
        if (getActivity() != null)
            dialog.show(getActivity().getFragmentManager(), "DialogKnltbTeamMatchResult");
    }

    /**
     * Shows the clicked tournament match
     *
     * @param knltbTournamentMatch the clicked tournament match
     */
    private void onTournamentMatchClicked(KnltbTournamentMatch knltbTournamentMatch) {
        DialogKnltbTournamentMatchResult dialog = new DialogKnltbTournamentMatchResult();
        // The tournament match is set on the dialog before it is shown.
        dialog.setKnltbTournamentMatchResult(knltbTournamentMatch);
        if (getActivity() != null)
            dialog.show(getActivity().getFragmentManager(), "DialogKnltbTournamentMatchResult");
    }

    /**
     * True while attached and neither detached nor being removed; updateListView checks it before
     * touching the list.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
