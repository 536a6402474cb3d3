/*
 * Lets a member set tennis-partner search filters (weekday, part of the day, match type, strength
 * and age ranges), sends them as a TennisSearchRequest and opens the results screen. On each
 * resume it loads the member's search availability if DataController has none yet, and only once
 * that exists does initView build a fresh request and restore each filter from preferences keyed
 * by the current membership id. The day-part and type buttons write straight into the shared
 * tennisSearch object and redraw their groups, while the spinner and seek bars are read only when
 * Search is pressed, and every filter is then saved back to preferences before the request is
 * sent.
 */
package nl.alvinor.socie.act_tennis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilAnalytics;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class ActTennisSearch extends ParentCommunityActivity {


    private Spinner spDays;

    private View viewBtnDayMorning;
    private View viewBtnDayAfternoon;
    private View viewBtnDayEvening;

    private View viewBtnTypeSingle;
    private View viewBtnTypeDouble;
    private View viewBtnTypeSingleMixed;
    private View viewBtnTypeDoubleMixed;

    private RangeSeekBar seekBarStrength;
    private RangeSeekBar seekBarAge;

    private TextView btnSearch;

    /**
     * Request being built; initView creates it, the day-part and type button listeners fill in
     * day_period and opponent, and btnSearchClicked adds the remaining filters before sending it.
     */
    private TennisSearchRequest tennisSearch;
    private SharedPreferences prefs;

    private LoadingViewHelper loadingViewHelper;

    /**
     * Current membership id, refreshed on every resume; it prefixes the preference keys so each
     * membership keeps its own saved filters.
     */
    private String membership_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tennis_search);
        ToolbarHelper.init(this,getString(R.string.tennis_search_title));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this,null);

        // Initializing components from view
        spDays = (Spinner) findViewById(R.id.spDays);

        // Day dropdown spinner
        ArrayList<String> days = new ArrayList<>();
        // getWeekdays is indexed by the Calendar day constants, which start at 1, so its first
        // slot holds no name; the length check drops it, leaving seven names from Sunday to
        // Saturday at spinner positions 0 to 6.
        for (String day: DateFormatSymbols.getInstance().getWeekdays()) {
            if (day.length() > 0) days.add(day);
        }
        ArrayAdapter<String> daysAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, days);
        spDays.setAdapter(daysAdapter);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the matching
        // spinner position; on a Wednesday, 4 becomes position 3.
        spDays.setSelection(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)-1);

        viewBtnDayMorning = findViewById(R.id.viewBtnDayMorning);
        viewBtnDayAfternoon = findViewById(R.id.viewBtnDayAfternoon);
        viewBtnDayEvening = findViewById(R.id.viewBtnDayEvening);
        viewBtnTypeSingle = findViewById(R.id.viewBtnTypeSingle);
        viewBtnTypeDouble = findViewById(R.id.viewBtnTypeDouble);
        viewBtnTypeSingleMixed = findViewById(R.id.viewBtnTypeSingleMixed);
        viewBtnTypeDoubleMixed = findViewById(R.id.viewBtnTypeDoubleMixed);
        seekBarStrength = (RangeSeekBar) findViewById(R.id.seekBarStrength);
        seekBarAge = (RangeSeekBar) findViewById(R.id.seekBarAge);

        btnSearch = (TextView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSearchClicked();
            }
        });

        UtilAnalytics.logScreen(this,"Tennis Search");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped while the activity is closing, so no load starts and no view is built for a
        // screen that is going away.
        if(!isFinishing()) {
            // membership_id must be set before initView runs, because the preference keys read
            // there start with it.
            membership_id = DataController.getInstance().getUserMembership().get_id();

            // Availability is fetched only when DataController has none; the loading view stays up
            // until the reply arrives and the form is built.
            if(DataController.getInstance().getTennisSearchAvailability() == null) {
                loadingViewHelper.show();
                new VolleyFeedLoader(this,this).getTennisSearchAvailability();
            } else {
                initView();
            }
        }
    }

    /**
     * Handles loaded availability: a member with no single strength yet is sent to the settings
     * screen instead of getting the search form; otherwise the form is built as in onResume.
     */
    public void onTennisSearchAvailabilityResult(TennisSearchAvailability tennisSearchAvailability) {

        if(tennisSearchAvailability.getStrength_single() == null) {
            // Members do not have an availability yet, send this member to tennis settings page
            startActivity(new Intent(this, ActTennisSearchSettings.class));
        } else {
            initView();
        }
    }

    /**
     * Builds the form from scratch: a new request object, then each filter group restored from
     * preferences or given its default. It runs on every resume where availability is present, so
     * returning from another screen resets the button and slider selections to the last saved
     * search or the defaults.
     */
    private void initView() {
        loadingViewHelper.hide();

        tennisSearch = new TennisSearchRequest();

        initDayPart();
        initType();
        initPlayerStrength();
        initPlayerAge();
    }

    /**
     * Wires the three day-part buttons. Each button's tag becomes the request's day_period, is
     * saved under the _tennisSearchDayPart key, and is the string updateDayPart compares against,
     * so a tag change must be made in both places and will no longer match values saved earlier.
     */
    private void initDayPart() {
        // Set on click listener for buttons
        View.OnClickListener dayPartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tennisSearch.setDay_period(String.valueOf(view.getTag()));
                updateDayPart();
            }
        };

        // Morning button
        viewBtnDayMorning.setTag("period1");

        // Add content to morning button
        TextView tvSelected = (TextView) viewBtnDayMorning.findViewById(R.id.tvSelected);
        tvSelected.setText(R.string.tennis_search_day_morning);
        TextView tvAvailable = (TextView) viewBtnDayMorning.findViewById(R.id.tvAvailable);
        tvAvailable.setText(R.string.tennis_search_day_morning);

        viewBtnDayMorning.setOnClickListener(dayPartClickListener);

        // Afternoon button
        viewBtnDayAfternoon.setTag("period2");

        // Add content to afternoon button
        tvSelected = (TextView) viewBtnDayAfternoon.findViewById(R.id.tvSelected);
        tvSelected.setText(R.string.tennis_search_day_afternoon);
        tvAvailable = (TextView) viewBtnDayAfternoon.findViewById(R.id.tvAvailable);
        tvAvailable.setText(R.string.tennis_search_day_afternoon);

        viewBtnDayAfternoon.setOnClickListener(dayPartClickListener);

        // Evening button
        viewBtnDayEvening.setTag("period3");

        // Add content to evening button
        tvSelected = (TextView) viewBtnDayEvening.findViewById(R.id.tvSelected);
        tvSelected.setText(R.string.tennis_search_day_evening);
        tvAvailable = (TextView) viewBtnDayEvening.findViewById(R.id.tvAvailable);
        tvAvailable.setText(R.string.tennis_search_day_evening);

        viewBtnDayEvening.setOnClickListener(dayPartClickListener);

        // Check for saved value for this day part
        String dayPart = prefs.getString(membership_id+"_tennisSearchDayPart", null);
        if(dayPart != null) {
            tennisSearch.setDay_period(dayPart);
        } else {
            // If there was no day part found in preferences, set the default to afternoon
            tennisSearch.setDay_period("period2");
        }

        updateDayPart();
    }
    /**
     * Redraws the group: first every button is put in its unselected state, then the one whose tag
     * matches day_period (ignoring case) is switched over. A null or unknown value leaves all
     * three unselected.
     */
    private void updateDayPart() {

        // Reset all tvSelected states to gone
        viewBtnDayMorning.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnDayAfternoon.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnDayEvening.findViewById(R.id.tvSelected).setVisibility(View.GONE);

        // Reset all tvAvailable states to visible
        viewBtnDayMorning.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnDayAfternoon.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnDayEvening.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);

        if(tennisSearch.getDay_period() != null) {
            // Show proper selected/unselected states of the day part buttons
            if(tennisSearch.getDay_period().equalsIgnoreCase("period1")) {
                viewBtnDayMorning.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnDayMorning.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.getDay_period().equalsIgnoreCase("period2")) {
                viewBtnDayAfternoon.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnDayAfternoon.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.getDay_period().equalsIgnoreCase("period3")) {
                viewBtnDayEvening.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnDayEvening.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Wires the four match-type buttons the same way as the day parts: the tag becomes the
     * request's opponent value and the _tennisSearchType preference, and updateType matches on
     * those same strings.
     */
    private void initType() {
        // Set on click listener for buttons
        View.OnClickListener typeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tennisSearch.setOpponent(String.valueOf(view.getTag()));
                updateType();
            }
        };

        String single = getString(R.string.tennis_search_single);
        String dubble = getString(R.string.tennis_search_double);

        // When the profile has a gender of MALE or FEMALE (any case), the single and double labels
        // get a men's or women's line above them, so a male member sees the men's text, a newline,
        // then the single text. With no person or gender the plain labels are used, and the mixed
        // labels never get this prefix.
        if(DataController.getInstance().getUserMembership().getPerson() != null && DataController.getInstance().getUserMembership().getPerson().getGender() != null) {
            if(DataController.getInstance().getUserMembership().getPerson().getGender().equalsIgnoreCase("MALE")) {
                single = getString(R.string.tennis_search_men)+"\n"+single;
                dubble = getString(R.string.tennis_search_men)+"\n"+dubble;
            }
            else if(DataController.getInstance().getUserMembership().getPerson().getGender().equalsIgnoreCase("FEMALE")) {
                single = getString(R.string.tennis_search_woman)+"\n"+single;
                dubble = getString(R.string.tennis_search_woman)+"\n"+dubble;
            }
        }

        // Single button
        viewBtnTypeSingle.setTag("single");

        // Add content to single button
        TextView tvSelectedButton = (TextView) viewBtnTypeSingle.findViewById(R.id.tvSelected);
        tvSelectedButton.setText(single);
        TextView tvAvailable = (TextView) viewBtnTypeSingle.findViewById(R.id.tvAvailable);
        tvAvailable.setText(single);

        viewBtnTypeSingle.setOnClickListener(typeClickListener);

        // Double button
        viewBtnTypeDouble.setTag("double");

        // Add content to double button
        tvSelectedButton = (TextView) viewBtnTypeDouble.findViewById(R.id.tvSelected);
        tvSelectedButton.setText(dubble);
        tvAvailable = (TextView) viewBtnTypeDouble.findViewById(R.id.tvAvailable);
        tvAvailable.setText(dubble);

        viewBtnTypeDouble.setOnClickListener(typeClickListener);

        // Single Mixed button
        viewBtnTypeSingleMixed.setTag("single_mixed");

        // Add content to buttons
        String singleMixed = getString(R.string.tennis_search_mixed)+"\n"+getString(R.string.tennis_search_single);

        // Add content to single mixed button
        tvSelectedButton = (TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvSelected);
        tvSelectedButton.setText(singleMixed);
        tvAvailable = (TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable);
        tvAvailable.setText(singleMixed);

        viewBtnTypeSingleMixed.setOnClickListener(typeClickListener);

        // Double Mixed button
        viewBtnTypeDoubleMixed.setTag("double_mixed");

        // Add content to buttons
        String doubleMixed = getString(R.string.tennis_search_mixed)+"\n"+getString(R.string.tennis_search_double);

        // Add content to double mixed button
        tvSelectedButton = (TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected);
        tvSelectedButton.setText(doubleMixed);
        tvAvailable = (TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable);
        tvAvailable.setText(doubleMixed);

        viewBtnTypeDoubleMixed.setOnClickListener(typeClickListener);

        // Check for saved value for this membership
        String type = prefs.getString(membership_id+"_tennisSearchType", null);
        if(type != null) {
            // Set previous selection
            tennisSearch.setOpponent(type);
        } else {
            // Set single to default
            tennisSearch.setOpponent("single");
        }

        updateType();
    }

    /**
     * Same reset-then-select redraw as updateDayPart, over four buttons; an unknown opponent value
     * leaves none marked.
     */
    private void updateType() {

        // Reset all tvSelected states to gone
        viewBtnTypeSingle.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnTypeDouble.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnTypeSingleMixed.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected).setVisibility(View.GONE);

        // Reset all tvAvailable states to visible
        viewBtnTypeSingle.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnTypeDouble.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);

        if(tennisSearch.getOpponent() != null) {
            // Show proper states of buttons
            if(tennisSearch.getOpponent().equalsIgnoreCase("single")) {
                viewBtnTypeSingle.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeSingle.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.getOpponent().equalsIgnoreCase("double")) {
                viewBtnTypeDouble.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeDouble.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.getOpponent().equalsIgnoreCase("single_mixed")) {
                viewBtnTypeSingleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.getOpponent().equalsIgnoreCase("double_mixed")) {
                viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Restores the strength range, or derives one around the member's single strength. A stored 0
     * counts as missing, and if either end is missing both are recomputed. The window is one step
     * either side, clamped to 1..9: strength 7 gives 6..8, strength 1 gives 0 raised to 1, so
     * 1..2, and strength 9 gives 8..9.
     */
    private void initPlayerStrength() {
        // Check for saved values for this membership
        int strengthMin = prefs.getInt(membership_id+"_tennisSearchStrengthMin", 0);
        int strengthMax = prefs.getInt(membership_id+"_tennisSearchStrengthMax", 0);

        // If there was no value found in preferences, set the default values
        if(strengthMin == 0 || strengthMax == 0) {
            int defaultStrength = 7;
            // Check if default single strength was set
            if(DataController.getInstance().getTennisSearchAvailability().getStrength_single() != null) {
                // The availability strength is held as a string; Integer.parseInt throws
                // NumberFormatException if it is not a plain integer.
                defaultStrength = Integer.parseInt(DataController.getInstance().getTennisSearchAvailability().getStrength_single());
            }

            // Subtract 1 and check for min value
            strengthMin = defaultStrength-1;
            if(strengthMin < 1) {
                strengthMin = 1;
            }
            // Add 1 and check for max value
            strengthMax = defaultStrength+1;
            if(strengthMax > 9) {
                strengthMax = 9;
            }
        }

        // Set min and max values
        seekBarStrength.setSelectedMinValue(strengthMin);
        seekBarStrength.setSelectedMaxValue(strengthMax);
    }
    /**
     * Same pattern for age, with a five-year window clamped to 5..80 around the profile age, or
     * around 25 when no birth date is known: 25 gives 20..30, age 8 gives 3 raised to 5, so 5..13,
     * and age 78 gives 73..83 lowered to 80. These keys take the id straight from DataController
     * instead of membership_id; both come from the same call.
     */
    private void initPlayerAge() {
        // Check for saved values for this membership
        int ageMin = prefs.getInt(DataController.getInstance().getUserMembership().get_id()+"_tennisSearchAgeMin", 0);
        int ageMax = prefs.getInt(DataController.getInstance().getUserMembership().get_id()+"_tennisSearchAgeMax", 0);

        // If there was no value found in preferences, set the default values
        if(ageMin == 0 || ageMax == 0) {
            int defaultAge = 25;
            // Check if age was entered in profile
            if(DataController.getInstance().getUserMembership().getPerson() != null && DataController.getInstance().getUserMembership().getPerson().getBirthDate() != null) {
                defaultAge = DateHelper.getAgeInFullYears(DataController.getInstance().getUserMembership().getPerson().getBirthDate());
            }

            // Subtract 5 and check for min value
            ageMin = defaultAge-5;
            if(ageMin < 5) {
                ageMin = 5;
            }
            // Add 5 and check for max value
            ageMax = defaultAge+5;
            if(ageMax > 80) {
                ageMax = 80;
            }
        }

        // Set min and max values
        seekBarAge.setSelectedMinValue(ageMin);
        seekBarAge.setSelectedMaxValue(ageMax);
    }

    /**
     * Collects the current filters into tennisSearch, saves them and starts the search. Day part
     * and type are already in the request from the button listeners; the spinner, seek bars and
     * external reference are read here.
     */
    private void btnSearchClicked(){
        // Fill the search request from the selected filters
        String[] dayOfWeek = {"sun","mon","tue","wed","thu","fri","sat"};
        tennisSearch.setDayofweek(dayOfWeek[spDays.getSelectedItemPosition()]);
        // The request carries range values as strings, so the seek bar numbers are converted here.
        tennisSearch.setStrength_from(String.valueOf(seekBarStrength.getSelectedMinValue()));
        tennisSearch.setStrength_to(String.valueOf(seekBarStrength.getSelectedMaxValue()));
        tennisSearch.setAge_from(String.valueOf(seekBarAge.getSelectedMinValue()));
        tennisSearch.setAge_to(String.valueOf(seekBarAge.getSelectedMaxValue()));
        tennisSearch.setExternalReference(DataController.getInstance().getUserMembershipExternalReference());

        // Save our filter parameters
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(membership_id + "_tennisSearchDayPart", tennisSearch.getDay_period());
        editor.putString(membership_id + "_tennisSearchType", tennisSearch.getOpponent());
        editor.putInt(membership_id + "_tennisSearchStrengthMin",seekBarStrength.getSelectedMinValue().intValue());
        editor.putInt(membership_id + "_tennisSearchStrengthMax",seekBarStrength.getSelectedMaxValue().intValue());
        editor.putInt(membership_id + "_tennisSearchAgeMin",seekBarAge.getSelectedMinValue().intValue());
        editor.putInt(membership_id + "_tennisSearchAgeMax",seekBarAge.getSelectedMaxValue().intValue());
        editor.apply();

        // The loading view covers the form while the request runs; onTennisSearchPlayersResult
        // hides it only for an empty result, and requestFailed turns it into an error state.
        loadingViewHelper.show();

        new VolleyFeedLoader(this, this).getTennisSearchPlayers(tennisSearch);

        UtilAnalytics.logEvent(this,"Tennis Search");
    }

    /**
     * An empty list keeps the user on the form with a toast. A non-empty list is copied into an
     * ArrayList, which is Serializable, so it can travel as the tennisSearchResult extra that
     * ActTennisSearchResult reads.
     */
    public void onTennisSearchPlayersResult(List<TennisSearchResponse> tennisSearchResponse){
        if(tennisSearchResponse.size() == 0) {
            loadingViewHelper.hide();
            Toast.makeText(ActTennisSearch.this,R.string.tennis_search_toast_no_result, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, ActTennisSearchResult.class);
            intent.putExtra("tennisSearchResult", new ArrayList<TennisSearchResponse>(tennisSearchResponse));
            startActivity(intent);
        }
    }

    /**
     * Shows a failure toast and switches the loading view to its no-results state with the icon
     * from the fa_times string.
     */
    public void requestFailed() {
        Toast.makeText(ActTennisSearch.this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
        loadingViewHelper.noResults();
        loadingViewHelper.setIcon(getString(R.string.fa_times));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_tennis_search, menu);
        MenuHelper.init(this,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens ActTennisSearchSettings, the same screen members without a
        // single strength are sent to; the toolbar home button acts as back.
        switch (item.getItemId()) {
            case R.id.action_tennis_search_settings:
                startActivity(new Intent(this,ActTennisSearchSettings.class));
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
