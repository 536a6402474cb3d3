/*
 * Searches members on the server as the user types and opens a member's detail screen on tap. Each
 * text change restarts a one-second timer. When that timer fires on the UI thread, or when the
 * keyboard search key is pressed, searchForMembers cancels pending requests and sends a new one
 * through VolleyFeedLoader, but only if the trimmed query has at least three characters. The
 * loader reports back through onMembershipsSearchResult, which stores the list the row clicks
 * index into, or through requestFailed. A LoadingViewHelper placeholder covers the list when the
 * query is too short or nothing matched.
 */
package nl.alvinor.socie;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.adapter.AdapterMemberships;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActMembershipsSearch extends ParentCommunityActivity {

    /**
     * Minimum trimmed query length before a request is sent; "ab" or " ab " sends nothing and
     * shows the search hint text.
     */
    private static final int SEARCH_LENGTH = 3;
    /**
     * Milliseconds of typing pause. Typing "jan" quickly restarts the timer on each letter, so
     * only one search runs, 1000 ms after the last keystroke.
     */
    private static final int KEY_STROKE_DELAY = 1000; // 1 sec

    private EditText etSearch;
    private ProgressBar etProgressBar;
    private ListView listView;

    /**
     * The pending delayed search; it is cancelled and replaced on every text change.
     */
    private Timer timer;

    private VolleyFeedLoader volleyFeedLoader;
    private LoadingViewHelper loadingViewHelper;
    /**
     * Set only by onMembershipsSearchResult; the row click handler reads it by position.
     */
    private List<Membership> memberships;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_memberships_search);

        ToolbarHelper.init(this, getString(R.string.common_search));

        etProgressBar = (ProgressBar) findViewById(R.id.etProgressBar);
        etProgressBar.setVisibility(View.INVISIBLE);

        etSearch = (EditText) findViewById(R.id.etSearch);
        // The keyboard search key searches at once without the delay and hides the keyboard; any
        // other editor action falls through to default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchForMembers();
                    hideKeyboard();
                    return true;
                }

                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchWithDelay();
            }
        });

        TextView tvClear = (TextView) findViewById(R.id.tvClear);
        tvClear.setTypeface(FontAwesomeHelper.getInstance(this).getTypeface());
        tvClear.setText(R.string.fa_times);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so the delayed search then runs with
                // an empty query and resets the placeholder to the search hint.
                etSearch.getText().clear();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions line up with this list because the adapter is built from the same
                // list.
                if(memberships.size() > 0){
                    Membership membership = memberships.get(position);
                    if(membership != null){
                        onMembershipClicked(memberships.get(position));
                    }
                }
            }
        });

        volleyFeedLoader = new VolleyFeedLoader(this, this);

        loadingViewHelper = new LoadingViewHelper();
        // Starts in the no-results state with the search hint text shown, until a query is run.
        loadingViewHelper.init(this, null);
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.memberships_search_empty);
        loadingViewHelper.show();

        /* Analytics Event */
        UtilAnalytics.logScreen(this, "Members Search");
    }

    private void searchWithDelay() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Timer runs its task on a background thread, so the search is posted back to the UI
        // thread. It is skipped once the activity is finishing.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!isFinishing()) runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchForMembers();
                    }
                });
            }
        }, KEY_STROKE_DELAY);
    }

    private void searchForMembers() {
        // Pending requests from earlier queries are cancelled before each decision, including when
        // the query has become too short.
        volleyFeedLoader.cancelAll();

        String keyword = etSearch.getText().toString().trim();
        if (keyword.length() >= SEARCH_LENGTH) {
            volleyFeedLoader.getMembershipsSearch(keyword);
            etProgressBar.setVisibility(View.VISIBLE);
        } else {
            // A query that is too short sends nothing; the spinner is hidden and the placeholder
            // is reset to the search hint.
            etProgressBar.setVisibility(View.INVISIBLE);

            loadingViewHelper.setText(R.string.memberships_search_empty);
            loadingViewHelper.show();
        }
    }

    /**
     * Called by the loader with the results. A non-empty result replaces the adapter. An empty one
     * switches the placeholder to no results and keeps the old adapter, but the stored list is
     * empty, so the click handler's size check ignores taps.
     */
    public void onMembershipsSearchResult(List<Membership> memberships) {
        this.memberships = memberships;
        etProgressBar.setVisibility(View.INVISIBLE);

        if (memberships.size() > 0) {
            listView.setAdapter(new AdapterMemberships(this, false, memberships));
            loadingViewHelper.hide();
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.show();
        }

        UtilAnalytics.logEvent(this, "Member List Search");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard only when some view has focus, because the window token is taken
     * from that view.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
        }
    }

    /**
     * Called by the loader when a request fails; the current results and placeholder stay as they
     * were.
     */
    public void requestFailed() {
        etProgressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the detail screen with the id under "membership_id". This search screen stays on the
     * back stack.
     */
    private void onMembershipClicked(Membership membership) {
        Intent intent = new Intent(this, ActDetailMembership.class);

        Bundle bundle = new Bundle();
        bundle.putString("membership_id", membership.get_id());
        intent.putExtras(bundle);

        startActivity(intent);
    }
}
