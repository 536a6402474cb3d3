/*
 * Lets a signed-in user search the communities list by name and join one by tapping it. onResume
 * either reuses the list already held or shows the progress bar and starts a VolleyFeedLoader
 * request, and getCommunitiesResult binds the loaded list. The SearchView created in
 * onCreateOptionsMenu sends each query to filterCommunities, which rebuilds filteredCommunities in
 * place. The adapter and the item click handler both read that same list object. A tap stores the
 * community id in preferences and requests a membership; onRegisterMembershipSuccess or
 * registerMembershipFailed then ends the flow.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterSearchCommunities;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.nested.CommunitySearch;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActCommunitySearch extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private AdapterSearchCommunities adapterSearchCommunities;

    /**
     * Full set of communities as last loaded; it stays non-empty across resumes so the list is not
     * fetched again.
     */
    private List<CommunitySearch> communities = new ArrayList<>();
    /**
     * The only list the adapter and click handler read; it is cleared and refilled rather than
     * replaced, so the adapter keeps pointing at the live object.
     */
    private List<CommunitySearch> filteredCommunities = new ArrayList<>();

    private ProgressBar progressBarLoading;
    private ListView communitiesListView;
    private LinearLayout emptyView;
    private LinearLayout noResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_search);

        ToolbarHelper.init(this, getString(R.string.search_title), false);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        if (progressBarLoading != null) {
            progressBarLoading.setVisibility(View.GONE);
        }

        communitiesListView = (ListView) findViewById(R.id.communitiesListView);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        noResults = (LinearLayout) findViewById(R.id.noResults);

        // Analytics
        UtilAnalytics.logScreen(this, "Community Search");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An invalid token sends the user to the splash screen and ends this activity before
        // anything is loaded.
        if (!SocieAuthHandler.getInstance().isTokenValid()) {
            startActivity(new Intent(this, ActSplashscreen.class));
            finish();
        } else {
            // With an empty filtered list and no query, this shows emptyView and hides both the
            // list and the no-results panel.
            setEmptyView("");

            if (communities != null && communities.size() != 0) {
                getCommunitiesResult(communities);
            } else {
                progressBarLoading.setVisibility(View.VISIBLE);
                new VolleyFeedLoader(this, this).getCommunities();
            }
        }
    }

    /**
     * Public callback that takes the loaded list. Until the user types, the adapter shows
     * filteredCommunities, which is still empty, so emptyView stays up.
     */
    public void getCommunitiesResult(List<CommunitySearch> communities) {
        this.communities = communities;
        progressBarLoading.setVisibility(View.GONE);

        if (communitiesListView != null) {
            communitiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes filteredCommunities because that is the adapter's backing
                    // list.
                    openCommunity(filteredCommunities.get(position));
                }
            });

            setEmptyView("");
            adapterSearchCommunities = new AdapterSearchCommunities(this, filteredCommunities);
            communitiesListView.setAdapter(adapterSearchCommunities);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        filterCommunities(query);
        // Returning false leaves SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterCommunities(newText);
        return false;
    }

    /**
     * Case-insensitive substring match on the name. For example, the query "ski" keeps "Alpine
     * Skiers" and drops "Chess Club". Communities with empty names never match, and an empty query
     * leaves the result empty.
     */
    private void filterCommunities(String query) {
        filteredCommunities.clear();

        if (!TextUtils.isEmpty(query)) {
            for (CommunitySearch community : communities) {
                if (!TextUtils.isEmpty(community.getName()) && community.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredCommunities.add(community);
                }
            }
        }

        setEmptyView(query);

        // Before the first load there is no adapter, so the list and panel visibility update but
        // nothing is redrawn.
        if (adapterSearchCommunities != null) {
            adapterSearchCommunities.notifyDataSetChanged();
        }
    }

    /**
     * Picks one of three states: emptyView when nothing is filtered and no query is typed, the
     * list when there are matches, and noResults when a query matched nothing.
     */
    private void setEmptyView(String query) {
        if (filteredCommunities == null || (filteredCommunities.size() == 0 && TextUtils.isEmpty(query))) {
            emptyView.setVisibility(View.VISIBLE);
            communitiesListView.setVisibility(View.GONE);
            noResults.setVisibility(View.GONE);
        } else if (filteredCommunities.size() > 0) {
            emptyView.setVisibility(View.GONE);
            communitiesListView.setVisibility(View.VISIBLE);
            noResults.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            communitiesListView.setVisibility(View.GONE);
            noResults.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the chosen id under "community_id" before the request, so it is saved even if the
     * membership request later fails.
     */
    private void openCommunity(final CommunitySearch community) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("community_id", community.get_id());
        editor.apply();

        progressBarLoading.setVisibility(View.VISIBLE);
        new VolleyFeedLoader(this, this, community.get_id()).registerUserMemberships(SocieAuthHandler.getInstance().getUser_id(), community.get_id(), SocieAuthHandler.getInstance().getUserEmail());
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes the memberships screen the only activity in a new
     * task.
     */
    public void onRegisterMembershipSuccess() {
        Intent intent = new Intent(this, ActUserMemberships.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Only a 403 gets its own long message, which includes the user's email; every other code
     * shows the same short retry toast.
     */
    public void registerMembershipFailed(int responseCode) {
        progressBarLoading.setVisibility(View.GONE);

        if (responseCode == 400) {
            Toast.makeText(this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        } else if (responseCode == 403) {
            Toast.makeText(this, getString(R.string.search_toast_no_membership, SocieAuthHandler.getInstance().getUserEmail()), Toast.LENGTH_LONG).show();
        } else if (responseCode == 404) {
            Toast.makeText(this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        } else {
            // Other error.
            Toast.makeText(this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the search field's hint text to white and makes this activity the listener for its
     * queries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_community, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(this);

        MenuHelper.init(this, menu, false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
