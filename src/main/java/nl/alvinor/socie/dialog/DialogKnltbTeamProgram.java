/*
 * Displays one team match in a dialog built from an inflated layout, with buttons to add the match
 * to the calendar, share the match section as an image, or close. onCreateDialog inflates the view
 * and wires the buttons. onResume then fills it through initMatchHeader, which in turn runs
 * initAddress, initDates and initCaptains. Taps on the address and captain rows leave the app
 * through maps, dialer or mail intents. Every click handler reads the program field when it is
 * tapped, so it sees whatever program is set at that moment.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Shows one team match with its header, club address, present and start times, and both captains,
 * plus save-to-calendar, share and close buttons. setKnltbTeamProgram must be called before the
 * dialog resumes; if no program is set, for example after the fragment was recreated, the dialog
 * closes itself in onResume.
 */
public class DialogKnltbTeamProgram extends DialogFragment {
	/**
	 * Inflated in onCreateDialog and read by every init method and click handler; onResume runs
	 * after onCreateDialog, so it is set before initMatchHeader uses it.
	 */
	private View dialogView;

	/**
	 * Held only in memory and never written to the saved instance state.
	 */
	private KnltbTeamProgram knltbTeamProgram;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated with a null parent because the AlertDialog supplies the container through
		// setView.
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_knltb_team_program, null);
		((TextView)dialogView.findViewById(R.id.btnSave)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSaveEvent();
			}
		});
		((TextView)dialogView.findViewById(R.id.btnShare)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageHelper.shareViewAsImage(DialogKnltbTeamProgram.this, dialogView.findViewById(R.id.llMatch));
				UtilAnalytics.logEvent(getActivity(), "KNLTB Match Shared");
			}
		});
		((TextView)dialogView.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogKnltbTeamProgram.this.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
		builder.setView(dialogView);

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (knltbTeamProgram == null) {
			dismiss();
			return;
		}

		// Runs on every resume, so the views are filled again each time the dialog comes back to
		// the foreground.
		initMatchHeader();
	}

	public void setKnltbTeamProgram(KnltbTeamProgram knltbTeamProgram) {
		this.knltbTeamProgram = knltbTeamProgram;
	}

	private void initMatchHeader() {
		((TextView)dialogView.findViewById(R.id.tvDate)).setText(DateHelper.getDateNoTime(getActivity(), knltbTeamProgram.getMatchDate()));
		((TextView)dialogView.findViewById(R.id.tvDay)).setText(getString(R.string.knltb_day, knltbTeamProgram.getDayCount()));
		((TextView)dialogView.findViewById(R.id.tvHome)).setText(knltbTeamProgram.getHomeTeamName());
		((TextView)dialogView.findViewById(R.id.tvAway)).setText(knltbTeamProgram.getAwayTeamName());

		// The begin time goes to the top label and the court type to the bottom label only when a
		// begin date exists; otherwise both labels keep their layout text.
		if(knltbTeamProgram.getBeginDate() != null &&  knltbTeamProgram.getBeginDate() != null) {
			((TextView)dialogView.findViewById(R.id.tvLabelTop)).setText(DateHelper.getTimeOfDate(knltbTeamProgram.getBeginDate()));
			((TextView)dialogView.findViewById(R.id.tvLabelBottom)).setText(knltbTeamProgram.getCourtType());
		}

		initAddress();
		initDates();
		initCaptains();

		// A null or empty remark leaves the layout's own text in place.
		if(knltbTeamProgram.getMiscellaneous() != null && knltbTeamProgram.getMiscellaneous().length() > 0) {
			((TextView)dialogView.findViewById(R.id.tvMiscellaneous)).setText(knltbTeamProgram.getMiscellaneous());
		}
	}

	private void initAddress() {
		dialogView.findViewById(R.id.rlAddress).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The coordinates are read at tap time, not when the listener is attached.
				actionMaps(knltbTeamProgram.getClubLat(), knltbTeamProgram.getClubLng());
			}
		});

		((TextView)dialogView.findViewById(R.id.tvClubName)).setText(knltbTeamProgram.getClubAccommodation());

		// With both a postal code and a city, the result is the code, a space and the city; with
		// only a city, the result starts with a space.
		String address = "";
		if(knltbTeamProgram.getClubPostalCode() != null && knltbTeamProgram.getClubPostalCode().length() > 0) {
			address = knltbTeamProgram.getClubPostalCode();
		}
		if(knltbTeamProgram.getClubCity() != null && knltbTeamProgram.getClubCity().length() > 0) {
			address = address.concat(" " + knltbTeamProgram.getClubCity());
		}

		// Street on the first line, postal code and city on the second
		address = StringHelper.addLineBreak(StringHelper.addLineBreak("", knltbTeamProgram.getClubStreet()), address);

		// An empty result hides the address view.
		if(address.length() > 0) {
			((TextView)dialogView.findViewById(R.id.tvAddress)).setText(address);
		} else {
			dialogView.findViewById(R.id.tvAddress).setVisibility(View.GONE);
		}
	}

	private void initDates() {
		// Each time stays null when its date is missing, and the matching part is then skipped
		// below.
		String timePresent = null;
		if(knltbTeamProgram.getPresentDate() != null) {
			timePresent = DateHelper.getTimeOfDate(knltbTeamProgram.getPresentDate());
		}

		String timeBegin = null;
		if(knltbTeamProgram.getBeginDate() != null) {
			timeBegin = DateHelper.getTimeOfDate(knltbTeamProgram.getBeginDate());
		}

		// Example: present 19:00 and start 19:30 give the present text, a space and the start
		// text. With only a start time, trim removes the leading space; with neither time, the
		// view gets an empty string.
		String dateText = "";
		if(timePresent != null && timePresent.length() > 0) {
			dateText = getString(R.string.knltb_time_present, timePresent);
		}
		if(timeBegin != null && timeBegin.length() > 0) {
			dateText = dateText.concat(" " + getString(R.string.knltb_time_start, timeBegin));
		}

		((TextView)dialogView.findViewById(R.id.tvBeginDate)).setText(dateText.trim());
	}

	private void initCaptains() {
		// Both rows open a contact chooser titled with that captain's name.
		dialogView.findViewById(R.id.llCaptainHome).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactDialog(knltbTeamProgram.getCaptainHomeName(), knltbTeamProgram.getCaptainHomePhone(), knltbTeamProgram.getCaptainHomeEmail());
			}
		});

		dialogView.findViewById(R.id.llCaptainAway).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactDialog(knltbTeamProgram.getCaptainAwayName(), knltbTeamProgram.getCaptainAwayPhone(), knltbTeamProgram.getCaptainAwayEmail());
			}
		});

		// Name, phone and email are each passed through StringHelper.addLineBreak, starting from
		// an empty string.
		String stringHome = "";
		stringHome = StringHelper.addLineBreak(stringHome, knltbTeamProgram.getCaptainHomeName());
		stringHome = StringHelper.addLineBreak(stringHome, knltbTeamProgram.getCaptainHomePhone());
		stringHome = StringHelper.addLineBreak(stringHome, knltbTeamProgram.getCaptainHomeEmail());
		((TextView)dialogView.findViewById(R.id.tvCaptainHome)).setText(getString(R.string.knltb_captain_of, knltbTeamProgram.getHomeTeamName()));
		((TextView)dialogView.findViewById(R.id.tvCaptainHomeContact)).setText(stringHome);

		String stringAway = "";
		stringAway = StringHelper.addLineBreak(stringAway, knltbTeamProgram.getCaptainAwayName());
		stringAway = StringHelper.addLineBreak(stringAway, knltbTeamProgram.getCaptainAwayPhone());
		stringAway = StringHelper.addLineBreak(stringAway, knltbTeamProgram.getCaptainAwayEmail());
		((TextView)dialogView.findViewById(R.id.tvCaptainAway)).setText(getString(R.string.knltb_captain_of, knltbTeamProgram.getAwayTeamName()));
		((TextView)dialogView.findViewById(R.id.tvCaptainAwayContact)).setText(stringAway);
	}

	/**
	 * Lists a call entry when a phone is present and an email entry when an email is present, in
	 * that order. A choice is matched back by its label text, not by position. Example: with only
	 * an email there is one item, so which is 0 and leads to the email action.
	 */
	private void showContactDialog(String name, final String phone, final String email) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
		builder.setTitle(name);
		final List<String> options = new ArrayList<>();
		if(phone != null && phone.length() > 0) {
			options.add(getString(R.string.common_call));
		}
		if(email != null && email.length() > 0) {
			options.add(getString(R.string.common_send_email));
		}
		builder.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(options.get(which).equalsIgnoreCase(getString(R.string.common_call))) {
					actionCall(phone);
				} else if(options.get(which).equalsIgnoreCase(getString(R.string.common_send_email))) {
					actionEmail(email);
				}
			}
		});

		// With neither phone nor email no chooser appears, and none is shown for a fragment that
		// is no longer attached or is being removed.
		if(options.size() > 0 &&  isFragmentUIActive()) {
			builder.show();
		}
	}

	/**
	 * Builds a maps search query from the club's latitude and longitude and hands it to whichever
	 * app views that URI.
	 */
	public void actionMaps(double latitude, double longitude) {
		String geoUri = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
	}

	private void actionCall(String number) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		callIntent.setData(Uri.parse("tel:" + number));

		// startActivity throws ActivityNotFoundException when no app handles the intent; the error
		// is only logged.
		try {
			startActivity(callIntent);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	private void actionEmail(String email) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		// EXTRA_EMAIL takes an array of recipients; no subject or body is set.
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		try {
			startActivity(i);
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Opens the calendar app's event editor, so the user confirms the event there before it is
	 * stored.
	 */
	public void onSaveEvent() {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra(CalendarContract.Events.TITLE, knltbTeamProgram.getHomeTeamName() + " - " + knltbTeamProgram.getAwayTeamName());
		// Street, postal code and city are joined by single spaces and trimmed; a missing middle
		// part leaves two spaces, for example when only the street and city are set.
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, (emptyIfNull(knltbTeamProgram.getClubStreet()) + " " + emptyIfNull(knltbTeamProgram.getClubPostalCode()) + " " + emptyIfNull(knltbTeamProgram.getClubCity())).trim());
		// Without a present date no begin or end time is passed at all.
		if(knltbTeamProgram.getPresentDate() != null) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, knltbTeamProgram.getPresentDate().getTime());

			Calendar calander = Calendar.getInstance();
			calander.setTime(knltbTeamProgram.getPresentDate());
			// The end is four hours after the present time; example: present 19:00 gives an end of
			// 23:00.
			calander.add(Calendar.HOUR_OF_DAY, 4);
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calander.getTimeInMillis());
		}

		try {
			startActivity(intent);
			// Logged only when startActivity did not throw.
			UtilAnalytics.logEvent(getActivity(), "KNLTB Event Saved");
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.getMessage());
		}
    }

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * True only while the fragment is attached to an activity and is neither detached nor being
	 * removed.
	 */
	private boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

}
