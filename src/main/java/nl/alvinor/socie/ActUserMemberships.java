/*
 * Shows the communities the signed-in user has memberships in and sends the user into one of them.
 * On resume, when no membership_id is stored in the default preferences, it first looks up the
 * community tied to this app's package name. It then either registers the user there or loads the
 * membership list; when a membership_id is already stored, it loads the list directly. The result
 * handlers refill the searchWrapper list that backs the adapter, show placeholder text for empty
 * or disallowed cases, or pick a community automatically. Picking a community stores community_id
 * and membership_id, may ask the user to choose among several memberships, and then either
 * registers the user or restarts at ActSplashscreen in a fresh task. Failures are handled by
 * status code, with one silent reload after a 500.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterCommunities;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.helper.recyclerview.RecyclerViewClickListener;
import nl.alvinor.socie.helper.recyclerview.RecyclerViewTouchListener;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.SearchWrapper;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActUserMemberships extends AppCompatActivity {
    private SharedPreferences prefs;
    /**
     * Handed to the adapter once in onCreate and afterwards only cleared and refilled in place;
     * tap positions index straight into it.
     */
    private List<SearchWrapper> searchWrapper = new ArrayList<>();
    private AdapterCommunities adapterCommunities;
    private RecyclerView mRecyclerView;
    private LinearLayout placeholder;
    private ProgressBar progressBarLoading;
    /**
     * Allows one automatic reload after a 500 response; onResume resets it, so each return to the
     * screen gets its own retry.
     */
    private boolean retriedAfterServerError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_memberships);
        ToolbarHelper.init(this, getString(R.string.user_memberships_actionbar_title), false);
        
        // The up arrow stays only when the starting intent carries INTENT_CAN_GO_BACK as true; a
        // missing extra counts as false.
        if(!getIntent().getBooleanExtra("INTENT_CAN_GO_BACK", false)) {
            ToolbarHelper.hideHomeAsUp(this);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapterCommunities = new AdapterCommunities(this, searchWrapper);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(adapterCommunities);
        // A tap opens the community at the tapped position; long presses do nothing.
        mRecyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getApplicationContext(), mRecyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                selectCommunityMemberships(searchWrapper.get(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        placeholder = (LinearLayout) findViewById(R.id.membershipsPlaceholder);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        // The default preferences hold the membership_id, community_id and appType keys that this
        // screen reads, and it writes the first two.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        UtilAnalytics.logScreen(this, "Communities");
    }

    @Override
    protected void onResume() {
        super.onResume();
        retriedAfterServerError = false;

        // With no membership stored yet, the app's own community is looked up by package name
        // first; onCommunityByAppIdResult then registers the user or falls back to
        // loadMemberships.
        if(prefs.getString("membership_id", null) == null) {
            new VolleyFeedLoader(this, this).getCommunityByAppId(getPackageName());
        } else {
            loadMemberships();
        }
    }

    private void loadMemberships() {
        // Puts the screen in its loading state: placeholder and spinner visible, list hidden; the
        // result and failure handlers hide the spinner again.
        placeholder.setVisibility(View.VISIBLE);
        progressBarLoading.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        new VolleyFeedLoader(this, this).getMembershipsAvailable();
    }

    public void onMembershipsAvailable(List<SearchWrapper> searchWrappers) {
        // Returns before touching any views once the activity has begun to close.
        if(isFinishing()) {
            return;
        }

        // Refilled in place, so the list the adapter received in onCreate holds the new entries.
        searchWrapper.clear();
        searchWrapper.addAll(searchWrappers);

        progressBarLoading.setVisibility(View.GONE);

        // An empty result keeps the placeholder visible, with a title and a subtitle that includes
        // the user's e-mail; RKK apps get their own subtitle, and the search button appears only
        // for a fixed set of package names.
        if(searchWrappers.size() == 0) {
            TextView membershipsTitle = (TextView) findViewById(R.id.membershipsTitle);
            membershipsTitle.setText(getString(R.string.user_memberships_placeholder_empty_title));

            TextView membershipsSubTitle = (TextView) findViewById(R.id.membershipsSubTitle);
            if(prefs.getString("appType", "").equalsIgnoreCase("RKK")) {
                membershipsSubTitle.setText(getString(R.string.user_memberships_placeholder_empty_rkk_no_membership, SocieAuthHandler.getInstance().getUserEmail()));
            } else {
                membershipsSubTitle.setText(getString(R.string.user_memberships_placeholder_empty_subtitle, SocieAuthHandler.getInstance().getUserEmail()));
            }

            if ("nl.alvinor.socie".equalsIgnoreCase(getPackageName())
                    || "nl.alvinor.socie.scipio".equalsIgnoreCase(getPackageName())
                    || "nl.alvinor.socie.tennis".equalsIgnoreCase(getPackageName())
                    || "nl.alvinor.socie.sport".equalsIgnoreCase(getPackageName())
                    || "nl.alvinor.socie.athletics".equalsIgnoreCase(getPackageName())) {
                TextView btnSearch = (TextView) findViewById(R.id.btnSearch);
                btnSearch.setVisibility(View.VISIBLE);
            }

            return;
        }

        // RKK apps accept only one community with at most one membership; for example, two
        // wrappers, or one wrapper with two memberships, end here with the list still hidden. The
        // list is non-empty at this point, so get(0) is in range.
        if(prefs.getString("appType", "").equalsIgnoreCase("RKK") && (searchWrappers.size() > 1 || (searchWrappers.get(0).getMemberships() != null && searchWrappers.get(0).getMemberships().size() > 1))) {
            TextView membershipsTitle = (TextView) findViewById(R.id.membershipsTitle);
            membershipsTitle.setText(getString(R.string.user_memberships_placeholder_empty_rkk_title));

            TextView membershipsSubTitle = (TextView) findViewById(R.id.membershipsSubTitle);
            membershipsSubTitle.setText(R.string.user_memberships_placeholder_empty_rkk_too_many_memberships);

            return;
        }

        // Select automatically if no membership is chosen yet and there is only one community
        if(prefs.getString("membership_id", null) == null && searchWrappers.size() == 1) {
            selectCommunityMemberships(searchWrappers.get(0));
            return;
        }

        // In every other case the list replaces the placeholder, for example two communities when
        // a membership is already stored.
        placeholder.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        adapterCommunities.notifyDataSetChanged();
    }

    /**
     * Stores the community id, and the first membership id when one exists, before any choice is
     * made, so openCommunity's role check has a membership_id. With more than one membership, a
     * dialog lets the user pick, and the pick overwrites that default before openCommunity runs.
     */
    private void selectCommunityMemberships(final SearchWrapper searchWrapper) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("community_id", searchWrapper.getCommunity().get_id());
        if(searchWrapper.getMemberships() != null && searchWrapper.getMemberships().size() > 0) {
            prefsEditor.putString("membership_id", searchWrapper.getMemberships().get(0).get_id());
        }
        prefsEditor.apply();

        if(searchWrapper.getMemberships() != null && searchWrapper.getMemberships().size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(searchWrapper.getCommunity().getName());

            List<String> memberships = new ArrayList<>();
            for(final Membership membership : searchWrapper.getMemberships()) {
                // When no full name can be built, the label falls back to the person's e-mail;
                // labels keep the list order, so the dialog index maps back to getMemberships().
                String fullName = MembershipHelper.getFullName(this, membership);
                if (!TextUtils.isEmpty(fullName)) {
                    memberships.add(fullName);
                } else {
                    memberships.add(membership.getPerson().getEmailAddress());
                }
            }

            builder.setItems(memberships.toArray(new String[0]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // which is the tapped label's position, the same index in getMemberships().
                    prefsEditor.putString("membership_id", searchWrapper.getMemberships().get(which).get_id());
                    prefsEditor.apply();

                    openCommunity(searchWrapper);
                }
            });

            // No dialog is shown on a closing activity; the default membership_id stored above
            // stays.
            if(!isFinishing()) {
                builder.show();
            }
        } else {
            openCommunity(searchWrapper);
        }
    }

    /**
     * A null membership list is treated as empty, so only the private-community check can then
     * force registration; the role check uses the membership_id just stored in preferences.
     */
    private void openCommunity(SearchWrapper searchWrapper) {
        boolean needsRegistration = false;

        // Register again if any membership belongs to someone other than ourself.
        for(Membership membership : searchWrapper.getMemberships() != null ? searchWrapper.getMemberships() : new ArrayList<Membership>()) {
            if(membership.getUser_id() == null || !membership.getUser_id().equalsIgnoreCase(SocieAuthHandler.getInstance().getUser_id())) {
                needsRegistration = true;
            }
        }

        // A private community without the user role also needs registration.
        if(searchWrapper.getCommunity().isPrivate() &&
                !(SocieAuthHandler.getInstance().hasRole(searchWrapper.getCommunity().get_id(), prefs.getString("membership_id", null), "user"))) {
            needsRegistration = true;
        }

        // Registration swaps the list for the spinner and waits for a handler; otherwise the app
        // restarts at the splash screen.
        if(needsRegistration) {
            progressBarLoading.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            // Unlike the other loader calls here, this one is also given the community id.
            new VolleyFeedLoader(this, this, searchWrapper.getCommunity().get_id()).registerUserMemberships(SocieAuthHandler.getInstance().getUser_id(), searchWrapper.getCommunity().get_id(), SocieAuthHandler.getInstance().getUserEmail());
        } else {
            // CLEAR_TASK combined with NEW_TASK removes this screen and every activity below it,
            // so the splash screen starts a fresh task.
            Intent intent = new Intent(this, ActSplashscreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Maps a status code to a reaction after hiding the spinner. Two 500s in one visit, for
     * example, first trigger a reload (which shows the spinner again) and then a retry toast. A
     * 404 reuses the empty-list wording, a 401 logs in again, and 400, 403 and any other code show
     * the retry toast.
     */
    public void onServerRequestFailed(int responseCode) {
        if(isFinishing()) {
            return;
        }

        progressBarLoading.setVisibility(View.GONE);

        if(responseCode == 500 && !retriedAfterServerError) {
            retriedAfterServerError = true;
            loadMemberships();
        } else if(responseCode == 500) {
            Toast.makeText(this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        } else if(responseCode == 404) {
            TextView membershipsTitle = (TextView) findViewById(R.id.membershipsTitle);
            membershipsTitle.setText(getString(R.string.user_memberships_placeholder_empty_title));

            TextView membershipsSubTitle = (TextView) findViewById(R.id.membershipsSubTitle);
            membershipsSubTitle.setText(getString(R.string.user_memberships_placeholder_empty_subtitle, SocieAuthHandler.getInstance().getUserEmail()));
        } else if(responseCode == 400) {
            // Bad request
            Toast.makeText(this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        } else if(responseCode == 401) {
            // When the login succeeds, onLoginSocieSuccess reloads the list.
            new VolleyFeedLoader(this, this).loginSocie(null);
        } else if(responseCode == 403) {
            // Forbidden
            Toast.makeText(this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.toast_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first community counts: a public one is registered directly, while an empty list or
     * a private first community falls back to the membership list.
     */
    public void onCommunityByAppIdResult(List<Community> communities) {
        if(isFinishing()) {
            return;
        }

        if(communities.size() > 0 && !communities.get(0).isPrivate()) {
            new VolleyFeedLoader(this, this).registerUserMemberships(SocieAuthHandler.getInstance().getUser_id(), communities.get(0).get_id(), SocieAuthHandler.getInstance().getUserEmail());
        } else {
            loadMemberships();
        }
    }

    /**
     * Without a stored membership_id, for example after registering from onCommunityByAppIdResult,
     * a fresh login follows; with one stored, the app restarts at the splash screen.
     */
    public void onRegisterMembershipSuccess() {
        if(isFinishing()) {
            return;
        }

        // No membership chosen yet: log in again before continuing
        if(prefs.getString("membership_id", null) == null) {
            new VolleyFeedLoader(this, this).loginSocie();
        } else {
            Intent intent = new Intent(this, ActSplashscreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void onLoginSocieSuccess() {
        loadMemberships();
    }

    /**
     * Any login failure shows the server message, or a generic one, then opens ActStart and closes
     * this screen.
     */
    public void onLoginSocieFailed(ErrorMessage errorMessage) {
        if(errorMessage != null && errorMessage.getErrorMessage() != null) {
            Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.login_toast_reset_error, Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(this, ActStart.class);
        startActivity(intent);

        finish();
    }

    /**
     * Takes a View so it can act as a click handler; it opens community search.
     */
    public void btnSearch(View view) {
        startActivity(new Intent(this, ActCommunitySearch.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_memberships, menu);

        // The search menu item is shown for a fixed set of package names, one more than the set
        // that shows the empty-state search button.
        if ("nl.alvinor.socie".equalsIgnoreCase(getPackageName())
                || "nl.alvinor.socie.scipio".equalsIgnoreCase(getPackageName())
                || "nl.alvinor.socie.tennis".equalsIgnoreCase(getPackageName())
                || "nl.alvinor.socie.sport".equalsIgnoreCase(getPackageName())
                || "nl.alvinor.socie.athletics".equalsIgnoreCase(getPackageName())
                || "nl.alvinor.socie.mijnrkk".equalsIgnoreCase(getPackageName())) {
            menu.findItem(R.id.action_search).setVisible(true);
        }

        MenuHelper.init(this, menu, false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, ActUserAccount.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.action_search) {
            Intent intent = new Intent(this, ActCommunitySearch.class);
            startActivity(intent);
            return true;
        }

        // The home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
