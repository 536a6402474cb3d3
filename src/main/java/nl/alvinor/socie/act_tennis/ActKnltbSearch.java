/*
 * Searches players or clubs by text; two toggle buttons choose the mode, and each mode has its own
 * list fragment that is shown or hidden to match. Every text change restarts a debounce timer, so
 * the search runs KEY_STROKE_DELAY ms after the last change, or at once on the keyboard's Done
 * action. searchForPlayer sends the trimmed query for the active mode through VolleyFeedLoader
 * once it has at least SEARCH_LENGTH characters. The result methods then hide the progress bar and
 * fill the matching fragment, and each mode keeps its own last query, which setSelected puts back
 * into the field when switching.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActKnltbSearch extends ParentCommunityActivity {

    private static final int KEY_STROKE_DELAY = 500;
    /**
     * Minimum trimmed query length; shorter input sends no request.
     */
    private static final int SEARCH_LENGTH = 3;


    private VolleyFeedLoader volleyFeedLoader;

    private TextView btnSearchPlayers, btnSearchClubs;
    private EditText etSearch;
    private ProgressBar progressBar;
    private FragmentKnltbListView fragmentKnltbListViewPlayers;
    private FragmentKnltbListView fragmentKnltbListViewClubs;

    /**
     * The pending debounce; it is replaced on each text change and cancelled by setSelected.
     */
    private Timer timer;

    /**
     * Last query sent in each mode, put back into the search field when that mode is selected
     * again.
     */
    private String searchClub;
    private String searchPlayer;

    /**
     * Last results; onResume treats both being null as nothing loaded yet.
     */
    private List<KnltbPlayer> knltbPlayers;
    private List<KnltbClub> knltbClubs;

    /**
     * Player mode is the default, so the first setSelected shows the players list.
     */
    private boolean isPlayerSearch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_knltb_search);
        ToolbarHelper.init(this, getString(R.string.common_search));

        this.btnSearchPlayers = (TextView) findViewById(R.id.btnSearchPlayers);
        this.btnSearchPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayerSearch = true;
                setSelected();
            }
        });

        this.btnSearchClubs = (TextView) findViewById(R.id.btnSearchClubs);
        this.btnSearchClubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayerSearch = false;
                setSelected();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);


        this.etSearch = (EditText) findViewById(R.id.etSearch);

        this.etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action searches at once, skipping the debounce, and closes the
                // keyboard; other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchForPlayer();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        this.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every edit, including the setText calls made in setSelected.
                searchWithDelay();
            }
        });

        volleyFeedLoader = new VolleyFeedLoader(this, this);

        // After recreation both fragments are restored by the fragment manager, so they are looked
        // up instead of added again.
        if (savedInstanceState != null) {
            this.fragmentKnltbListViewPlayers = (FragmentKnltbListView) getSupportFragmentManager().findFragmentById(R.id.fragmentKnltbListViewPlayers);
            this.fragmentKnltbListViewClubs = (FragmentKnltbListView) getSupportFragmentManager().findFragmentById(R.id.fragmentKnltbListViewClubs);
        } else {
            this.fragmentKnltbListViewPlayers = FragmentKnltbListView.newInstance();
            this.fragmentKnltbListViewClubs = FragmentKnltbListView.newInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.fragmentKnltbListViewPlayers, fragmentKnltbListViewPlayers).commit();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentKnltbListViewClubs, fragmentKnltbListViewClubs).commit();
        }

        UtilAnalytics.logScreen(this, "KNLTB Search");


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode selection is applied on resume only while nothing has been loaded; on later
        // resumes it would reset the field text and the visible list.
        if (!this.isFinishing() && this.knltbPlayers == null && this.knltbClubs == null) {
            setSelected();
        }
    }

    /**
     * Styles both toggles, swaps the hint, restores the active mode's last query, and shows that
     * mode's list while hiding the other.
     */
    private void setSelected() {

        setViewSelected(this.btnSearchPlayers, this.isPlayerSearch);
        setViewSelected(this.btnSearchClubs, !this.isPlayerSearch);

        if (this.isPlayerSearch) {
            this.etSearch.setHint(R.string.knltb_search_player_hint);
            this.etSearch.setText(this.searchPlayer);
            getSupportFragmentManager().beginTransaction().show(this.fragmentKnltbListViewPlayers).commit();
            getSupportFragmentManager().beginTransaction().hide(this.fragmentKnltbListViewClubs).commit();
        } else {
            this.etSearch.setHint(R.string.knltb_search_club_hint);
            this.etSearch.setText(this.searchClub);
            getSupportFragmentManager().beginTransaction().hide(this.fragmentKnltbListViewPlayers).commit();
            getSupportFragmentManager().beginTransaction().show(this.fragmentKnltbListViewClubs).commit();
        }

        // Both lists are told to stop loading whichever mode is now active.
        this.fragmentKnltbListViewPlayers.stopLoading();
        this.fragmentKnltbListViewClubs.stopLoading();

        // Moves the cursor to the end of the restored text.
        this.etSearch.setSelection(this.etSearch.getText().length());

        // The setText above triggered afterTextChanged and so scheduled a search; cancelling here,
        // after that call, keeps a mode switch from re-running the restored query.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    private void setViewSelected(TextView v, boolean selected) {
        if (selected) {
            v.setBackgroundResource(R.drawable.bg_rounded_blue_full);
            v.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            v.setBackgroundResource(R.drawable.bg_rounded_blue_border);
            v.setTextColor(ContextCompat.getColor(this, R.color.txt_blue));
        }
    }

    // Searches once typing has paused for KEY_STROKE_DELAY ms
    private void searchWithDelay() {
        // Example: typing "abc" quickly schedules three searches, but each keystroke cancels the
        // one before, so only the search set 500 ms after "c" runs. The Timer fires on a
        // background thread, hence runOnUiThread.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchForPlayer();
                        }
                    });
                }
            }
        }, KEY_STROKE_DELAY);
    }

    /**
     * Runs in the active mode. Example: "  ab " trims to "ab", whose length 2 is below
     * SEARCH_LENGTH 3, so no request is sent and the progress bar is hidden; "abc" sends one.
     * cancelAll is called first, even when the query is too short.
     */
    private void searchForPlayer() {

        this.volleyFeedLoader.cancelAll();

        String searchString = this.etSearch.getText().toString().trim();

        if (searchString.length() >= SEARCH_LENGTH) {
            if (this.isPlayerSearch) {
                this.searchPlayer = searchString;
                // Players are queried with the same string in both arguments; clubs with a null
                // first argument and the text as the second.
                this.volleyFeedLoader.getKnltbPlayers(searchString, searchString);
            } else {
                this.searchClub = searchString;
                this.volleyFeedLoader.getKnltbClubs(null, searchString);
            }
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Kept so that onResume knows results exist; also ends the progress indicator.
     */
    public void onKnltbPlayersResult(List<KnltbPlayer> knltbPlayers) {
        this.knltbPlayers = knltbPlayers;
        this.progressBar.setVisibility(View.INVISIBLE);
        this.fragmentKnltbListViewPlayers.setPlayers(this, knltbPlayers);
    }

    public void onKnltbClubsResult(List<KnltbClub> knltbClubs) {
        this.knltbClubs = knltbClubs;
        this.progressBar.setVisibility(View.INVISIBLE);
        this.fragmentKnltbListViewClubs.setClubs(this, knltbClubs);
    }

    /**
     * Uses the focused view's window token; with no focused view or no input service, nothing
     * happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Also hides the progress bar, so a failed search does not appear to keep loading.
     */
    public void requestFailed() {
        this.progressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }
}
