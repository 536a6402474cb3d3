/*
 * Lists either upcoming or played matches, chosen by the isUpcoming argument, in a pull-to-refresh
 * list whose header shows the date of the first visible match. Matches come from the
 * DataController cache. When none are cached, getMatches asks VolleyFeedLoader for them, and
 * onMatchesResult or requestFailed ends the refresh. updateListView always re-reads the cache and
 * narrows the list in applyFilter, using per-user SharedPreferences flags, before it installs a
 * new adapter. Clicking a row stores the match in DataController and opens DialogTeamMatch.
 */
package nl.alvinor.socie.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTeamMatch;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogTeamMatch;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.Match;

public class FragmentMatches extends Fragment {

    private ListView listView;
    private TextView tvHeader;

    private LoadingViewHelper loadingViewHelper;

    /**
     * Resolved from the module id. When it is null, onCreateView returns the bare layout and skips
     * every other setup step.
     */
    private nl.alvinor.socie.model.Module module;
    /**
     * Chooses both the cached list that is read and the loader call that is made: upcoming when
     * true, played when false.
     */
    private boolean isUpcoming;
    private AdapterTeamMatch adapterTeamMatch;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * After updateListView this holds the filtered list, the same one given to the adapter, so
     * click positions and scroll positions index the rows actually shown.
     */
    private List<Match> matches;
    private SharedPreferences prefs;

    public static FragmentMatches newInstance(String moduleId, boolean isUpcoming) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putBoolean("isUpcoming", isUpcoming);
        FragmentMatches fragment = new FragmentMatches();
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            isUpcoming = bundle.getBoolean("isUpcoming");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_refreshable, container, false);
        readBundle(getArguments());
        // An early return here leaves loadingViewHelper, swipeRefreshLayout and listView unset.
        // getMatches, updateListView and requestFailed use them, so they assume a module was
        // found.
        if (module == null)
            return v;

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), v, module);

        // The loading state stays visible until updateListView decides between results and no
        // results.
        loadingViewHelper.loading();

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMatches();
            }
        });

        // Init listview
        v.findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);
        tvHeader = (TextView) v.findViewById(R.id.tvHeader);
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1, int position, long arg3) {
                // Safe to index by position because matches and the adapter are replaced together
                // in updateListView.
                onMatchClicked(matches.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // As the list scrolls, the header shows the date, without time, of the first
                // visible match.
                if (matches != null && matches.size() > 0) {
                    if(adapterTeamMatch != null && adapterTeamMatch.getItem(firstVisibleItem) != null){
                        Date date = adapterTeamMatch.getItem(firstVisibleItem).getBeginDate();
                        tvHeader.setText(DateHelper.getDateNoTime(getContext(), date));
                    }
                }
            }
        });

        if (isUpcoming)
            matches = DataController.getInstance().getMatchesUpcoming();
        else
            matches = DataController.getInstance().getMatchesPlayed();

        // An empty cached list also triggers a fetch, so a category with zero matches is requested
        // again each time the view is created.
        if (matches == null || matches.size() == 0)
            getMatches();
        else
            updateListView();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapterTeamMatch != null)
            adapterTeamMatch.notifyDataSetChanged();
    }

    /**
     * Turns the refresh spinner on before the request; onMatchesResult or requestFailed turns it
     * off.
     */
    private void getMatches() {
        swipeRefreshLayout.setRefreshing(true);

        if (isUpcoming)
            new VolleyFeedLoader(this, getContext()).getMatchesUpcoming();
        else
            new VolleyFeedLoader(this, getContext()).getMatchesPlayed();
    }

    /**
     * Takes no data. updateListView reads the freshly cached list from DataController.
     */
    public void onMatchesResult() {
        swipeRefreshLayout.setRefreshing(false);
        updateListView();
    }

    /**
     * Keeps the unfiltered size so it can tell "no matches" apart from "all filtered out". With 5
     * cached matches all filtered away, the no-results view shows matches_no_result; with 0
     * cached, it keeps the helper's default text.
     */
    public void updateListView() {
        if (!isFragmentUIActive())
            return;

        loadingViewHelper.loading();

        if (isUpcoming)
            matches = DataController.getInstance().getMatchesUpcoming();
        else
            matches = DataController.getInstance().getMatchesPlayed();

        int rawSize = 0;

        if (matches != null) {
            rawSize = matches.size();
            applyFilter();
        }

        if (matches == null || matches.size() == 0) {
            loadingViewHelper.noResults();
            if (rawSize > 0)
                loadingViewHelper.setText(R.string.matches_no_result);
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();
            // The last argument is true only when there is more than one activity type; the click
            // dialog receives the same flag.
            adapterTeamMatch = new AdapterTeamMatch(getContext(), matches, isUpcoming, DataController.getInstance().getActivityTypes().size() > 1);
            listView.setAdapter(adapterTeamMatch);
        }
    }

    /**
     * Every key includes the user id, so each user keeps separate settings, and a missing key
     * counts as true, so by default everything passes. For example, with the away flag off, a
     * match that is only an away match is dropped, while a match that is both home and away passes
     * if the home flag is on. The result replaces matches.
     */
    private void applyFilter() {
        List<Match> filteredMatches = new ArrayList<>();

        String userId = DataController.getInstance().getUserMembership().get_id();
        for (Match match : matches) {
            boolean activityFilterEnabled = prefs.getBoolean("matchesActivity_" + match.getActivity() + "_" + userId, true);
            if (!activityFilterEnabled)
                continue;

            boolean homeFilterEnabled = prefs.getBoolean("matchesPlayedHome_" + userId, true) && match.isHomeTeam();
            boolean awayFilterEnabled = prefs.getBoolean("matchesPlayedAway_" + userId, true) && match.isAwayTeam();
            if (!homeFilterEnabled && !awayFilterEnabled)
                continue;

            // When this flag is off, only matches that isFavoriteTeam accepts are kept.
            boolean teamsFilterEnabled = prefs.getBoolean("matchesTeams_" + userId, true);
            if (teamsFilterEnabled)
                filteredMatches.add(match); // Show all
            else if (isFavoriteTeam(match))
                filteredMatches.add(match); // Show only favorite teams

        }

        matches = filteredMatches;
    }

    /**
     * A match counts as a favorite when team code, activity code and activity category code all
     * equal one favorite team's codes, ignoring case. Without user data it returns false, so
     * turning off the teams flag then hides every match.
     */
    private boolean isFavoriteTeam(Match match) {
        if (DataController.getInstance().getAllunitedUserData() != null) {
            for (FavoriteTeam team : DataController.getInstance().getAllunitedUserData().getFavoriteTeams()) {

                if (!team.getTeamcode().equalsIgnoreCase(match.getTeamCode()))
                    continue;

                if (!team.getActivitycode().equalsIgnoreCase(match.getActivitycode()))
                    continue;

                if (!team.getActivitycatcode().equalsIgnoreCase(match.getActivitycatcode()))
                    continue;

                return true;

            }
        }

        return false;
    }

    /**
     * The match reaches the dialog through DataController's temporary slot, not the bundle. The
     * dialog is shown on the activity's framework FragmentManager.
     */
    private void onMatchClicked(Match match) {
        DataController.getInstance().setTmpMatch(match);

        DialogTeamMatch dialogTeamMatch = new DialogTeamMatch();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showActivityType", DataController.getInstance().getActivityTypes().size() > 1);
        bundle.putBoolean("isUpcoming", isUpcoming);
        dialogTeamMatch.setArguments(bundle);
        dialogTeamMatch.show(getActivity().getFragmentManager(), "DialogMatch");
    }

    /**
     * Ends the refresh and switches to the no-results view, keeping its default text, plus a
     * toast.
     */
    public void requestFailed() {
        swipeRefreshLayout.setRefreshing(false);
        loadingViewHelper.noResults();
        Toast.makeText(getActivity(), R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
