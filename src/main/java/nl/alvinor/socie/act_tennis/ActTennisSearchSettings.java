/*
 * Lets a member view and edit their tennis search availability: which day parts they can play,
 * which match types they want, a strength value and free-text remarks. Each resume shows a loading
 * view and asks a VolleyFeedLoader for the stored settings. The loaded object is kept in one
 * field, the day rows and type buttons are built from it, and every later tap writes straight back
 * into that same object. Each toggle button holds two text views, tvSelected and tvAvailable, and
 * whichever is visible is the on-screen state, mirrored to "1" or "0" through the button's tag.
 * Saving copies strength, remarks and external reference into the object and sends it as an edit;
 * success shows a toast and closes, failure shows a retry toast and the helper's no-results state.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.util.UtilAnalytics;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class ActTennisSearchSettings extends ParentCommunityActivity {

	/**
	 * Shown while a load or save is running; hidden only when a load result arrives, and switched
	 * to its no-results state by requestFailed.
	 */
	private LoadingViewHelper loadingViewHelper;

	/**
	 * Holds the seven weekday rows; initDayParts empties and refills it on each load result.
	 */
	private LinearLayout llDayParts;
	/**
	 * The four match-type toggles come from the activity layout; initType tags them and attaches
	 * clickListener on each load.
	 */
	private View viewBtnTypeSingle;
	private View viewBtnTypeDouble;
	private View viewBtnTypeSingleMixed;
	private View viewBtnTypeDoubleMixed;
	/**
	 * Only the selected maximum is read and written here, and it carries the single strength
	 * value.
	 */
	private RangeSeekBar seekBarStrength;
	private EditText etRemarks;

	/**
	 * The loaded settings, shared by the click handler and the save path. It stays null until the
	 * first load result, and no toggle can reach it before then, because toggles get their
	 * listener only while being built from a result. btnSaveClicked, by contrast, is wired in
	 * onCreate and needs this field to be set.
	 */
	private TennisSearchAvailability tennisSearchAvailability;

	/**
	 * One listener shared by all 21 day-part buttons and the four type buttons. It must exist
	 * before any row is built, because getDayPartView and initType attach this field and would
	 * attach null otherwise.
	 */
	private View.OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tennis_search_settings);

		ToolbarHelper.init(this, getString(R.string.tennis_search_settings_title));

		loadingViewHelper = new LoadingViewHelper();
		loadingViewHelper.init(this, null);

		llDayParts = (LinearLayout) findViewById(R.id.llDayParts);
		viewBtnTypeSingle = findViewById(R.id.viewBtnTypeSingle);
		viewBtnTypeDouble = findViewById(R.id.viewBtnTypeDouble);
		viewBtnTypeSingleMixed = findViewById(R.id.viewBtnTypeSingleMixed);
		viewBtnTypeDoubleMixed = findViewById(R.id.viewBtnTypeDoubleMixed);
		seekBarStrength = (RangeSeekBar) findViewById(R.id.seekBarStrength);
		etRemarks = (EditText) findViewById(R.id.etRemarks);

		TextView btnSave = (TextView) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnSaveClicked();
			}
		});

		// The visibility of tvAvailable is the state. If it shows, the tap selects the button;
		// otherwise it deselects it. Example: tapping an available Monday morning shows tvSelected
		// and calls updateByTag("mon_period1", false), which sets mon_period1 to "1".
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.findViewById(R.id.tvAvailable).getVisibility() == View.VISIBLE) {
					view.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
					view.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
					updateByTag(String.valueOf(view.getTag()), false);
				} else {
					view.findViewById(R.id.tvSelected).setVisibility(View.GONE);
					view.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
					// Deselecting passes remove=true, so updateByTag stores "0" for this tag.
					updateByTag(String.valueOf(view.getTag()), true);
				}
			}
		};

		// Logged once per creation, not on each resume.
		UtilAnalytics.logScreen(this, "Tennis Search Settings");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while the activity is finishing, so no reload or loading view starts on a screen
		// that is closing.
		if (!isFinishing()) {
			loadingViewHelper.show();

			// Runs on every resume. The result replaces the shared object, so taps not yet saved
			// are lost when the user returns to this screen.
			VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
			volleyFeedLoader.getTennisSearchAvailability();
		}
	}

	/**
	 * Replaces the shared object with the loaded one, rebuilds the day rows, resets the type
	 * buttons, then fills in strength and remarks. result must be non-null, since its getters are
	 * called directly.
	 */
	public void onTennisSearchAvailabilityResult(TennisSearchAvailability result) {
		loadingViewHelper.hide();
		tennisSearchAvailability = result;

		initDayParts();
		initType();

		// A missing strength falls back to 8. A present value must be a plain integer string,
		// because Integer.parseInt throws NumberFormatException otherwise: "7" gives 7, but "7.5"
		// throws.
		int strength = result.getStrength_single() != null ? Integer.parseInt(result.getStrength_single()) : 8;
		// Only the upper thumb is set; the lower thumb keeps whatever value the seek bar already
		// had.
		seekBarStrength.setSelectedMaxValue(strength);

		etRemarks.setText(result.getRemarks());
	}

	private void initDayParts() {
		// Builds one row per weekday, Monday first. A part is marked selected only when its value
		// equals "1", ignoring case; null, "0" or any other value leaves the row's buttons as
		// inflated. Each row is new, so no state from earlier taps has to be cleared, unlike the
		// type buttons.
		View view;

		// The availability is reloaded on every resume, so drop the rows of a previous load
		llDayParts.removeAllViews();

		// The prefix "mon_period" plus the suffix that getDayPartView appends gives mon_period1 to
		// mon_period3, which updateByTag matches exactly. Changing one side without the other
		// sends taps to the default branch.
		view = getDayPartView(getString(R.string.day_monday), "mon_period");
		// period1, period2 and period3 map to morning, afternoon and evening, matching the
		// suffixes "1", "2" and "3" that getDayPartView gives those buttons.
		if (tennisSearchAvailability.getMon_period1() != null && tennisSearchAvailability.getMon_period1().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getMon_period2() != null && tennisSearchAvailability.getMon_period2().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getMon_period3() != null && tennisSearchAvailability.getMon_period3().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		// Rows are added in the order of these blocks, which sets the on-screen day order.
		llDayParts.addView(view);

		view = getDayPartView(getString(R.string.day_tuesday), "tue_period");
		if (tennisSearchAvailability.getTue_period1() != null && tennisSearchAvailability.getTue_period1().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getTue_period2() != null && tennisSearchAvailability.getTue_period2().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getTue_period3() != null && tennisSearchAvailability.getTue_period3().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		llDayParts.addView(view);

		view = getDayPartView(getString(R.string.day_wednesday), "wed_period");
		if (tennisSearchAvailability.getWed_period1() != null && tennisSearchAvailability.getWed_period1().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getWed_period2() != null && tennisSearchAvailability.getWed_period2().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getWed_period3() != null && tennisSearchAvailability.getWed_period3().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		llDayParts.addView(view);

		view = getDayPartView(getString(R.string.day_thursday), "thu_period");
		if (tennisSearchAvailability.getThu_period1() != null && tennisSearchAvailability.getThu_period1().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getThu_period2() != null && tennisSearchAvailability.getThu_period2().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getThu_period3() != null && tennisSearchAvailability.getThu_period3().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		llDayParts.addView(view);

		view = getDayPartView(getString(R.string.day_friday), "fri_period");
		if (tennisSearchAvailability.getFri_period1() != null && tennisSearchAvailability.getFri_period1().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getFri_period2() != null && tennisSearchAvailability.getFri_period2().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getFri_period3() != null && tennisSearchAvailability.getFri_period3().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		llDayParts.addView(view);

		view = getDayPartView(getString(R.string.day_saturday), "sat_period");
		if (tennisSearchAvailability.getSat_period1() != null && tennisSearchAvailability.getSat_period1().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getSat_period2() != null && tennisSearchAvailability.getSat_period2().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getSat_period3() != null && tennisSearchAvailability.getSat_period3().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		llDayParts.addView(view);

		view = getDayPartView(getString(R.string.day_sunday), "sun_period");
		if (tennisSearchAvailability.getSun_period1() != null && tennisSearchAvailability.getSun_period1().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getSun_period2() != null && tennisSearchAvailability.getSun_period2().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		if (tennisSearchAvailability.getSun_period3() != null && tennisSearchAvailability.getSun_period3().equalsIgnoreCase("1")) {
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			view.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		}
		llDayParts.addView(view);
	}

	/**
	 * Inflates a fresh row without attaching it to a parent, because the caller adds it. It then
	 * labels the row with the day text and gives each of the three buttons the same label on both
	 * state views, so only visibility differs between selected and available.
	 */
	private View getDayPartView(String text, String tagString) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_tennis_search_daypart, null, false);
		View viewBtnDayMorning = view.findViewById(R.id.viewBtnDayMorning);
		View viewBtnDayAfternoon = view.findViewById(R.id.viewBtnDayAfternoon);
		View viewBtnDayEvening = view.findViewById(R.id.viewBtnDayEvening);

		((TextView) view.findViewById(R.id.tvDay)).setText(text);

		// The tag is the prefix plus the part number, e.g. "tue_period" becomes "tue_period1". The
		// click listener reads it back through String.valueOf(view.getTag()).
		viewBtnDayMorning.setTag(tagString + "1");
		((TextView) (viewBtnDayMorning.findViewById(R.id.tvSelected))).setText(R.string.tennis_search_day_morning);
		((TextView) (viewBtnDayMorning.findViewById(R.id.tvAvailable))).setText(R.string.tennis_search_day_morning);
		// Relies on clickListener having been set in onCreate, which always runs before onResume
		// starts the load whose result builds these rows.
		viewBtnDayMorning.setOnClickListener(clickListener);

		viewBtnDayAfternoon.setTag(tagString + "2");
		((TextView) (viewBtnDayAfternoon.findViewById(R.id.tvSelected))).setText(R.string.tennis_search_day_afternoon);
		((TextView) (viewBtnDayAfternoon.findViewById(R.id.tvAvailable))).setText(R.string.tennis_search_day_afternoon);
		viewBtnDayAfternoon.setOnClickListener(clickListener);

		viewBtnDayEvening.setTag(tagString + "3");
		((TextView) (viewBtnDayEvening.findViewById(R.id.tvSelected))).setText(R.string.tennis_search_day_evening);
		((TextView) (viewBtnDayEvening.findViewById(R.id.tvAvailable))).setText(R.string.tennis_search_day_evening);
		viewBtnDayEvening.setOnClickListener(clickListener);

		return view;
	}

	/**
	 * Unlike the day rows, these four buttons come from the activity layout and are reused on
	 * every load. This code sets each button to selected or available from the loaded value.
	 */
	private void initType() {
		// These tags must equal the four non-day cases in updateByTag. "double" maps to the
		// double_default field, not to a field named double.
		viewBtnTypeSingle.setTag("single");
		// The label reads women only when the membership has a person whose gender equals
		// "FEMALE", ignoring case. A missing person or gender, or any other value, falls back to
		// men. The single and double buttons share this label, while the two mixed buttons use the
		// mixed label instead.
		String gender = getString(R.string.tennis_search_men);
		if (DataController.getInstance().getUserMembership().getPerson() != null && DataController.getInstance().getUserMembership().getPerson().getGender() != null && DataController.getInstance().getUserMembership().getPerson().getGender().equalsIgnoreCase("FEMALE")) {
			gender = getString(R.string.tennis_search_woman);
		}
		// The newline puts the gender on the first line and the match type on the second. The same
		// text goes to both state views.
		String text = gender + "\n" + getString(R.string.tennis_search_single);
		((TextView) viewBtnTypeSingle.findViewById(R.id.tvSelected)).setText(text);
		((TextView) viewBtnTypeSingle.findViewById(R.id.tvAvailable)).setText(text);
		viewBtnTypeSingle.setOnClickListener(clickListener);
		// Both branches set visibility because these views are not recreated, so a reload must
		// overwrite whatever state earlier taps left on them.
		if (tennisSearchAvailability.getSingle() != null && tennisSearchAvailability.getSingle().equalsIgnoreCase("1")) {
			viewBtnTypeSingle.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			viewBtnTypeSingle.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		} else {
			viewBtnTypeSingle.findViewById(R.id.tvSelected).setVisibility(View.GONE);
			viewBtnTypeSingle.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
		}

		viewBtnTypeDouble.setTag("double");
		text = gender + "\n" + getString(R.string.tennis_search_double);
		((TextView) viewBtnTypeDouble.findViewById(R.id.tvSelected)).setText(text);
		((TextView) viewBtnTypeDouble.findViewById(R.id.tvAvailable)).setText(text);
		viewBtnTypeDouble.setOnClickListener(clickListener);
		if (tennisSearchAvailability.getDouble_default() != null && tennisSearchAvailability.getDouble_default().equalsIgnoreCase("1")) {
			viewBtnTypeDouble.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			viewBtnTypeDouble.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		} else {
			viewBtnTypeDouble.findViewById(R.id.tvSelected).setVisibility(View.GONE);
			viewBtnTypeDouble.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
		}

		viewBtnTypeSingleMixed.setTag("single_mixed");
		text = getString(R.string.tennis_search_mixed) + "\n" + getString(R.string.tennis_search_single);
		((TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvSelected)).setText(text);
		((TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable)).setText(text);
		viewBtnTypeSingleMixed.setOnClickListener(clickListener);
		if (tennisSearchAvailability.getSingle_mixed() != null && tennisSearchAvailability.getSingle_mixed().equalsIgnoreCase("1")) {
			viewBtnTypeSingleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		} else {
			viewBtnTypeSingleMixed.findViewById(R.id.tvSelected).setVisibility(View.GONE);
			viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
		}

		viewBtnTypeDoubleMixed.setTag("double_mixed");
		text = getString(R.string.tennis_search_mixed) + "\n" + getString(R.string.tennis_search_double);
		((TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected)).setText(text);
		((TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable)).setText(text);
		viewBtnTypeDoubleMixed.setOnClickListener(clickListener);
		if (tennisSearchAvailability.getDouble_mixed() != null && tennisSearchAvailability.getDouble_mixed().equalsIgnoreCase("1")) {
			viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
			viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
		} else {
			viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected).setVisibility(View.GONE);
			viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps a button tag to one field of the shared object: remove=true stores "0" and false stores
	 * "1". An unknown tag, including "null" from a view without a tag, changes nothing and only
	 * logs an error.
	 */
	private void updateByTag(String tag, boolean remove) {
		switch (tag) {
			case "mon_period1":
				tennisSearchAvailability.setMon_period1(remove ? "0" : "1");
				break;
			case "mon_period2":
				tennisSearchAvailability.setMon_period2(remove ? "0" : "1");
				break;
			case "mon_period3":
				tennisSearchAvailability.setMon_period3(remove ? "0" : "1");
				break;
			case "tue_period1":
				tennisSearchAvailability.setTue_period1(remove ? "0" : "1");
				break;
			case "tue_period2":
				tennisSearchAvailability.setTue_period2(remove ? "0" : "1");
				break;
			case "tue_period3":
				tennisSearchAvailability.setTue_period3(remove ? "0" : "1");
				break;
			case "wed_period1":
				tennisSearchAvailability.setWed_period1(remove ? "0" : "1");
				break;
			case "wed_period2":
				tennisSearchAvailability.setWed_period2(remove ? "0" : "1");
				break;
			case "wed_period3":
				tennisSearchAvailability.setWed_period3(remove ? "0" : "1");
				break;
			case "thu_period1":
				tennisSearchAvailability.setThu_period1(remove ? "0" : "1");
				break;
			case "thu_period2":
				tennisSearchAvailability.setThu_period2(remove ? "0" : "1");
				break;
			case "thu_period3":
				tennisSearchAvailability.setThu_period3(remove ? "0" : "1");
				break;
			case "fri_period1":
				tennisSearchAvailability.setFri_period1(remove ? "0" : "1");
				break;
			case "fri_period2":
				tennisSearchAvailability.setFri_period2(remove ? "0" : "1");
				break;
			case "fri_period3":
				tennisSearchAvailability.setFri_period3(remove ? "0" : "1");
				break;
			case "sat_period1":
				tennisSearchAvailability.setSat_period1(remove ? "0" : "1");
				break;
			case "sat_period2":
				tennisSearchAvailability.setSat_period2(remove ? "0" : "1");
				break;
			case "sat_period3":
				tennisSearchAvailability.setSat_period3(remove ? "0" : "1");
				break;
			case "sun_period1":
				tennisSearchAvailability.setSun_period1(remove ? "0" : "1");
				break;
			case "sun_period2":
				tennisSearchAvailability.setSun_period2(remove ? "0" : "1");
				break;
			case "sun_period3":
				tennisSearchAvailability.setSun_period3(remove ? "0" : "1");
				break;
			case "single":
				tennisSearchAvailability.setSingle(remove ? "0" : "1");
				break;
			case "single_mixed":
				tennisSearchAvailability.setSingle_mixed(remove ? "0" : "1");
				break;
			case "double":
				tennisSearchAvailability.setDouble_default(remove ? "0" : "1");
				break;
			case "double_mixed":
				tennisSearchAvailability.setDouble_mixed(remove ? "0" : "1");
				break;
			default:
				Log.e("FAILED", "No tag name found");
		}
	}

	/**
	 * Copies the remaining form values into the shared object just before sending, so the seek bar
	 * and text box are read only here rather than on each change. The toggle states are already in
	 * the object from updateByTag. This needs a completed load, since it writes into
	 * tennisSearchAvailability.
	 */
	private void btnSaveClicked() {
		loadingViewHelper.show();

		// Stored as a string, e.g. an Integer maximum of 6 becomes "6", which
		// onTennisSearchAvailabilityResult parses back with Integer.parseInt on the next load.
		tennisSearchAvailability.setStrength_single(String.valueOf(seekBarStrength.getSelectedMaxValue()));
		tennisSearchAvailability.setRemarks(etRemarks.getText().toString());
		// The external reference comes from DataController's current membership rather than from
		// the loaded data.
		tennisSearchAvailability.setExternalReference(DataController.getInstance().getUserMembershipExternalReference());

		VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
		volleyFeedLoader.setTennisSearchAvailabilityEdit(tennisSearchAvailability);
	}

	/**
	 * Closes the screen after a successful edit. The loading view is not hidden first, because the
	 * activity is finishing.
	 */
	public void onTennisSearchAvailabilityEditResult() {
		Toast.makeText(this, R.string.toast_saved, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Shows a retry toast and puts the loading helper in its no-results state instead of hiding
	 * it. The shared object and any taps already made stay as they are.
	 */
	public void requestFailed() {
		Toast.makeText(this, R.string.toast_try_again, Toast.LENGTH_LONG).show();
		loadingViewHelper.noResults();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// The toolbar's up arrow acts like the back button, so leaving this way sends nothing
			// to the server.
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
