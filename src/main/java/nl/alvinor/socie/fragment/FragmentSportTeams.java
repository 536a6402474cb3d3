/*
 * Lists the visible teams and opens a team's details on tap. It uses the same cache-then-fetch
 * flow as the group list. Teams from DataController's getTeamsVisible are shown at once. When
 * there are none, the groups are requested with getGroups, and onGroupsResult reads the visible
 * teams back from DataController. Taps index the same teams list that was given to the adapter.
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

import nl.alvinor.socie.ActDetailTeam;
import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Module;

public class FragmentSportTeams extends Fragment {

    private Module module;

    private ListView listView;
    private List<Group> teams;

    public static FragmentSportTeams newInstance(String moduleId) {
        Bundle b = new Bundle();
        b.putString("module_id", moduleId);

        FragmentSportTeams f = new FragmentSportTeams();
        f.setArguments(b);
        return f;
    }

    private void readBundle(Bundle b) {
        if (b != null) {
            String m = b.getString("module_id");
            module = DataController.getInstance().getModule(m);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        readBundle(getArguments());
        if (module == null) {
            return v;
        }

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTeamClicked(teams.get(position));
            }
        });

        teams = DataController.getInstance().getTeamsVisible();
        // A null or empty result counts as not yet loaded, and the groups are fetched instead.
        if (teams == null || teams.size() <= 0) {
            ((ActMain) getActivity()).setProgressBarLoading(true);
            new VolleyFeedLoader(this, getContext()).getGroups();
        } else {
            updateListView();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The groups argument is not read; the visible teams are taken from DataController again.
     */
    public void onGroupsResult(List<Group> groups) {
        teams = DataController.getInstance().getTeamsVisible();
        updateListView();
    }

    private void updateListView() {
        // Draws only while attached, so a late result after the user left changes nothing.
        if (isFragmentUIActive()) {
            ((ActMain) getActivity()).setProgressBarLoading(false);
            listView.setAdapter(new AdapterGroups(getContext(), teams));
        }
    }

    /**
     * Passes the team's id under "group_id" to ActDetailTeam.
     */
    private void onTeamClicked(Group group) {
        Intent intent = new Intent(getActivity(), ActDetailTeam.class);
        Bundle bundle = new Bundle();
        bundle.putString("group_id", group.get_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
