/*
 * Shows the user's tennis court reservations in a pull-to-refresh list and opens a reservation's
 * detail screen when it is tapped. Reservations are fetched on every onResume and on every swipe.
 * VolleyFeedLoader reports back through onUserTennisReservationsResult and onMembershipsResult.
 * updateListView draws only once both the reservations and DataController's memberships are
 * non-null, so whichever callback comes last renders the list. LoadingViewHelper switches between
 * the loading, hidden and no-results states, and the list's visibility is toggled along with it.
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

import java.util.List;

import nl.alvinor.socie.ActTennisCourtReservation;
import nl.alvinor.socie.ActTennisCourts;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisCourtReservations;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;

public class FragmentTennisCourtReservations extends Fragment {
    private Module module;
    private ListView listView;
    private List<TennisCourtReservation> tennisCourtReservation;
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static FragmentTennisCourtReservations newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        FragmentTennisCourtReservations fragment = new FragmentTennisCourtReservations();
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
        View v = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

        readBundle(getArguments());
        // Returns early without setting up the helper, the refresh layout or the list. onResume
        // also checks module, so loadReservations, which needs all three, is not called.
        if (module == null) {
            return v;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), v, module);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh follows the same load path as onResume.
                loadReservations();
            }
        });

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(tennisCourtReservation.get(position));
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the list is fetched again when a screen opened from here is
        // closed.
        if (isFragmentUIActive() && module != null) {
            loadReservations();
        }
    }

    private void loadReservations() {
        // Stops the swipe spinner at once, because loadingViewHelper shows progress instead. The
        // list stays hidden until updateListView decides what to show.
        swipeRefreshLayout.setRefreshing(false);

        loadingViewHelper.loading();
        listView.setVisibility(View.GONE);
        new VolleyFeedLoader(this, getContext()).getUserTennisReservations();
    }

    /**
     * Keeps the result, but drawing can still wait for the memberships.
     */
    public void onUserTennisReservationsResult(List<TennisCourtReservation> result) {
        tennisCourtReservation = result;
        updateListView();
    }

    /**
     * If the reservations have already arrived, this second callback draws the list.
     */
    public void onMembershipsResult() {
        updateListView();
    }

    private void updateListView() {
        // Both the reservations and the memberships must be non-null. If the reservations arrive
        // while the memberships are still null, the loading state remains until
        // onMembershipsResult runs.
        if (isFragmentUIActive() && tennisCourtReservation != null && DataController.getInstance().getMemberships() != null) {
            if (tennisCourtReservation != null && tennisCourtReservation.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                loadingViewHelper.hide();

                AdapterTennisCourtReservations adapter = new AdapterTennisCourtReservations(getContext(), tennisCourtReservation);
                listView.setAdapter(adapter);
            } else {
                // For an empty result the list stays GONE from loadReservations. The helper shows
                // no results plus a button that opens ActTennisCourts, labelled with the
                // add-reservation string.
                loadingViewHelper.noResults();
                loadingViewHelper.setButton(getActivity(), ActTennisCourts.class, getString(R.string.tennis_court_reservations_btn_add));
            }
        }
    }

    private void onItemClicked(TennisCourtReservation reservation) {
        Intent i = new Intent(getActivity(), ActTennisCourtReservation.class);
        // Only the reservation id is passed, under the key "reservationid".
        i.putExtra("reservationid", reservation.getReservationid());
        startActivity(i);
    }

    /**
     * True only while the fragment is added, not detached and not being removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
