/*
 * Shows the sport types held by the shared DataController as a list and opens the teams screen for
 * the tapped entry. When the view is created, the module id from the arguments is resolved. If no
 * module resolves, the bare layout is returned and nothing more is set up. Otherwise the sport
 * types are read at once, with no network call, and shown through an adapter. Each entry is a
 * string array whose first two elements are forwarded to ActTeams.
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
import nl.alvinor.socie.model.Module;

public class FragmentSportTypes extends Fragment {
    private Module module;
    private ListView listView;
    private List<String[]> sportTypes;

    /**
     * Puts the id in the arguments bundle under "module_id" because the framework restores
     * arguments when it recreates the fragment through its no-argument constructor.
     */
    public static FragmentSportTypes newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        FragmentSportTypes fragment = new FragmentSportTypes();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With a null bundle, module keeps its previous value.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        readBundle(getArguments());
        // Returns the inflated but unpopulated layout, so listView and sportTypes stay null and
        // updateListView is never reached.
        if (module == null) {
            return v;
        }

        listView = (ListView) v.findViewById(R.id.listView);
        // The click position indexes sportTypes directly because the adapter is built from that
        // same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSportTypeClicked(sportTypes.get(position));
            }
        });

        // The list is assigned after the listener is installed but before the adapter is set, so a
        // tap can only come after the list is filled.
        sportTypes = DataController.getInstance().getSportsTypes();

        updateListView();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void updateListView() {
        // Runs only while the fragment is attached, and the cast assumes the host activity is
        // ActMain. Switching the progress bar off here ends any loading state the activity was
        // showing.
        if (isFragmentUIActive()) {
            ((ActMain) getActivity()).setProgressBarLoading(false);
            AdapterSportTypes adapterSportTypes = new AdapterSportTypes(getContext(), sportTypes);
            listView.setAdapter(adapterSportTypes);
        }
    }

    private void onSportTypeClicked(String[] sportType) {
        Intent i = new Intent(getActivity(), ActTeams.class);
        Bundle b = new Bundle();
        // Element 0 goes out as "activityCode" and element 1 as "sportType", so an entry with
        // fewer than two elements throws.
        b.putString("activityCode", sportType[0]);
        b.putString("sportType", sportType[1]);
        i.putExtras(b);
        startActivity(i);
    }

    /**
     * True only while the fragment is added, not detached and not being removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
