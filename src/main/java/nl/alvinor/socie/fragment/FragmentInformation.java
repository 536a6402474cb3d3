/*
 * Builds the community information screen for a module. It shows a header image from stored files,
 * HTML about text, tappable phone, email and website rows, address cards with map previews,
 * visible group cards and an advertisement. Each section is hidden or skipped when its data is
 * empty. Group cards need the group cache in DataController. If that cache is null, a
 * VolleyFeedLoader fetch starts and onGroupsResult later adds the cards to the view that is
 * already inflated. Taps hand off to other apps through dial, send and view intents, or open
 * ActDetailGroup.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.ActDetailGroup;
import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AddressHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.KeyId;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FragmentInformation extends Fragment {

	private nl.alvinor.socie.model.Module module;
	private Community community;

	public FragmentInformation() {
		// Required empty public constructor
	}

	public static FragmentInformation newInstance(String moduleId) {
		Bundle bundle = new Bundle();
		bundle.putString("module_id", moduleId);

		FragmentInformation fragmentInformation = new FragmentInformation();
		fragmentInformation.setArguments(bundle);
		return fragmentInformation;
	}

	/**
	 * community is read together with module. Once a module is found, the rest of onCreateView
	 * uses community without a null check.
	 */
	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			String moduleId = bundle.getString("module_id");
			module = DataController.getInstance().getModule(moduleId);
			community = DataController.getInstance().getCommunity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information, container, false);

		readBundle(getArguments());

		if (module == null) {
			return view;
		}

		// header image
		SimpleDraweeView imgHeader = (SimpleDraweeView) view.findViewById(R.id.imgHeader);
		// The bitmap is loaded from files stored under the community id. A null result hides the
		// header view entirely.
		Bitmap headerBmp = new FileHelper(getContext(), community.get_id()).getBitmap("overview_picture_LAND1024");

		if (headerBmp != null) {
			imgHeader.setImageBitmap(headerBmp);
		}
		else {
			imgHeader.setVisibility(View.GONE);
		}

		// about
		HtmlTextView tvAbout = (HtmlTextView) view.findViewById(R.id.tvAbout);
		if (tvAbout != null) {
			if (community.getInfo() != null && !TextUtils.isEmpty(community.getInfo().getAbout())) {
				// Every line break form becomes a br tag, so plain-text newlines survive HTML
				// rendering. For example, "a\r\nb" becomes "a<br />b". The two-character forms
				// come first in the alternation, so a CRLF pair yields one tag rather than two.
				tvAbout.setHtml(community.getInfo().getAbout().replaceAll("(\r\n|\n\r|\r|\n)", "<br />"), new HtmlHttpImageGetter(tvAbout));
			}
			else {
				tvAbout.setVisibility(View.GONE);
			}
		}

		// phone
		TextView tvPhone = (TextView) view.findViewById(R.id.tvPhone);
		LinearLayout btnPhone = (LinearLayout) view.findViewById(R.id.llPhone);

		if (tvPhone != null && btnPhone != null) {
			if (community.getInfo() != null && !TextUtils.isEmpty(community.getInfo().getPhone())) {
				tvPhone.setText(community.getInfo().getPhone());
				btnPhone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The phone number is reread from community when the row is tapped, rather
						// than taken from the text shown.
						actionCall(community.getInfo().getPhone());
					}
				});
			}
			else {
				btnPhone.setVisibility(View.GONE);
			}
		}

		// email
		TextView tvEmail = (TextView) view.findViewById(R.id.tvEmail);
		LinearLayout btnEmail = (LinearLayout) view.findViewById(R.id.llEmail);

		if (tvEmail != null && btnEmail != null) {
			if (community.getInfo() != null && !TextUtils.isEmpty(community.getInfo().getEmail())) {
				tvEmail.setText(community.getInfo().getEmail());
				btnEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						actionEmail(community.getInfo().getEmail());
					}
				});
			}
			else {
				btnEmail.setVisibility(View.GONE);
			}
		}

		// website
		TextView tvWebsite = (TextView) view.findViewById(R.id.tvWebsite);
		LinearLayout btnWebsite = (LinearLayout) view.findViewById(R.id.llWebsite);

		if (tvWebsite != null && btnWebsite != null) {
			if (community.getInfo() != null && !TextUtils.isEmpty(community.getInfo().getWebsite())) {
				tvWebsite.setText(community.getInfo().getWebsite());
				btnWebsite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openWebsite(community.getInfo().getWebsite());
					}
				});
			}
			else {
				btnWebsite.setVisibility(View.GONE);
			}
		}

		// addresses
		initAddresses(view);

		// groups
		if (DataController.getInstance().getGroups() != null) {
			initGroups(view);
		}
		else {
			((ActMain)getActivity()).setProgressBarLoading(true);
			new VolleyFeedLoader(this, getContext()).getGroups();
		}

		// advertisements
		AdvertisementHelper.initAdvertisement(getContext(), view, module.get_id());

		return view;
	}

	private void initAddresses(View root) {
		if (root == null)
			return;

		LinearLayout llAddresses = (LinearLayout) root.findViewById(R.id.llAddresses);
		if (llAddresses != null && community.getAddresses() != null && community.getAddresses().size() > 0) {
			for (final Address address : community.getAddresses()) {
				// Inflated without a parent, so the widget root's layout params are not applied;
				// addView later gives it default params.
				LinearLayout llWidget = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_address, null);

				TextView tvName = (TextView) llWidget.findViewById(R.id.tvName);
				TextView tvAddress = (TextView) llWidget.findViewById(R.id.tvAddress);

				// When either text view is missing from the widget, the card is not added at all.
				if (tvName != null && tvAddress != null) {
					if (!TextUtils.isEmpty(address.getType())) {
						tvName.setText(address.getType());
					}
					else {
						tvName.setVisibility(View.GONE);
					}

					// An address with no multi-line text is skipped, before the map lookup and
					// before the card is added.
					if (!TextUtils.isEmpty(AddressHelper.getAddressMultiLine(address))) {
						tvAddress.setText(AddressHelper.getAddressMultiLine(address));
					}
					else {
						continue;
					}

					SimpleDraweeView imgMap = (SimpleDraweeView) llWidget.findViewById(R.id.imgMap);
					String mapsUrl = AddressHelper.getMapsUrl(address, imgMap);

					// Without a map URL the card is still added, but it shows no map and does not
					// respond to taps.
					if (imgMap != null && !TextUtils.isEmpty(mapsUrl)) {
						imgMap.setImageURI(mapsUrl);

						llWidget.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								actionShowAddress(AddressHelper.getAddressMultiLine(address));
							}
						});
					}

					llAddresses.addView(llWidget);
				}
			}
		}
	}

	private void initGroups(View root) {
		if (root == null)
			return;

		LinearLayout llGroups = (LinearLayout) root.findViewById(R.id.llGroups);
		if (llGroups != null && community.getGroups() != null && community.getGroups().size() > 0) {
			for (final KeyId keyId : community.getGroups()) {
				Group group = DataController.getInstance().getGroup(keyId.get_id());
				// A card is made only for a group that is in the DataController cache and whose
				// preferences mark it visible. Ids in the community's list that are not cached are
				// skipped.
				if (group != null && group.getPreferences() != null && group.getPreferences().isGroupVisible()) {
					// Each card shows the group name, a member count taken from the size of
					// getGroupMemberships, and initials under the avatar. The avatar image is
					// hidden when no avatar URL exists.
					LinearLayout llWidget = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widget_group, null);
					((TextView)llWidget.findViewById(R.id.tvName)).setText(GroupHelper.getName(getContext(), group));
					((TextView)llWidget.findViewById(R.id.tvSub)).setText(getString(R.string.groups_label_members, String.valueOf(group.getGroupMemberships().size())));

					SimpleDraweeView imgAvatar = (SimpleDraweeView)llWidget.findViewById(R.id.imgAvatar);
					((TextView)llWidget.findViewById(R.id.tvAvatar)).setText(GroupHelper.getAvatarInitials(group));

					String imageUrl = GroupHelper.getAvatarUrl(getContext(), group, false);
					if (imageUrl != null) {
						imgAvatar.setVisibility(View.VISIBLE);
						imgAvatar.setImageURI(imageUrl);
					}
					else {
						imgAvatar.setVisibility(View.GONE);
					}

					llWidget.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(), ActDetailGroup.class);
							Bundle bundle = new Bundle();
							// Passes the community's KeyId id, the same id that was used to look
							// the group up.
							bundle.putString("group_id", keyId.get_id());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

					llGroups.addView(llWidget);
				}
			}
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call. A
	 * failure to start it, such as having no dialer app, is logged instead of crashing.
	 */
	private void actionCall(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phone));

		try {
			startActivity(intent);
		}
		catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}

	private void actionEmail(String recipient) {
		// ACTION_SEND with type text/plain and the recipient in EXTRA_EMAIL. The user picks the
		// app that handles it, and a failure to start is logged.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { recipient });

		try {
			startActivity(emailIntent);
		}
		catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}

	public void openWebsite(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}

		startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
	}

	public void actionShowAddress(String address) {
		// The address is URL-encoded into the q parameter of a Google Maps web URL, so spaces and
		// line breaks are escaped before the view intent is built.
		String string = "http://maps.google.com/maps?q=" + Uri.encode(address);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(string));
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called when the group fetch finishes. The result is unused because initGroups reads from
	 * DataController. Nothing happens if the fragment is no longer attached, and a null getView
	 * makes initGroups return early.
	 */
	public void onGroupsResult(List<Group> result) {
		if (isFragmentUIActive()) {
			((ActMain) getActivity()).setProgressBarLoading(false);
			initGroups(getView());
		}
	}

	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
