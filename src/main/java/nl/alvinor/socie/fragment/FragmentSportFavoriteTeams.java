/*
 * Lists the user's favorite teams and opens a team's details on tap. Nothing is fetched from the
 * network. The list is read from DataController's favorites on each onResume, so it reflects
 * changes made while the screen was away. When there are no favorites, the loading view switches
 * to a no-results state with a star icon and a message instead of the list.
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
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterGroups;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.Module;

public class FragmentSportFavoriteTeams extends Fragment {

    private Module module;

    private ListView listView;
    private List<Group> teams;
    private LoadingViewHelper loadingViewHelper;

    public static FragmentSportFavoriteTeams newInstance(String moduleId) {
        Bundle b = new Bundle();
        b.putString("module_id", moduleId);

        FragmentSportFavoriteTeams f = new FragmentSportFavoriteTeams();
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

        // Created here with the module so it can draw its states. onResume also creates it when
        // onCreateView returned early.
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), v, module);

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTeamClicked(teams.get(position));
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (loadingViewHelper == null) {
            loadingViewHelper = new LoadingViewHelper();
            loadingViewHelper.init(getContext(), getView(), module);
        }

        // Runs on every resume rather than once, so returning from a team's details re-reads the
        // favorites.
        updateListView();
    }

    private void updateListView() {
        if (isFragmentUIActive()) {
            teams = DataController.getInstance().getFavoriteTeams();
            // The size is read directly, so getFavoriteTeams must return a list, possibly empty,
            // not null.
            if (teams.size() == 0) {
                loadingViewHelper.noResults();
                loadingViewHelper.setIcon(R.string.fa_star);
                loadingViewHelper.setText(R.string.teams_no_favorites);
                loadingViewHelper.show();
            } else {
                loadingViewHelper.hide();
                // Makes the list visible, then gives it an adapter over the same teams list that
                // the click listener indexes.
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new AdapterGroups(getContext(), teams));
                }
            }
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
