/*
 * Shows a list of group memberships that is handed in from outside, and opens a detail screen when
 * one is tapped. setMembershipsForCategory must run before onCreateView, or the loading view shows
 * the empty state. The list itself is rebound with a fresh adapter on every onResume, so
 * memberships set later only appear on the next resume. Tapping a row passes the membership id to
 * ActDetailMembership.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import nl.alvinor.socie.ActDetailMembership;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterMemberships;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Membership;

public class FragmentGroupMemberships extends Fragment {

	private LoadingViewHelper loadingViewHelper;

	private AdapterMemberships adapterMemberships;
	private ListView listView;

	private List<Membership> memberships;

	public FragmentGroupMemberships() {
		// Required empty public constructor
	}

	public static FragmentGroupMemberships newInstance() {
		return new FragmentGroupMemberships();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, null);
        // The loading state is shown first and then replaced. It is hidden when memberships
        // already has entries. Otherwise it switches to an empty-result view with blank text and
        // the users icon.
        loadingViewHelper.loading();

        if(memberships != null && memberships.size() > 0){
            loadingViewHelper.hide();
        }
        else{
            loadingViewHelper.noResults();
            loadingViewHelper.setText("");
            loadingViewHelper.setIcon(R.string.fa_users);
        }

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The item is taken from the adapter, not from the memberships field, so it always
				// matches the list the current adapter holds.
				Membership membership = (Membership)adapterView.getItemAtPosition(position);
				onMembershipClicked(membership);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateListView();
	}

	public void setMembershipsForCategory(String groupCategoryId, String categoryName){
		memberships = GroupHelper.getMembershipsOfGroupCategory(groupCategoryId, categoryName);
	}

	private void updateListView() {
		// listView is assigned in onCreateView, which runs before onResume. The check stops a
		// rebind once the fragment is detached or being removed.
		if (isFragmentUIActive()) {
			adapterMemberships = new AdapterMemberships(getContext(), false, memberships);
			listView.setAdapter(adapterMemberships);
		}
	}

	private void onMembershipClicked(Membership membership){
		Intent intent = new Intent(getActivity(), ActDetailMembership.class);
		Bundle bundle = new Bundle();
		bundle.putString("membership_id", membership.get_id());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * True only while the fragment is attached and not being detached or removed. Callers check it
	 * before they touch the activity or the views.
	 */
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

}
