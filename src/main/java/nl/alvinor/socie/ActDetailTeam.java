/*
 * Shows the detail screen of a sports team that belongs to a community group, found through the
 * "group_id" intent extra. onCreate picks a layout, inflates the team section and wires the
 * favorite buttons. onResume then takes the team from DataController's cache or requests it with a
 * VolleyFeedLoader; both the cached path and getAllunitedTeamResult end in initBody, which fills
 * each section in turn. The selected pool index and the team name derived from it are shared
 * state: the pool spinner changes the index and redraws the name, last match, next match and
 * standing. The index and name also travel as extras to the results, schedule and standings
 * screens. Favorite toggling starts in updateFavorite, and onAllunitedFavoriteResult and
 * onAllunitedUserDataResult bring the buttons back from the stored favorite state.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AllUnitedUserData;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.Match;
import nl.alvinor.socie.model.nested.Pool;
import nl.alvinor.socie.model.nested.StandingRow;
import nl.alvinor.socie.model.nested.TeamMembership;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailTeam extends ParentCommunityActivity {

	/**
	 * Group resolved from the "group_id" extra. When it can't be found, onCreate finishes the
	 * activity, and the other methods use it without a null check.
	 */
	private Group group;
	/**
	 * Stays null until the team comes from the cache or the loader. onResume treats null as "still
	 * to load", and every builder called from initBody dereferences it.
	 */
	private AllUnitedTeam allUnitedTeam;
	/**
	 * Index into allUnitedTeam.getPools(). It equals the spinner position because the spinner
	 * lists the pools in the same order. It starts at 0 and is read by setTeamName, initMatchLast,
	 * initStanding and the extras for the results and standings screens.
	 */
	private int poolSelected = 0;

	private ProgressBar progressBarLoading;
	private LinearLayout llTeam;

	/**
	 * Name written in place of the team's own side in the match rows and passed to the results and
	 * schedule screens; setTeamName recomputes it for each pool.
	 */
	private String teamName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a "group_id" extra, or with an id DataController doesn't know, the activity
		// finishes at once and sets up no layout or buttons.
		if (getIntent().getStringExtra("group_id") != null) {
			group = DataController.getInstance().getGroup(getIntent().getStringExtra("group_id"));
			if (group != null) {

				// Without a photo, the plain layout shows the group name in the toolbar. With a
				// photo, the header layout gets a transparent toolbar and initHeader puts the name
				// over the image instead.
				if (TextUtils.isEmpty(group.getPhoto())) {
					setContentView(R.layout.activity_detail);
					ToolbarHelper.init(this, GroupHelper.getName(this, group));
				} else {
					setContentView(R.layout.activity_detail_header);
					ToolbarHelper.init(this);
					ToolbarHelper.setBackgroundTransparent(this);
				}

				// The stub is swapped for include_team here, before any section view is looked up
				// with findViewById.
				ViewStub stub = (ViewStub) findViewById(R.id.include);
				if (stub != null) {
					stub.setLayoutResource(R.layout.include_team);
					stub.inflate();
				}

				llTeam = (LinearLayout) findViewById(R.id.llTeam);
				progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

				if (!TextUtils.isEmpty(group.getPhoto())) {
					initHeader(group.getPhoto());
				}

				// Exactly one of the two favorite buttons stays visible, chosen from the stored
				// favorite state for this group.
				if (TeamHelper.isFavoriteTeam(group.get_id())) {
					findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
				} else {
					findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
				}

				((TextView) findViewById(R.id.btnFavoritesAdd)).setText(getString(R.string.team_btn_team_favorite_add));
				((TextView) findViewById(R.id.btnFavoritesRemove)).setText(getString(R.string.team_btn_team_favorite_remove));

				// The other button is already gone, so clicking this one leaves both hidden. No
				// second toggle can start until a result handler shows a button again.
				findViewById(R.id.btnFavoritesAdd).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View cView) {
						// The clicked button stays hidden until the favorite result shows
						// the one that matches the stored state.
						findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
						updateFavorite();
					}
				});

				// Mirrors the add button: it hides itself and lets updateFavorite flip the stored
				// state.
				findViewById(R.id.btnFavoritesRemove).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View cView) {
						findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
						updateFavorite();
					}
				});

				// Log screen view in analytics
				UtilAnalytics.logScreen(this, "Team");

			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate may have called finish() with group still null; this check keeps loadTeam from
		// dereferencing it.
		if (!isFinishing()) {
			// Once a team is held, later resumes reuse it instead of loading again.
			if (allUnitedTeam == null) {
				loadTeam();
			}
		}

	}

	private void loadTeam() {

		// Cache first: a team already held by DataController is drawn straight away, without the
		// progress bar.
		allUnitedTeam = DataController.getInstance().getAllUnitedTeam(group.get_id());

		if (allUnitedTeam == null) {
			// The progress bar replaces the team section while the network request runs.
			progressBarLoading.setVisibility(View.VISIBLE);
			llTeam.setVisibility(View.GONE);

			VolleyFeedLoader mVolleyFeedLoader = new VolleyFeedLoader(this, this);
			mVolleyFeedLoader.getAllUnitedTeam(group);
		} else {
			initBody();
		}
	}

	/**
	 * Takes a team fetched by the loader. It stores the team so onResume won't fetch it again,
	 * swaps the progress bar for the team section and builds the body.
	 */
	public void getAllunitedTeamResult(AllUnitedTeam response) {
		allUnitedTeam = response;
		progressBarLoading.setVisibility(View.GONE);
		llTeam.setVisibility(View.VISIBLE);
		initBody();
	}

	/**
	 * Fills the photo header. The name goes into the header title. The collapsing toolbar hides
	 * its own title while expanded (transparent colour) and shows it in the theme text colour once
	 * collapsed. Tapping the image opens the full photo.
	 */
	private void initHeader(final String url) {
		TextView tvGroupName = ((TextView) findViewById(R.id.tvHeaderTitle));
		tvGroupName.setText(GroupHelper.getName(this, group));

		CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
		if (collapsingToolbar != null) {
			collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
			collapsingToolbar.setCollapsedTitleTextColor(ColorHelper.getTextColor(this));
			collapsingToolbar.setContentScrimColor(ColorHelper.getPrimaryColor(this));
			collapsingToolbar.setStatusBarScrimColor(ColorHelper.getPrimaryColor(this));
		}

		SimpleDraweeView imgHeader = (SimpleDraweeView) findViewById(R.id.imgHeader);
		if (imgHeader != null) {
			imgHeader.setImageURI(url);
			imgHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View cVIew) {

					Intent intent = new Intent(ActDetailTeam.this, ActPhotoViewer.class);

					Bundle extras = new Bundle();
					// ActPhotoViewer gets the same url the header loaded, under the "url" key.
					extras.putString("url", url);
					intent.putExtras(extras);

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Runs each section builder once. setTeamName must come first, because initMatchLast and
	 * initMatchNext write teamName into the match rows and the click extras read it.
	 */
	private void initBody() {

		setTeamName();

		initPool();

		initMatchLast();

		initMatchNext();

		initStanding();

		initTraining();

		initStaff();

		initPlayers();

		// Advertisement
		Module module = DataController.getInstance().getModuleByType("TEAMS");
		// The advertisement is added only when a module of type "TEAMS" exists, using that
		// module's id.
		if (module != null) {
			AdvertisementHelper.initAdvertisement(this, getWindow().getDecorView(), module.get_id());
		}
	}

	/**
	 * Takes the selected pool's team name from TeamHelper and falls back to the team's own name
	 * when that gives null. Example: with two pools and poolSelected 1, the name comes from pool
	 * 1. With no pools, teamName keeps any earlier value, or becomes the team name if it was null.
	 */
	private void setTeamName() {

		if (allUnitedTeam.getPools() != null && allUnitedTeam.getPools().size() > 0) {
			Pool cPool = allUnitedTeam.getPools().get(poolSelected);
			teamName = TeamHelper.getTeamNameFromPool(cPool);
		}

		if (teamName == null) {
			teamName = allUnitedTeam.getName();
		}
	}

	/**
	 * Shows the pool picker only when the team has pools. Each spinner entry is the league of the
	 * pool at the same index, so the selected position can be used directly as poolSelected.
	 */
	private void initPool() {
		LinearLayout llPool = (LinearLayout) findViewById(R.id.llPools);

		if (allUnitedTeam.getPools() == null || allUnitedTeam.getPools().size() == 0) {
			llPool.setVisibility(View.GONE);
		} else {
			llPool.setVisibility(View.VISIBLE);

			Spinner spPools = (Spinner) findViewById(R.id.spPools);
			spPools.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The new index is stored first. setTeamName runs before the builders because
					// they read teamName. initMatchNext is redrawn only for the new name, since
					// its match comes from the team rather than the pool.
					poolSelected = position;
					setTeamName();
					initMatchNext();
					initMatchLast();
					initStanding();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// List
			List<String> stringArrayPools = new ArrayList<>();
			for (int i = 0; i < allUnitedTeam.getPools().size(); i++) {
				stringArrayPools.add(allUnitedTeam.getPools().get(i).getLeague());
			}

			// Adapter
			ArrayAdapter<String> dataAdapterPools = new ArrayAdapter<>(this, R.layout.view_spinner_option, stringArrayPools);
			dataAdapterPools.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spPools.setAdapter(dataAdapterPools);

			// Enabled
			spPools.setEnabled(stringArrayPools.size() > 1);
		}
	}

	/**
	 * Fills the last played match of the selected pool. The row is hidden when there are no pools
	 * or TeamHelper finds no played match. The tap handler is set either way and opens the results
	 * screen with the group id, team name and pool index.
	 */
	private void initMatchLast() {

		LinearLayout llMatchLast = (LinearLayout) findViewById(R.id.llMatchLast);

		llMatchLast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View cView) {

				Intent intent = new Intent(ActDetailTeam.this, ActDetailTeamResults.class);

				Bundle extras = new Bundle();
				extras.putString("group_id", group.get_id());
				extras.putString("teamName", teamName);
				extras.putInt("poolSelected", poolSelected);
				intent.putExtras(extras);

				startActivity(intent);
			}
		});

		if (allUnitedTeam.getPools() == null || allUnitedTeam.getPools().size() == 0) {
			llMatchLast.setVisibility(View.GONE);
		} else {

			Match cMatch = TeamHelper.getLastMatchPlayedInPool(allUnitedTeam.getPools().get(poolSelected));
			if (cMatch != null) {

				llMatchLast.setVisibility(View.VISIBLE);

				((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setText(cMatch.getHometeam());
				((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setText(cMatch.getHomescore());
				((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setText(cMatch.getAwayteam());
				((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setText(cMatch.getAwayscore());
				// The row is redrawn for each pool, so colours and bold text from the previous
				// pool are cleared before this match is styled.
				resetMatchLastStyle((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome));
				resetMatchLastStyle((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore));
				resetMatchLastStyle((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway));
				resetMatchLastStyle((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore));

				// Team name
				if (!cMatch.isHomeTeam() || !cMatch.isAwayTeam()) {
					if (cMatch.isHomeTeam()) {
						((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setText(teamName);
						((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setTextColor(getResources().getColor(R.color.txt_green));
						((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTextColor(getResources().getColor(R.color.txt_green));
					} else if (cMatch.isAwayTeam()) {
						((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setText(teamName);
						((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setTextColor(getResources().getColor(R.color.txt_green));
						((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTextColor(getResources().getColor(R.color.txt_green));
					}
				}

				String mDate = DateHelper.getDateNoTime(ActDetailTeam.this, cMatch.getBeginDate());
				((TextView) llMatchLast.findViewById(R.id.tvMatchLastDate)).setText(mDate);

				// hasTeamWon is called both ways round: the home side is bold when the home score
				// wins, the away side when the away score wins, and neither side when both calls
				// return false.
				if (TeamHelper.hasTeamWon(cMatch.getHomescore(), cMatch.getAwayscore())) {
					((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setTypeface(null, Typeface.BOLD);
					((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTypeface(null, Typeface.BOLD);
				} else if (TeamHelper.hasTeamWon(cMatch.getAwayscore(), cMatch.getHomescore())) {
					((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setTypeface(null, Typeface.BOLD);
					((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTypeface(null, Typeface.BOLD);
				}

			} else {
				llMatchLast.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * On the first call it saves the view's original colour list in its tag. Every call restores
	 * that list and a normal typeface, so the green and bold set for one match don't carry over to
	 * the next. The tag must hold nothing else, since it is cast to ColorStateList.
	 */
	private void resetMatchLastStyle(TextView tv) {
		if (tv.getTag() == null) {
			tv.setTag(tv.getTextColors());
		}
		tv.setTextColor((ColorStateList) tv.getTag());
		tv.setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * Shows the team's first upcoming match, whatever pool is selected, or hides the row when
	 * there is none. Tapping the row opens the schedule screen with the group id and team name,
	 * but no pool index.
	 */
	private void initMatchNext() {

		LinearLayout llMatchNext = (LinearLayout) findViewById(R.id.llMatchNext);

		llMatchNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View cView) {

				Intent intent = new Intent(ActDetailTeam.this, ActDetailTeamSchedule.class);

				Bundle extras = new Bundle();
				extras.putString("group_id", group.get_id());
				extras.putString("teamName", teamName);
				intent.putExtras(extras);

				startActivity(intent);
			}
		});

		if (allUnitedTeam.getMatchesUpcoming() == null || allUnitedTeam.getMatchesUpcoming().size() == 0) {
			llMatchNext.setVisibility(View.GONE);
		} else {
			llMatchNext.setVisibility(View.VISIBLE);

			Match cMatch = allUnitedTeam.getMatchesUpcoming().get(0);

			// The date includes a time unless the match says its time isn't announced; then only
			// the date is shown.
			String mDate = DateHelper.getSimpleDateFormat(this, cMatch.getBeginDate());

			if (!cMatch.isTimeAnnounced()) {
				mDate = DateHelper.getDateNoTime(ActDetailTeam.this, cMatch.getBeginDate());
			}

			((TextView) llMatchNext.findViewById(R.id.tvMatchNextDate)).setText(mDate);

			// A null location leaves the text view as it was.
			if (cMatch.getLocation() != null) {
				((TextView) llMatchNext.findViewById(R.id.tvMatchNextLocation)).setText(cMatch.getLocation());
			}

			((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setText(cMatch.getHometeam());
			((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setText(cMatch.getAwayteam());

			// Team name
			if (cMatch.isHomeTeam()) {
				((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setText(teamName);
				((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setTextColor(getResources().getColor(R.color.txt_green));
			} else if (cMatch.isAwayTeam()) {
				((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setText(teamName);
				((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setTextColor(getResources().getColor(R.color.txt_green));
			}

		}
	}

	/**
	 * Shows three lines of the selected pool's standing around the home team, and opens the full
	 * standings for that pool when tapped. The section is hidden when there are no pools or the
	 * standing has no lines.
	 */
	private void initStanding() {

		LinearLayout llStanding = (LinearLayout) findViewById(R.id.llStanding);

		llStanding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View cView) {

				Intent intent = new Intent(ActDetailTeam.this, ActDetailTeamStandings.class);

				Bundle extras = new Bundle();
				extras.putString("group_id", group.get_id());
				extras.putInt("poolSelected", poolSelected);
				intent.putExtras(extras);

				startActivity(intent);
			}
		});

		if (allUnitedTeam.getPools() == null || allUnitedTeam.getPools().size() == 0) {
			llStanding.setVisibility(View.GONE);
		} else {

			List<StandingRow> lStandingLines = allUnitedTeam.getPools().get(poolSelected).getStanding().getLines();
			if (lStandingLines != null) {
				llStanding.setVisibility(View.VISIBLE);

				// Find the first of the three lines to show around the home team
				int position = 0;

				for (int i = 0; i < lStandingLines.size(); i++) {
					if (lStandingLines.get(i).isHometeam()) {
						if (i == (lStandingLines.size() - 1)) {
							if (lStandingLines.size() > 2) {
								position = i - 2;
							}
						} else {
							if (i != 0) {
								position = i - 1;
							}
						}
						break;
					}
				}

				LayoutInflater vi = LayoutInflater.from(ActDetailTeam.this);

				LinearLayout llStandings = (LinearLayout) llStanding.findViewById(R.id.llStandings);
				// Earlier lines are removed first because this runs again each time the pool
				// changes.
				llStandings.removeAllViews();

				// When TeamHelper reports several home teams in the pool, no line is highlighted.
				boolean hasMultipleHomeTeams = TeamHelper.hasMultipleHomeTeams(allUnitedTeam.getPools().get(poolSelected));

				for (int i = position; i < position + 3; i++) {

					// Guards short standings: with 2 lines, the third index is past the end and is
					// skipped.
					if (i < lStandingLines.size()) {

						// Inflating against llStanding without attaching gives the line its layout
						// parameters; it is then added to llStandings.
						LinearLayout llLine = (LinearLayout) vi.inflate(R.layout.view_standing_line, llStanding, false);

						TextView tvPosition = ((TextView) llLine.findViewById(R.id.tvPosition));
						tvPosition.setText("#" + lStandingLines.get(i).getPosition());

						TextView tvName = ((TextView) llLine.findViewById(R.id.tvName));
						tvName.setText(lStandingLines.get(i).getTeamname());

						TextView tvPoints = ((TextView) llLine.findViewById(R.id.tvPoints));
						tvPoints.setText(lStandingLines.get(i).getTotalpoints());

						// Highlight the home team
						if (!hasMultipleHomeTeams) {
							if (lStandingLines.get(i).isHometeam()) {
								tvPosition.setTextColor(getResources().getColor(R.color.txt_green));
								tvName.setTextColor(getResources().getColor(R.color.txt_green));
								tvPoints.setTextColor(getResources().getColor(R.color.txt_green));
							}
						}

						llStandings.addView(llLine);
					}
				}

			} else {
				llStanding.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the team's training text, hiding the section when the text is null or empty.
	 */
	private void initTraining() {

		LinearLayout llTraining = (LinearLayout) findViewById(R.id.llTraining);

		if (TextUtils.isEmpty(allUnitedTeam.getTraining())) {
			llTraining.setVisibility(View.GONE);
		} else {
			TextView tvTraining = ((TextView) llTraining.findViewById(R.id.tvTraining));
			tvTraining.setText(allUnitedTeam.getTraining());
		}
	}

	/**
	 * Lists staff members, but only those whose external reference matches a Membership known to
	 * DataController; entries without a match are dropped.
	 */
	private void initStaff() {

		LinearLayout llStaff = (LinearLayout) findViewById(R.id.llStaff);
		LinearLayout llStaffMembers = (LinearLayout) findViewById(R.id.llStaffMembers);
		// Cleared before filling, so any earlier rows are replaced rather than added to.
		llStaffMembers.removeAllViews();

		// Controleren of er een staff is
		if (allUnitedTeam.getMembershipFunctions() == null || allUnitedTeam.getMembershipFunctions().size() == 0) {

			llStaff.setVisibility(View.GONE);

		} else {

			LayoutInflater vi = LayoutInflater.from(ActDetailTeam.this);

			for (TeamMembership cTeamMembership : allUnitedTeam.getMembershipFunctions()) {

				// Een match vinden in onze app bron
				Membership mMembership = DataController.getInstance().getMembershipByExternalReference(cTeamMembership.getExternalReference());

				if (mMembership != null) {

					LinearLayout llMember = (LinearLayout) vi.inflate(R.layout.adapter_view_membership, null);

					// Naam
					TextView tvName = (TextView) llMember.findViewById(R.id.tvName);
					if (tvName != null) {
						tvName.setText(MembershipHelper.getFullName(ActDetailTeam.this, mMembership));
					}

					// Functie
					TextView tvSub = (TextView) llMember.findViewById(R.id.tvSub);
					if (tvSub != null) {
						// A blank function hides the subtitle line instead of leaving it empty.
						if (!TextUtils.isEmpty(cTeamMembership.getFunction())) {
							tvSub.setText(cTeamMembership.getFunction());
						} else {
							tvSub.setVisibility(View.GONE);
						}
					}

					// Avatar
					String avatarUrl = MembershipHelper.getAvatarUrl(ActDetailTeam.this, mMembership, true);
					SimpleDraweeView imgAvatar = (SimpleDraweeView) llMember.findViewById(R.id.imgAvatar);
					imgAvatar.setVisibility(View.VISIBLE);
					// The avatar view is always shown; a null URL just leaves it without an image.
					if (avatarUrl != null) {
						imgAvatar.setImageURI(avatarUrl);
					}

					// The membership id is kept on the row's tag, and the click handler reads it
					// back from the clicked view to open ActDetailMembership.
					llMember.setTag(mMembership.get_id());
					llMember.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View cView) {

							Intent intent = new Intent(ActDetailTeam.this, ActDetailMembership.class);

							Bundle extras = new Bundle();
							extras.putString("membership_id", (String) cView.getTag());
							intent.putExtras(extras);

							startActivity(intent);
						}
					});

					llStaffMembers.addView(llMember);
				}
			}

			// If no staff entry matched a known Membership, the section is hidden even though the
			// team listed staff.
			if (llStaffMembers.getChildCount() == 0) {
				llStaff.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the player list the same way as the staff list, from getMembershipPlayers, keeping
	 * only players with a matching Membership in DataController.
	 */
	private void initPlayers() {

		LinearLayout llPlayers = (LinearLayout) findViewById(R.id.llPlayers);
		LinearLayout llPlayerMembers = (LinearLayout) findViewById(R.id.llPlayerMembers);
		llPlayerMembers.removeAllViews();

		// Controleren of er spelers zijn
		if (allUnitedTeam.getMembershipPlayers() == null || allUnitedTeam.getMembershipPlayers().size() == 0) {
			llPlayers.setVisibility(View.GONE);
		} else {

			LayoutInflater vi = LayoutInflater.from(ActDetailTeam.this);

			for (TeamMembership cTeamMembership : allUnitedTeam.getMembershipPlayers()) {

				// Een match vinden in onze app bron
				Membership mMembership = DataController.getInstance().getMembershipByExternalReference(cTeamMembership.getExternalReference());

				if (mMembership != null) {

					LinearLayout llMember = (LinearLayout) vi.inflate(R.layout.adapter_view_membership, null);

					// Naam
					TextView tvName = (TextView) llMember.findViewById(R.id.tvName);
					if (tvName != null) {
						tvName.setText(MembershipHelper.getFullName(ActDetailTeam.this, mMembership));
					}

					// Functie
					TextView tvSub = (TextView) llMember.findViewById(R.id.tvSub);
					if (tvSub != null) {
						if (!TextUtils.isEmpty(cTeamMembership.getFunction())) {
							tvSub.setText(cTeamMembership.getFunction());
						} else {
							tvSub.setVisibility(View.GONE);
						}
					}

					// Avatar
					String avatarUrl = MembershipHelper.getAvatarUrl(ActDetailTeam.this, mMembership, true);
					SimpleDraweeView imgAvatar = (SimpleDraweeView) llMember.findViewById(R.id.imgAvatar);
					imgAvatar.setVisibility(View.VISIBLE);
					if (avatarUrl != null) {
						imgAvatar.setImageURI(avatarUrl);
					}

					llMember.setTag(mMembership.get_id());
					llMember.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View cView) {

							Intent intent = new Intent(ActDetailTeam.this, ActDetailMembership.class);

							Bundle extras = new Bundle();
							extras.putString("membership_id", (String) cView.getTag());
							intent.putExtras(extras);

							startActivity(intent);
						}
					});

					llPlayerMembers.addView(llMember);
				}
			}
		}
	}

	/**
	 * Requests the opposite of the stored favorite state for this group and logs a follow or
	 * unfollow event to match. It doesn't touch the buttons; they stay hidden until a result
	 * handler sets them.
	 */
	private void updateFavorite() {

		// Switch current favorite status
		boolean newFavorite = !TeamHelper.isFavoriteTeam(group.get_id());

		// Update favorites
		VolleyFeedLoader mVolleyFeedLoader = new VolleyFeedLoader(this, this);
		mVolleyFeedLoader.setAllUnitedFavorite(group, newFavorite);
		
		if (newFavorite) {
			UtilAnalytics.logEvent(this, "Team Follow");
		} else {
			UtilAnalytics.logEvent(this, "Team Unfollow");
		}
	}

	public void onAllunitedFavoriteResult() {
		// User data is fetched only when the user has an external membership reference. Without
		// one, the buttons are shown from the stored state.
		if (DataController.getInstance().getUserMembershipExternalReference() != null) {
			VolleyFeedLoader mVolleyFeedLoader = new VolleyFeedLoader(this, this);
			mVolleyFeedLoader.getAllUnitedUserData();
		} else {
			// The stored state decides which button comes back; this path shows no toast.
			boolean favorite = TeamHelper.isFavoriteTeam(group.get_id());
			findViewById(R.id.btnFavoritesAdd).setVisibility(favorite ? View.GONE : View.VISIBLE);
			findViewById(R.id.btnFavoritesRemove).setVisibility(favorite ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Shows the button that matches the stored favorite state for the group, with a toast saying
	 * whether it was added or removed. Both the buttons and the toast depend only on TeamHelper's
	 * stored state.
	 */
	public void onAllunitedUserDataResult(AllUnitedUserData response) {
		if (TeamHelper.isFavoriteTeam(group.get_id())) {
			findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
			findViewById(R.id.btnFavoritesRemove).setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), R.string.team_toast_favorite_added, Toast.LENGTH_SHORT).show();
		} else {
			findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
			findViewById(R.id.btnFavoritesAdd).setVisibility(View.VISIBLE);
			Toast.makeText(getApplicationContext(), R.string.team_toast_favorite_removed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Hides the progress bar and shows a general failure toast, but leaves the team section
	 * hidden. A failed team load leaves allUnitedTeam null, so the next onResume calls loadTeam
	 * again.
	 */
	public void requestFailed() {
		progressBarLoading.setVisibility(View.GONE);
		Toast.makeText(getApplicationContext(), R.string.common_toast_failed, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow acts like the back button; any other item goes to the parent
		// class.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
