/*
 * Lists the community's district groups and opens a group's detail screen when one is tapped.
 * Districts come from the DataController cache, filtered by type; if the cache has none, the
 * hosting ActMain shows its progress bar and the groups are requested, and onGroupsResult re-reads
 * the cache once they arrive. The module id argument is only used to check that the module exists
 * before anything loads.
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

public class FragmentDistricts extends Fragment {

    private nl.alvinor.socie.model.Module module;
    private List<Group> groups;
    private ListView listView;

    public static FragmentDistricts newInstance(String module_id) {
        Bundle b = new Bundle();
        b.putString("module_id", module_id);
        FragmentDistricts f = new FragmentDistricts();
        f.setArguments(b);
        return f;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String module_id = bundle.getString("module_id");
            // The module is looked up in the cache by id; a missing id or unknown module leaves it
            // null.
            this.module = DataController.getInstance().getModule(module_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        readBundle(getArguments());

        // With no module the list is left unwired and nothing is loaded.
        if (module == null) return rootView;

        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGroupClicked(groups.get(position));
            }
        });

        // An empty or null cache triggers a network load; otherwise the cached districts are shown
        // at once without a request.
        groups = DataController.getInstance().getGroupsByType("DISTRICT", false);
        if(groups == null || groups.size() <= 0 ) {
            ((ActMain) getActivity()).setProgressBarLoading(true);
            new VolleyFeedLoader(this, getContext()).getGroups();
        } else {
            updateListView();
        }


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //
    // API calls for Groups
    //

    public void onGroupsResult(List<Group> groups) {
        // The passed list is ignored; districts are filtered again from the cache, which holds
        // every group type.
        this.groups = DataController.getInstance().getGroupsByType("DISTRICT", false);
        updateListView();
    }

    //
    // Presentation
    //

    private void updateListView() {
        if(isFragmentUIActive()) {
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

    //
    // Helper functions
    //

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
