/*
 * Lists the visible groups for a module whose id comes from the fragment arguments, and opens a
 * group's detail screen when a row is tapped. onCreateView resolves the module first. If none is
 * found, it returns the bare layout with no list wiring. Groups come from the DataController
 * cache. When that cache is null or empty, the progress bar of the ActMain host is turned on and a
 * VolleyFeedLoader fetch starts. onGroupsResult then rereads the cache and binds the adapter. The
 * host activity must be ActMain, because it is cast to toggle the progress bar.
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

import nl.alvinor.socie.ActDetailGroup;
import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Group;

public class FragmentGroups extends Fragment {

	private nl.alvinor.socie.model.Module module;

	private ListView listView;
	private List<Group> groups;

	public FragmentGroups() {
		// Required empty public constructor
	}

	public static FragmentGroups newInstance(String moduleId) {
		Bundle bundle = new Bundle();
		bundle.putString("module_id", moduleId);

		FragmentGroups fragmentGroups = new FragmentGroups();
		fragmentGroups.setArguments(bundle);
		return fragmentGroups;
	}

	/**
	 * Null arguments leave module null, which makes onCreateView return early.
	 */
	private void readBundle(Bundle bundle) {
		if (bundle != null) {
			String moduleId = bundle.getString("module_id");
			module = DataController.getInstance().getModule(moduleId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		readBundle(getArguments());

		if (module == null) {
			return view;
		}

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// Indexes the groups field by row position, so the field must hold the same list
				// the adapter was built from.
				Group group = groups.get(position);
				onGroupClicked(group);
			}
		});

		groups = DataController.getInstance().getSocieGroupsVisible();

		if (groups != null && groups.size() > 0) {
			updateListView();
		}
		else {
			((ActMain)getActivity()).setProgressBarLoading(true);
			new VolleyFeedLoader(this, getContext()).getGroups();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The result argument is not used. The visible groups are reread from
	 * DataController.getSocieGroupsVisible before binding.
	 */
	public void onGroupsResult(List<Group> result) {
		groups = DataController.getInstance().getSocieGroupsVisible();
		updateListView();
	}

	private void updateListView() {
		// Skipped when the fragment is no longer attached, for example when a fetch result arrives
		// after the fragment was removed.
		if (isFragmentUIActive()) {
			((ActMain) getActivity()).setProgressBarLoading(false);
			AdapterGroups adapterGroups = new AdapterGroups(getContext(), groups);
			listView.setAdapter(adapterGroups);
		}
	}

	private void onGroupClicked(Group group) {
		Intent intent = new Intent(getActivity(), ActDetailGroup.class);
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group.get_id());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}
}
