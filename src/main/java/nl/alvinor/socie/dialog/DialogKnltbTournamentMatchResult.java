/*
 * Displays the outcome of a singles or doubles tournament match, with share and close buttons and
 * a row per player. onCreateDialog inflates the layout and caches its name and score views in
 * fields. onResume fills them, first the header and set scores through initMatchHeader, then the
 * player rows through initPlayerResult. Both steps reset the views they change, so a repeated
 * resume redraws without stacking rows or keeping bold text from before. Tapping a player row that
 * has a bond number closes the dialog and opens that player's screen.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.ActKnltbPlayer;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Shows one tournament match with its category, result, players, up to three set scores with the
 * winners in bold, and a rating row per player. setKnltbTournamentMatchResult must be called
 * before onResume; if no result is set, for example after the fragment was recreated, the dialog
 * closes itself in onResume.
 */
public class DialogKnltbTournamentMatchResult extends DialogFragment {

	/**
	 * Inflated in onCreateDialog; each cached view below is looked up from it once.
	 */
	private View dialogView;
	
	private TextView tvCategory;
	private TextView tvMatchResult;

	/**
	 * Home and away name views; the second view of each side is used only when there are more than
	 * two players.
	 */
	private TextView tvHome1;
	private TextView tvHome2;
	private TextView tvAway1;
	private TextView tvAway2;
	
	/**
	 * Score views for at most three sets, one pair per set.
	 */
	private TextView tvHomeSet1;
	private TextView tvHomeSet2;
	private TextView tvHomeSet3;
	private TextView tvAwaySet1;
	private TextView tvAwaySet2;
	private TextView tvAwaySet3;

	/**
	 * Container that initPlayerResult refills with one row per player.
	 */
	private LinearLayout llPlayers;

	/**
	 * Held only in memory; the caller sets it before onResume.
	 */
	private KnltbTournamentMatch knltbTournamentMatch;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_knltb_team_match_result, null);

		tvCategory = dialogView.findViewById(R.id.tvCategory);
		tvMatchResult = dialogView.findViewById(R.id.tvMatchResult);
		
		tvHome1 = dialogView.findViewById(R.id.tvHome1);
		tvHome2 = dialogView.findViewById(R.id.tvHome2);
		tvAway1 = dialogView.findViewById(R.id.tvAway1);
		tvAway2 = dialogView.findViewById(R.id.tvAway2);

		tvHomeSet1 = dialogView.findViewById(R.id.tvHomeSet1);
		tvHomeSet2 = dialogView.findViewById(R.id.tvHomeSet2);
		tvHomeSet3 = dialogView.findViewById(R.id.tvHomeSet3);
		tvAwaySet1 = dialogView.findViewById(R.id.tvAwaySet1);
		tvAwaySet2 = dialogView.findViewById(R.id.tvAwaySet2);
		tvAwaySet3 = dialogView.findViewById(R.id.tvAwaySet3);

		llPlayers = dialogView.findViewById(R.id.llPlayers);

		((TextView)dialogView.findViewById(R.id.btnShare)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageHelper.shareViewAsImage(DialogKnltbTournamentMatchResult.this, dialogView.findViewById(R.id.llMatch));
				UtilAnalytics.logEvent(getActivity(), "KNLTB Match Shared");
			}
		});

		((TextView)dialogView.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogKnltbTournamentMatchResult.this.dismiss();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
		builder.setView(dialogView);
		return builder.create();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (knltbTournamentMatch == null) {
			dismiss();
			return;
		}

		// The header is filled before the player rows; both read the same match.
		initMatchHeader();
		initPlayerResult();
	}

	public void setKnltbTournamentMatchResult(KnltbTournamentMatch knltbTournamentMatch) {
		this.knltbTournamentMatch = knltbTournamentMatch;
	}
	
	private void initMatchHeader() {
		tvCategory.setText(knltbTournamentMatch.getCategoryName());
		tvMatchResult.setText(knltbTournamentMatch.getMatchResult());
		
		// Two players means index 0 is home and index 1 is away, and the second name views are
		// hidden. Any other count reads indexes 0 to 3 as home, home, away, away, so the list must
		// hold at least four players.
		if(knltbTournamentMatch.getPlayers().size() == 2) {
			tvHome1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(0)));
			tvAway1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(1)));
			tvHome2.setVisibility(View.GONE);
			tvAway2.setVisibility(View.GONE);
		} else {
			tvHome1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(0)));
			tvHome2.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(1)));
			tvAway1.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(2)));
			tvAway2.setText(getPlayerName(knltbTournamentMatch.getPlayers().get(3)));
			tvHome2.setVisibility(View.VISIBLE);
			tvAway2.setVisibility(View.VISIBLE);
		}

		// Count of sets won by each side; a tied set counts for neither side.
		int winnerHome = 0;
		int winnerAway = 0;
		if(knltbTournamentMatch.getSets().size() > 0) {
			// Visibility and typeface are reset first because the same views can still hold bold
			// text from an earlier resume.
			tvHomeSet1.setVisibility(View.VISIBLE);
			tvHomeSet1.setTypeface(null, Typeface.NORMAL);
			tvAwaySet1.setVisibility(View.VISIBLE);
			tvAwaySet1.setTypeface(null, Typeface.NORMAL);
			tvHomeSet2.setVisibility(View.VISIBLE);
			tvHomeSet2.setTypeface(null, Typeface.NORMAL);
			tvAwaySet2.setVisibility(View.VISIBLE);
			tvAwaySet2.setTypeface(null, Typeface.NORMAL);
			tvHomeSet3.setVisibility(View.VISIBLE);
			tvHomeSet3.setTypeface(null, Typeface.NORMAL);
			tvAwaySet3.setVisibility(View.VISIBLE);
			tvAwaySet3.setTypeface(null, Typeface.NORMAL);

			tvHomeSet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getHome()));
			tvAwaySet1.setText(String.valueOf(knltbTournamentMatch.getSets().get(0).getAway()));
			// Example: sets 6-4, 3-6 and 7-5 make the 6, the 6 and the 7 bold, leaving home with 2
			// sets and away with 1.
			if(knltbTournamentMatch.getSets().get(0).getHome() > knltbTournamentMatch.getSets().get(0).getAway()) {
				winnerHome++;
				tvHomeSet1.setTypeface(null, Typeface.BOLD);
			} else if(knltbTournamentMatch.getSets().get(0).getHome() < knltbTournamentMatch.getSets().get(0).getAway()) {
				winnerAway++;
				tvAwaySet1.setTypeface(null, Typeface.BOLD);
			}
			
			if(knltbTournamentMatch.getSets().size() > 1) {
				tvHomeSet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getHome()));
				tvAwaySet2.setText(String.valueOf(knltbTournamentMatch.getSets().get(1).getAway()));
				if(knltbTournamentMatch.getSets().get(1).getHome() > knltbTournamentMatch.getSets().get(1).getAway()) {
					winnerHome++;
					tvHomeSet2.setTypeface(null, Typeface.BOLD);
				} else if(knltbTournamentMatch.getSets().get(1).getHome() < knltbTournamentMatch.getSets().get(1).getAway()) {
					winnerAway++;
					tvAwaySet2.setTypeface(null, Typeface.BOLD);
				}
				
				if(knltbTournamentMatch.getSets().size() > 2) {
					tvHomeSet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getHome()));
					tvAwaySet3.setText(String.valueOf(knltbTournamentMatch.getSets().get(2).getAway()));
					if(knltbTournamentMatch.getSets().get(2).getHome() > knltbTournamentMatch.getSets().get(2).getAway()) {
						winnerHome++;
						tvHomeSet3.setTypeface(null, Typeface.BOLD);
					} else if(knltbTournamentMatch.getSets().get(2).getHome() < knltbTournamentMatch.getSets().get(2).getAway()) {
						winnerAway++;
						tvAwaySet3.setTypeface(null, Typeface.BOLD);
					}
				}
			}
		} else {
			tvHomeSet1.setVisibility(View.GONE);
			tvHomeSet2.setVisibility(View.GONE);
			tvHomeSet3.setVisibility(View.GONE);
			tvAwaySet1.setVisibility(View.GONE);
			tvAwaySet2.setVisibility(View.GONE);
			tvAwaySet3.setVisibility(View.GONE);
		}

		// Names are made bold for the side that won more sets; an equal count, including no sets
		// at all, leaves every name normal.
		tvHome1.setTypeface(null, Typeface.NORMAL);
		tvHome2.setTypeface(null, Typeface.NORMAL);
		tvAway1.setTypeface(null, Typeface.NORMAL);
		tvAway2.setTypeface(null, Typeface.NORMAL);
		if(winnerHome > winnerAway) {
			tvHome1.setTypeface(null, Typeface.BOLD);
			tvHome2.setTypeface(null, Typeface.BOLD);
		} else if(winnerHome < winnerAway) {
			tvAway1.setTypeface(null, Typeface.BOLD);
			tvAway2.setTypeface(null, Typeface.BOLD);
		}
	}
	
	private void initPlayerResult() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Cleared first so that a second resume does not add a second set of rows.
		llPlayers.removeAllViews();
		
		for(final KnltbPlayer knltbPlayer : knltbTournamentMatch.getPlayers()) {
			// Inflated with a null parent, so addView gives the row the container's default layout
			// parameters.
			LinearLayout llMatch = (LinearLayout)inflater.inflate(R.layout.view_knltb_player, null);

			TextView tvPlayer = llMatch.findViewById(R.id.tvPlayer);
			tvPlayer.setText(getPlayerName(knltbPlayer));
			
			((TextView)llMatch.findViewById(R.id.tvPlayerSub)).setText(getString(R.string.common_separate_string_round_brackets,
					knltbPlayer.getTennisBondsnummer(),
					MembershipHelper.getGender(getActivity(), knltbPlayer.getGender())));

			((TextView)llMatch.findViewById(R.id.tvRating)).setText(knltbPlayer.getMatchRating());
			((TextView)llMatch.findViewById(R.id.tvResult)).setText(knltbPlayer.getMatchRatingResult());

			setColorForResult((TextView)llMatch.findViewById(R.id.tvResult), knltbPlayer);

			// Rows without a bond number get no click listener.
			if(knltbPlayer.getTennisBondsnummer() != null) {
				llMatch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the player screen starts.
						DialogKnltbTournamentMatchResult.this.dismiss();
						onPlayerClicked(knltbPlayer.getTennisBondsnummer());
					}
				});
			}

			llPlayers.addView(llMatch);
		}
	}
	
	private String getPlayerName(KnltbPlayer knltbPlayer) {
		return MembershipHelper.getFullName(getActivity(), knltbPlayer.getFirstName(), knltbPlayer.getMiddleName(), knltbPlayer.getLastName());
	}
	
	/**
	 * Compares rating and result as integers after removing commas: green when the rating is
	 * higher than the result, red otherwise. Example: rating 8,1234 and result 8,0500 become 81234
	 * and 80500, so the text turns green. Missing values, or text that does not parse, leave the
	 * colour unchanged.
	 */
	private void setColorForResult(TextView tvResult, KnltbPlayer knltbPlayer) {
		try {
			if(knltbPlayer.getMatchRating() != null && knltbPlayer.getMatchRating().length() > 0
			&& knltbPlayer.getMatchRatingResult() != null && knltbPlayer.getMatchRatingResult().length() > 0) {
				if(Integer.parseInt(knltbPlayer.getMatchRating().replace(",", "")) > Integer.parseInt(knltbPlayer.getMatchRatingResult().replace(",", ""))) {
					tvResult.setTextColor(getResources().getColor(R.color.txt_green));
				} else {
					tvResult.setTextColor(getResources().getColor(R.color.txt_red));
				}
			}
		} catch (Exception e) {
			//It's okay, set no color
		}
	}
	
	/**
	 * Passes the bond number to the player screen as the string extra tennisBondsnummer.
	 */
	private void onPlayerClicked(String tennisBondsnummer) {
		Intent i = new Intent(getActivity(), ActKnltbPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putString("tennisBondsnummer", tennisBondsnummer);
		i.putExtras(bundle);
		startActivity(i);
	}
	
}
