/*
 * Shows the ladder-league standing for one coursecode as a refreshable list, and lets the user
 * open a member's profile, challenge them, or enter a match score. onCreateView resolves the
 * module and coursecode from the arguments, wires the list and swipe refresh, then either takes
 * the standing cached in DataController or requests it through VolleyFeedLoader. The public
 * methods getLadderLeagueStandingResult and onMembershipsResult rebuild the list through
 * updateListView. Challenges and scores are also sent through VolleyFeedLoader, and their success
 * handlers request the standing again. The swipe spinner is switched on before each request and
 * switched off only in getLadderLeagueStandingResult and requestFailed.
 */
package nl.alvinor.socie.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActDetailMembership;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisLadderLeagueStanding;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LadderLeagueHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.LadderLeagueMatch;
import nl.alvinor.socie.model.nested.LadderLeagueMembership;

public class FragmentTennisLadderLeagueStandings extends Fragment {

	private ListView listView;
	/**
	 * Badge over the list that shows the rank or pyramid level of the first visible row; onScroll
	 * keeps it updated.
	 */
	private TextView tvFirstChar;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Key for the standing in DataController, in every VolleyFeedLoader request and in each
	 * LadderLeagueHelper lookup.
	 */
	private String coursecode;

	private nl.alvinor.socie.model.Module module;
	/**
	 * Last standing received or read from the cache. It is null until one arrives, and
	 * updateListView reads it without a null check, so it must be set before that method runs.
	 */
	private LadderLeagueStanding ladderLeagueStanding;

	private LoadingViewHelper loadingViewHelper;

	/**
	 * Score dialog currently on screen, kept so the submit button's handler can dismiss it; it is
	 * assigned only when builder.show() actually ran.
	 */
	private AlertDialog dialog;

	/**
	 * The bundle keys written here must match the ones readBundle reads back.
	 */
	public static FragmentTennisLadderLeagueStandings newInstance(String module_id, String coursecode) {

		Bundle bundle = new Bundle();
		bundle.putString("module_id", module_id);
		bundle.putString("coursecode", coursecode);

		FragmentTennisLadderLeagueStandings fragment = new FragmentTennisLadderLeagueStandings();
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * The module is looked up by id in DataController; an unknown id leaves module null, and
	 * onCreateView then returns the layout unwired.
	 */
	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			String module_id = bundle.getString("module_id");
			module = DataController.getInstance().getModule(module_id);

			coursecode = bundle.getString("coursecode");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

		// Read module_id and coursecode from the fragment bundle.
		readBundle(getArguments());

		// If no module was returned from the bundle, the view can not be loaded.
		if (module == null) {
			return view;
		}

		loadingViewHelper = new LoadingViewHelper();
		loadingViewHelper.init(getContext(), view, module);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		// A pull refresh turns the spinner on, and it stays on until getLadderLeagueStandingResult
		// or requestFailed clears it.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				new VolleyFeedLoader(FragmentTennisLadderLeagueStandings.this, getContext()).getLadderLeagueStanding(coursecode);
			}
		});

		tvFirstChar = (TextView) view.findViewById(R.id.tvFirstChar);
		tvFirstChar.setBackgroundResource(R.drawable.bg_rounded_ladder_league);

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the rows being the membership list that updateListView hands
				// to the adapter.
				LadderLeagueMembership ladderLeagueMembership = (LadderLeagueMembership) parent.getItemAtPosition(position);
				onMembershipClicked(ladderLeagueMembership);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// This does nothing until a non-empty standing and an adapter exist. For LADDER
				// the badge shows position plus one, so the top row (index 0) shows "1". For
				// PYRAMID it shows the row's level plus one, so a row at level 2 shows "3". Any
				// other type leaves the badge text unchanged.
				if (ladderLeagueStanding != null && ladderLeagueStanding.getMemberships() != null && ladderLeagueStanding.getMemberships().size() > 0 && listView.getAdapter() != null && listView.getAdapter().getItem(firstVisibleItem) != null) {
					if (ladderLeagueStanding.getPreferences().getType().equalsIgnoreCase("LADDER")) {
						tvFirstChar.setText(String.valueOf(firstVisibleItem + 1));
					} else if (ladderLeagueStanding.getPreferences().getType().equalsIgnoreCase("PYRAMID")) {
						LadderLeagueMembership ladderLeagueMembership = (LadderLeagueMembership) listView.getAdapter().getItem(firstVisibleItem);
						tvFirstChar.setText(String.valueOf(ladderLeagueMembership.getLevel() + 1));
					}
				}
			}
		});

		// Use the cached standing if available, otherwise fetch it from the API.
		if (DataController.getInstance().getLadderLeagueStanding(coursecode) == null) {
			swipeRefreshLayout.setRefreshing(true);
			new VolleyFeedLoader(this, getContext()).getLadderLeagueStanding(coursecode);
		} else {
			ladderLeagueStanding = DataController.getInstance().getLadderLeagueStanding(coursecode);
			updateListView();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The spinner is cleared before the attach check in updateListView. The new standing also
	 * replaces the one onScroll reads.
	 */
	public void getLadderLeagueStandingResult(LadderLeagueStanding ladderLeagueStanding) {
		swipeRefreshLayout.setRefreshing(false);
		this.ladderLeagueStanding = ladderLeagueStanding;
		updateListView();
	}

	/**
	 * Rebuilds the rows from the standing already held, without replacing it.
	 */
	public void onMembershipsResult() {
		updateListView();
	}

	/**
	 * Runs only while the fragment is attached. A non-empty membership list shows the badge and
	 * the list and sets a fresh adapter on every call. A null or empty list switches to the
	 * no-results view with the module icon and hides both the badge and the list.
	 */
	private void updateListView() {
		if (isFragmentUIActive()) {
			if (ladderLeagueStanding.getMemberships() != null && ladderLeagueStanding.getMemberships().size() > 0) {
				tvFirstChar.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				loadingViewHelper.hide();
				listView.setAdapter(new AdapterTennisLadderLeagueStanding(getContext(), coursecode, ladderLeagueStanding.getMemberships()));
			} else {
				loadingViewHelper.noResults();
				loadingViewHelper.setIcon(module.getIcon());
				loadingViewHelper.show();
				tvFirstChar.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Nothing happens when the row's external reference has no Membership in DataController.
	 * Profile is always offered. Challenge is offered when the row is challengeable; otherwise
	 * score is offered when LadderLeagueHelper reports this reference as challenged or as
	 * challenger for the coursecode.
	 */
	private void onMembershipClicked(final LadderLeagueMembership ladderLeagueMembership) {

		final Membership membership = DataController.getInstance().getMembershipByExternalReference(ladderLeagueMembership.getExternalReference());

		if (membership != null) {

			final List<String> options = new ArrayList<>();
			options.add(getContext().getString(R.string.ladder_league_option_profile));

			if (ladderLeagueMembership.isChallengeable()) {
				options.add(getContext().getString(R.string.ladder_league_option_challenge));
			} else {
				if (LadderLeagueHelper.isChallenged(coursecode, ladderLeagueMembership.getExternalReference())) {
					options.add(getContext().getString(R.string.ladder_league_option_score));
				} else if (LadderLeagueHelper.isChallenger(coursecode, ladderLeagueMembership.getExternalReference())) {
					options.add(getContext().getString(R.string.ladder_league_option_score));
				}
			}

			// With a challengeable row the options are [profile, challenge], so a dialog appears.
			// With a row that is neither challengeable nor in a match, only [profile] remains, and
			// the profile opens straight away.
			if (options.size() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(MembershipHelper.getFullName(getContext(), membership));
				builder.setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen item is matched by its text against the string resources, not
						// by index, because the option list differs from row to row.
						if (options.get(which).equalsIgnoreCase(getContext().getString(R.string.ladder_league_option_profile))) {
							openMembership(membership);
						} else if (options.get(which).equalsIgnoreCase(getContext().getString(R.string.ladder_league_option_challenge))) {
							challengeMembership(ladderLeagueMembership);
						} else if (options.get(which).equalsIgnoreCase(getContext().getString(R.string.ladder_league_option_score))) {
							submitScore(ladderLeagueMembership);
						}
					}
				});

				// The options dialog is shown only while the host activity exists and is not
				// finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					builder.show();
				}
			} else {
				openMembership(membership);
			}
		}
	}

	/**
	 * The profile screen receives the membership id under "membership_id"; a membership whose
	 * preferences hide it gets a toast instead.
	 */
	private void openMembership(Membership membership) {
		if (membership.getPreferences().isMembershipVisible()) {
			Intent intent = new Intent(getActivity(), ActDetailMembership.class);
			Bundle bundle = new Bundle();
			bundle.putString("membership_id", membership.get_id());
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Toast.makeText(getContext(), R.string.membership_toast_hidden, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The current user's external reference is the challenger and the clicked row is the
	 * challenged. The spinner stays on through onChallengeSuccess's refetch until the standing
	 * result or requestFailed arrives.
	 */
	private void challengeMembership(LadderLeagueMembership ladderLeagueMembership) {
		swipeRefreshLayout.setRefreshing(true);
		String challenger = DataController.getInstance().getUserMembershipExternalReference();
		String challenged = ladderLeagueMembership.getExternalReference();
		new VolleyFeedLoader(this, getContext()).registerLadderLeagueChallenge(coursecode, challenger, challenged);
	}

	/**
	 * When the fragment is detached, both the refetch and the toast are skipped.
	 */
	public void onChallengeSuccess() {
		if (isFragmentUIActive()) {
			new VolleyFeedLoader(this, getContext()).getLadderLeagueStanding(coursecode);
			Toast.makeText(getContext(), R.string.ladder_league_toast_challenged, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing when LadderLeagueHelper finds no match for this coursecode and reference.
	 * Otherwise it builds a score dialog prefilled with both players' names, current results and
	 * avatars.
	 */
	private void submitScore(LadderLeagueMembership ladderLeagueMembership) {
		// Get LadderLeagueMatch object.
		final LadderLeagueMatch match = LadderLeagueHelper.getMatch(coursecode, ladderLeagueMembership.getExternalReference());

		if (match != null) {

			// Get Membership objects.
			Membership challenger = DataController.getInstance().getMembershipByExternalReference(match.getChallenger());
			final Membership challenged = DataController.getInstance().getMembershipByExternalReference(match.getChallenged());

			// Inflate dialog layout.
			final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_score, null);

			// Add challenger to dialog.
			TextView tvName1 = (TextView) dialogView.findViewById(R.id.tvName1);
			tvName1.setText(MembershipHelper.getFullName(getContext(), challenger));
			EditText etScore1 = (EditText) dialogView.findViewById(R.id.etScore1);
			etScore1.setText(match.getChallengerResult());
			RelativeLayout rlAvatar1 = (RelativeLayout) dialogView.findViewById(R.id.rlAvatar1);
			TextView tvAvatar1 = (TextView) rlAvatar1.findViewById(R.id.tvAvatar);
			SimpleDraweeView imgAvatar1 = (SimpleDraweeView) rlAvatar1.findViewById(R.id.imgAvatar);
			tvAvatar1.setText(MembershipHelper.getAvatarInitials(challenger));
			// With no avatar URL the image view is hidden, leaving only the initials visible.
			String url1 = MembershipHelper.getAvatarUrl(getContext(), challenger, true);
			if (url1 != null) {
				imgAvatar1.setVisibility(View.VISIBLE);
				imgAvatar1.setImageURI(url1);
			} else {
				imgAvatar1.setVisibility(View.GONE);
			}

			// Add challenged to dialog.
			TextView tvName2 = (TextView) dialogView.findViewById(R.id.tvName2);
			tvName2.setText(MembershipHelper.getFullName(getContext(), challenged));
			EditText etScore2 = (EditText) dialogView.findViewById(R.id.etScore2);
			etScore2.setText(match.getChallengedResult());
			RelativeLayout rlAvatar2 = (RelativeLayout) dialogView.findViewById(R.id.rlAvatar2);
			TextView tvAvatar2 = (TextView) rlAvatar2.findViewById(R.id.tvAvatar);
			SimpleDraweeView imgAvatar2 = (SimpleDraweeView) rlAvatar2.findViewById(R.id.imgAvatar);
			tvAvatar2.setText(MembershipHelper.getAvatarInitials(challenged));
			String url2 = MembershipHelper.getAvatarUrl(getContext(), challenged, true);
			if (url2 != null) {
				imgAvatar2.setVisibility(View.VISIBLE);
				imgAvatar2.setImageURI(url2);
			} else {
				imgAvatar2.setVisibility(View.GONE);
			}

			// Check if the current user already submitted a score for this match.
			String userReference = DataController.getInstance().getUserMembershipExternalReference();

			// Each flag is true only when the user is that side of the match and that side has
			// already submitted. For example, a user who is the challenger and has
			// challengerSubmitted set causes the note to appear.
			boolean challengedSubmittedMine = match.getChallenged().equalsIgnoreCase(userReference) && match.isChallengedSubmitted();
			boolean challengerSubmittedMine = match.getChallenger().equalsIgnoreCase(userReference) && match.isChallengerSubmitted();

			if (challengedSubmittedMine || challengerSubmittedMine) {
				TextView tvNote = (TextView) dialogView.findViewById(R.id.tvNote);
				tvNote.setVisibility(View.VISIBLE);
				tvNote.setText(getString(R.string.ladder_league_dialog_score_description, MembershipHelper.getFullName(getContext(), challenged)));
			}

			// Build the actual dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setView(dialogView);
			builder.setTitle(R.string.ladder_league_dialog_score_title);

			// Set submit button callback.
			dialogView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Get score entered by user.
					String score1 = ((EditText) dialogView.findViewById(R.id.etScore1)).getText().toString();
					String score2 = ((EditText) dialogView.findViewById(R.id.etScore2)).getText().toString();

					if (score1.length() > 0 && score2.length() > 0) {
						// Submit match score.
						swipeRefreshLayout.setRefreshing(true);
						new VolleyFeedLoader(FragmentTennisLadderLeagueStandings.this, getContext()).registerLadderLeagueScore(coursecode, match.getMatchId(), score1, score2);
						dialog.dismiss();
					} else {
						Toast.makeText(getContext(), R.string.ladder_league_toast_invalid, Toast.LENGTH_SHORT).show();
					}
				}
			});

			// The dialog field is assigned only when the dialog is actually shown, which is the
			// only way the submit handler can be reached.
			if (getActivity() != null && !getActivity().isFinishing()) {
				dialog = builder.show();
			}
		}
	}

	/**
	 * Refetches so the updated match state is shown. The refetch and the toast are skipped once
	 * the fragment is gone.
	 */
	public void onScoreSuccess() {
		if (isFragmentUIActive()) {
			new VolleyFeedLoader(this, getContext()).getLadderLeagueStanding(coursecode);
			Toast.makeText(getContext(), R.string.ladder_league_toast_confirmed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The spinner is cleared even when the fragment is detached; the toast is shown only while it
	 * is attached.
	 */
	public void requestFailed() {
		swipeRefreshLayout.setRefreshing(false);

		if (isFragmentUIActive()) {
			Toast.makeText(getContext(), R.string.common_toast_failed, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only while the fragment is added, not detached and not being removed; the result and
	 * success handlers check this before touching the UI.
	 */
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
