/*
 * Shows one moment, picked by the module id and moment id extras of the launching intent, with a
 * header for its group or author, its body text, up to two photo previews, and a comment bar wired
 * to a comments list. The moment is reloaded on every resume and on pull-to-refresh through
 * VolleyFeedLoader, which answers through onMomentResult, onMomentDeletedResult or requestFailed.
 * onMomentResult stores the moment, rebuilds the toolbar title and options menu, then binds all
 * views. The menu reveals edit and delete to the moment's author and delete to a community admin.
 * A finished edit or delete hands RESULT_OK with the module id back to the caller.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailMoment extends ParentCommunityActivity {

	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout viewMembership;
	private TextView tvName, tvSub, tvBody;
	private RelativeLayout rlAvatarGroup, rlAvatarMembership;
	private LinearLayout llPhotos;
	private SimpleDraweeView imgPhoto1, imgPhoto2;
	private RelativeLayout rlMorePhotos;
	private TextView tvPhotoCount;
	/**
	 * Both ids come from intent extras and must be present, or onCreate finishes; they key
	 * loading, deleting, the comment fragments, editing and reporting.
	 */
	private String module_id;
	private String moment_id;
	private FragmentComments fragmentComments;
	/**
	 * Null until the first onMomentResult, so the first menu build reveals no edit or delete
	 * items.
	 */
	private Moment moment;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_moment);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		// A pull reloads both the moment and its comments; fragmentComments stays null when the
		// ids were missing and the activity is finishing.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMoment();
				if (fragmentComments != null) {
					fragmentComments.getComments();
				}
			}
		});

		viewMembership = (LinearLayout) findViewById(R.id.viewMembership);
		tvName = (TextView) findViewById(R.id.tvName);
		tvSub = (TextView) findViewById(R.id.tvSub);
		tvBody = (TextView) findViewById(R.id.tvBody);
		rlAvatarGroup = (RelativeLayout) findViewById(R.id.rlAvatarGroup);
		rlAvatarMembership = (RelativeLayout) findViewById(R.id.rlAvatarMembership);
		llPhotos = (LinearLayout) findViewById(R.id.llPhotos);
		imgPhoto1 = (SimpleDraweeView) findViewById(R.id.imgPhoto1);
		imgPhoto2 = (SimpleDraweeView) findViewById(R.id.imgPhoto2);
		rlMorePhotos = (RelativeLayout) findViewById(R.id.rlMorePhotos);
		tvPhotoCount = (TextView) findViewById(R.id.tvPhotoCount);

		// Photos stay hidden until a moment with images has been bound.
		llPhotos.setVisibility(View.GONE);

		module_id = getIntent().getStringExtra("module_id");
		moment_id = getIntent().getStringExtra("moment_id");

		// Without both ids no fragments are built and finish() is called, which makes onResume
		// skip loading.
		if (module_id != null && moment_id != null) {

			ToolbarHelper.init(this, getString(R.string.moment_title));

			FragmentCommentBar fragmentCommentBar = (FragmentCommentBar) getSupportFragmentManager().findFragmentById(R.id.fragmentCommentBar);
			// The fragments are looked up first so that instances restored after a configuration
			// change are reused instead of being added twice.
			if (fragmentCommentBar == null) {
				fragmentCommentBar = FragmentCommentBar.newInstance(module_id, "moment_id", moment_id);
				getSupportFragmentManager().beginTransaction().add(R.id.fragmentCommentBar, fragmentCommentBar).commit();
			}
			fragmentComments = (FragmentComments) getSupportFragmentManager().findFragmentById(R.id.fragmentComments);
			if (fragmentComments == null) {
				fragmentComments = FragmentComments.newInstance(module_id, "moment_id", moment_id);
				getSupportFragmentManager().beginTransaction().add(R.id.fragmentComments, fragmentComments).commit();
			}

			// Runs after both lookups because it links the bar to whichever comments instance is
			// current, found or newly created.
			fragmentCommentBar.setListener(fragmentComments);

			UtilAnalytics.logScreen(this, "Moment");

		} else {
			finish();
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		// Prevents a network request after onCreate has already called finish() for missing ids.
		if (!isFinishing()) {

			getMoment();

		}

	}


	/**
	 * Starts the spinner and an asynchronous load; onMomentResult stops the spinner, while
	 * requestFailed closes the screen instead.
	 */
	private void getMoment() {

		swipeRefreshLayout.setRefreshing(true);
		new VolleyFeedLoader(this, this).getMoment(module_id, moment_id);

	}

	/**
	 * The moment is stored before the title and menu are rebuilt because both read this field;
	 * invalidateOptionsMenu makes onCreateOptionsMenu run again with a non-null moment.
	 */
	public void onMomentResult(Moment moment) {

		swipeRefreshLayout.setRefreshing(false);
		this.moment = moment;

		initTitleBarName();
		invalidateOptionsMenu();

		initMoment();

	}

	/**
	 * A non-empty group id selects the group name, otherwise the author's full name is used; an
	 * empty or null name leaves the plain title from onCreate.
	 */
	private void initTitleBarName() {


		String name = "";
		if (moment.getGroup_id() != null && moment.getGroup_id().length() > 0) {
			Group group = DataController.getInstance().getGroup(moment.getGroup_id());
			name = GroupHelper.getName(this, group);
		} else {
			Membership membership = DataController.getInstance().getMembership(moment.getMembership_id());
			name = MembershipHelper.getFullName(this, membership);
		}
		if (name != null && name.length() > 0) {
			ToolbarHelper.setTitle(this, getString(R.string.moment_title_with_name, name));
		}

	}

	private void initMoment() {

		// The author is fetched once and used by both header variants; in the group variant it
		// appears in the "by" subline.
		final Membership membership = DataController.getInstance().getMembership(moment.getMembership_id());

		// The listener reads the moment field at click time, so after a refresh it follows the
		// latest loaded moment.
		viewMembership.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (moment.getGroup_id() != null && moment.getGroup_id().length() > 0) {
					// open group
					openGroup(moment.getGroup_id());
				} else {
					// open membership
					openMembership(moment.getMembership_id());
				}
			}
		});

		// Both avatars are hidden first so a reload never leaves the other variant's avatar
		// showing.
		rlAvatarGroup.setVisibility(View.GONE);
		rlAvatarMembership.setVisibility(View.GONE);

		if (moment.getGroup_id() != null && moment.getGroup_id().length() > 0) {

			Group group = DataController.getInstance().getGroup(moment.getGroup_id());

			tvName.setText(GroupHelper.getName(this, group));
			tvSub.setText(getString(R.string.common_by,
					DateHelper.getSimpleDateFormat(this, moment.getCreated()),
					MembershipHelper.getFullName(this, membership)));

			rlAvatarGroup.setVisibility(View.VISIBLE);
			((TextView) rlAvatarGroup.findViewById(R.id.tvAvatar)).setText(GroupHelper.getAvatarInitials(group));
			String avatarUrl = GroupHelper.getAvatarUrl(this, group, false);
			// Without an avatar URL the image view is hidden and only the initials text set above
			// is filled.
			if (avatarUrl != null) {
				rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
				((SimpleDraweeView) rlAvatarGroup.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
			} else {
				rlAvatarGroup.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
			}

		} else {

			tvName.setText(MembershipHelper.getFullName(this, membership));
			tvSub.setText(DateHelper.getSimpleDateFormat(this, moment.getCreated()));

			rlAvatarMembership.setVisibility(View.VISIBLE);
			((TextView) rlAvatarMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarInitials(membership));
			String avatarUrl = MembershipHelper.getAvatarUrl(this, membership, true);
			if (avatarUrl != null) {
				rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
				((SimpleDraweeView) rlAvatarMembership.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
			} else {
				rlAvatarMembership.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
			}

		}

		// Hidden first and shown only for a non-empty body, so a reload clears text left from an
		// earlier load.
		tvBody.setVisibility(View.GONE);
		if (moment.getBody() != null && moment.getBody().length() > 0) {
			tvBody.setText(moment.getBody());
			tvBody.setVisibility(View.VISIBLE);
		}

		// All photo views are reset so a reload with fewer images hides the extra previews.
		llPhotos.setVisibility(View.GONE);
		rlMorePhotos.setVisibility(View.GONE);
		tvPhotoCount.setVisibility(View.GONE);

		// At most two previews are shown and the badge counts the rest; for example five images
		// show photos 0 and 1 plus "+3".
		if (moment.getImages() != null && moment.getImages().size() > 0) {

			llPhotos.setVisibility(View.VISIBLE);

			imgPhoto1.setImageURI(Uri.parse(ImageHelper.getLargeImageById(this, moment.getImages().get(0).get_id())));
			// The index lets the viewer open on the photo that was tapped.
			imgPhoto1.setOnClickListener(onPhotoClickListener(moment, 0));

			if (moment.getImages().size() > 1) {
				rlMorePhotos.setVisibility(View.VISIBLE);
				imgPhoto2.setImageURI(Uri.parse(ImageHelper.getLargeImageById(this, moment.getImages().get(1).get_id())));
				imgPhoto2.setOnClickListener(onPhotoClickListener(moment, 1));
			}

			if (moment.getImages().size() > 2) {
				tvPhotoCount.setVisibility(View.VISIBLE);
				tvPhotoCount.setText("+" + (moment.getImages().size() - 2));
			}

		}

	}


	private void openGroup(String group_id) {

		Intent intent = new Intent(this, ActDetailGroup.class);
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group_id);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	private void openMembership(String membership_id) {

		Intent intent = new Intent(this, ActDetailMembership.class);
		Bundle bundle = new Bundle();
		bundle.putString("membership_id", membership_id);
		intent.putExtras(bundle);
		startActivity(intent);

	}


	/**
	 * On click, every image id of the given moment is turned into a large-image URL, and the
	 * viewer gets the whole list plus the start index, so it can page through all photos, not only
	 * the two previews.
	 */
	private View.OnClickListener onPhotoClickListener(final Moment moment, final int item) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ActDetailMoment.this, ActPhotoViewer.class);
				Bundle bundle = new Bundle();

				ArrayList<String> list = new ArrayList<>();
				for (nl.alvinor.socie.model.nested.KeyId image : moment.getImages()) {
					list.add(ImageHelper.getLargeImageById(ActDetailMoment.this, image.get_id()));
				}

				bundle.putInt("skipTo", item);
				bundle.putStringArrayList("urls", list);

				intent.putExtras(bundle);

				startActivity(intent);

			}
		};

	}


	/**
	 * Only the positive button sends the delete request; cancel just closes the dialog. Success
	 * arrives in onMomentDeletedResult.
	 */
	private void showDialogDelete() {

		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ActDetailMoment.this, R.style.SocieDialog);
		builder.setTitle(R.string.moment_dialog_title);
		builder.setMessage(R.string.moment_dialog_text);
		builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				new VolleyFeedLoader(ActDetailMoment.this, ActDetailMoment.this).deleteMoment(module_id, moment_id);

			}
		});
		builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();

	}

	public void onMomentDeletedResult() {

		Toast.makeText(this, R.string.moment_toast_removed, Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		// The module id lets the caller tell which module's feed changed.
		data.putExtra("module_id", module_id);
		setResult(RESULT_OK, data);
		finish();

	}

	/**
	 * A 404 gets its own message; any failure, a failed refresh included, closes the screen.
	 */
	public void requestFailed(int errorCode) {

		if (errorCode == 404) {
			Toast.makeText(this, R.string.common_toast_not_found, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
		}
		finish();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.detail_moment, menu);

		// With no moment loaded yet, no items are revealed. The author, matched by a
		// case-insensitive id comparison, gets edit and delete; anyone else gets delete only with
		// the admin role in the moment's community.
		if (moment != null) {
			String userMembership_id = DataController.getInstance().getUserMembership().get_id();
			if (userMembership_id.equalsIgnoreCase(moment.getMembership_id())) {
				menu.findItem(R.id.action_edit).setVisible(true);
				menu.findItem(R.id.action_delete).setVisible(true);
			} else {
				if (SocieAuthHandler.getInstance().hasRole(moment.getCommunity_id(), userMembership_id, "admin")) {
					menu.findItem(R.id.action_delete).setVisible(true);
				}
			}
		}

		MenuHelper.init(this, menu);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.action_delete:
				showDialogDelete();
				return true;

			case R.id.action_edit:

				Intent intent = new Intent(this, ActMessageEditor.class);
				intent.putExtra("module_id", module_id);
				intent.putExtra("moment_id", moment_id);
				// Request code 1 is the value onActivityResult checks for the editor.
				startActivityForResult(intent, 1);
				return true;

			case R.id.action_report:

				// Reports use the generic ticket screen, which is told the id's key name and value
				// rather than a moment-specific extra.
				Intent intentReport = new Intent(this, ActTicket.class);
				Bundle bundleReport = new Bundle();
				bundleReport.putString("module_id", module_id);
				bundleReport.putString("idKey", "moment_id");
				bundleReport.putString("idValue", moment_id);
				intentReport.putExtras(bundleReport);
				startActivity(intentReport);
				return true;

			default:
				return super.onOptionsItemSelected(item);

		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After a successful edit the moment is reloaded, and RESULT_OK is set so the caller can
		// refresh too; super still runs so fragments receive their results.
		if (requestCode == 1) { // MessageEditor

			if (resultCode == RESULT_OK) {
				getMoment();
				Intent intent = new Intent();
				intent.putExtra("module_id", module_id);
				setResult(RESULT_OK, intent);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);

	}


}
