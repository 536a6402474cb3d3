/*
 * Lists team groups and opens ActTeams for the chosen one. Groups cached in DataController are
 * shown at once. When none are cached, the progress bar is turned on and VolleyFeedLoader's
 * getGroups is started, and onGroupsResult reads the groups back from DataController before
 * drawing. The hosting activity is cast to ActMain for its progress bar.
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

import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.ActTeams;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterSportTypes;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Module;

public class FragmentSportGroups extends Fragment {

    private Module module;

    private ListView listView;
    /**
     * Each entry is a pair: index 0 is an activity code and index 1 the team group, both passed to
     * ActTeams.
     */
    private List<String[]> teamGroups;

    public static FragmentSportGroups newInstance(String moduleId) {
        Bundle b = new Bundle();
        b.putString("module_id", moduleId);

        FragmentSportGroups f = new FragmentSportGroups();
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
                onTeamGroupClicked(teamGroups.get(position));
            }
        });

        teamGroups = DataController.getInstance().getTeamGroups();
        // A null or empty cache counts as not yet loaded and triggers a fetch.
        if (teamGroups == null || teamGroups.size() <= 0) {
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
     * The groups argument is not read; the list shown is whatever DataController's getTeamGroups
     * returns at this point.
     */
    public void onGroupsResult(List<Group> groups) {
        teamGroups = DataController.getInstance().getTeamGroups();
        updateListView();
    }

    private void updateListView() {
        // Skips drawing when the fragment is gone, leaving the progress bar as it is.
        if (isFragmentUIActive()) {
            ((ActMain) getActivity()).setProgressBarLoading(false);
            listView.setAdapter(new AdapterSportTypes(getContext(), teamGroups));
        }
    }

    /**
     * Passes both parts of the pair under "activityCode" and "teamGroup".
     */
    private void onTeamGroupClicked(String[] teamGroup) {
        Intent intent = new Intent(getActivity(), ActTeams.class);
        Bundle bundle = new Bundle();
        bundle.putString("activityCode", teamGroup[0]);
        bundle.putString("teamGroup", teamGroup[1]);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
