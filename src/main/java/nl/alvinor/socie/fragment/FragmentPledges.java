/*
 * Lists the pledge funds of a module together with each fund's current pledge. The fund settings
 * list is fetched first. Its result starts one getPledgeCurrent request per fund, and each answer
 * is appended to pledges, a list the adapter shares, followed by a data refresh. Pull-to-refresh
 * repeats the whole load, and tapping a row opens the detail screen for that fund.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterPledges;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;

public class FragmentPledges extends Fragment {

    private nl.alvinor.socie.model.Module module;

    private LoadingViewHelper loadingViewHelper;
    private AdapterPledges adapterPledges;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    /**
     * Row source for the list; the clicked position indexes this list.
     */
    private List<PledgeSettings> pledgeSettings;
    /**
     * Current pledges in the order responses arrive, not fund order. A new list is created on each
     * settings result, and the new adapter shares it.
     */
    private List<Pledge> pledges;

    public static FragmentPledges newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        FragmentPledges fragment = new FragmentPledges();
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

        readBundle(getArguments());

        if (module == null) {
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);
        loadingViewHelper.loading();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPledges();
            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPledgeClicked(pledgeSettings.get(position));
            }
        });

        // If the settings survived view recreation, the list is rebuilt without fetching.
        if (pledgeSettings == null || pledgeSettings.size() == 0) {
            getPledges();
        } else {
            updateListView();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getPledges() {
        // The refresh spinner is stopped in onPledgeSettingsResult.
        swipeRefreshLayout.setRefreshing(true);

        new VolleyFeedLoader(this, getContext()).getPledgeSettings();
    }

    public void onPledgeSettingsResult(List<PledgeSettings> pledgeSettings) {
        swipeRefreshLayout.setRefreshing(false);
        this.pledgeSettings = pledgeSettings;
        // Reset before the per-fund requests, so answers from this load fill a fresh list.
        pledges = new ArrayList<>();

        if (pledgeSettings != null){
            for (PledgeSettings pledges : pledgeSettings) {
                new VolleyFeedLoader(this, getContext()).getPledgeCurrent(pledges.getId());
            }
        }

        // The adapter is built right after the requests are sent, before the answers arrive;
        // onPledgeResult refreshes it as each answer comes in.
        updateListView();
    }

    public void onPledgeResult(Pledge pledge) {
        if (isFragmentUIActive()) {
            pledges.add(pledge);

            adapterPledges.notifyDataSetChanged();
        }
    }

    public void updateListView(){
        if (isFragmentUIActive()) {
            // A null or empty settings list shows the no-results message instead of the list.
            if (pledgeSettings == null || pledgeSettings.size() == 0) {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.pledges_no_result);
                loadingViewHelper.show();
            } else {
                loadingViewHelper.hide();

                // A new adapter is created on each call, sharing both current lists.
                adapterPledges = new AdapterPledges(getContext(), pledgeSettings, pledges);
                listView.setAdapter(adapterPledges);
            }
        }
    }

    private void onPledgeClicked(PledgeSettings pledgeSettings){
        Intent intent = new Intent(getActivity(), ActDetailPledge.class);
        Bundle bundle = new Bundle();
        // The detail screen receives the module id and the clicked fund's settings id.
        bundle.putString("module_id", module.get_id());
        bundle.putString("id", pledgeSettings.getId());

        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void requestFailed() {
        if (isFragmentUIActive()) {
            loadingViewHelper.noResults();
            Toast.makeText(getActivity(), R.string.common_toast_failed, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
