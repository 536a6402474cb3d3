/*
 * Shows the moments of one module as a paged, pull-to-refresh list that loads ten items at a time.
 * onResume starts from the DataController cache when it has a list and otherwise requests the
 * first page. Each request goes through getMoments, which uses the current list size as the
 * offset. onMomentsResult appends each non-empty page, and the scroll listener asks for the next
 * page near the end of the list while readyForRequest allows it. An empty list shows a placeholder
 * with a button to write a message. A RESULT_OK from the editor or a detail screen clears
 * everything and reloads from offset zero.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActDetailMoment;
import nl.alvinor.socie.ActMessageEditor;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterMoments;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Moment;

public class FragmentMoments extends Fragment {
    /**
     * Shared request code for both the message editor and the detail screen, so onActivityResult
     * cannot tell them apart and reloads after either one.
     */
    public static final int REQUEST_CODE = 1;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private AdapterMoments adapterMoments;

    private nl.alvinor.socie.model.Module module;
    private ArrayList<Moment> moments;
    private LoadingViewHelper loadingViewHelper;

    /**
     * Allows only one page request at a time. It is cleared when a request starts and set again
     * after a non-empty page arrives or the cached moments are taken, so an empty page stops further
     * paging.
     */
    private boolean readyForRequest;

    public static FragmentMoments newInstance(String id) {
        FragmentMoments f = new FragmentMoments();

        // Supply the module id as an argument.
        Bundle args = new Bundle();
        args.putString("module_id", id);

        f.setArguments(args);

        return f;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String module_id = bundle.getString("module_id");
            module = DataController.getInstance().getModule(module_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

        readBundle(getArguments());
        // Without a module no views or helpers are set up, and onResume returns early for the same
        // reason.
        if (module == null) return view;

        //Loading view
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);
        loadingViewHelper.loading();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadMoments();
            }
        });

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The adapter is built on this same moments list, so a row position is also an
                // index into it.
                Moment Moment = moments.get(position);
                onMomentClicked(Moment);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the second-to-last item: with
                // firstVisibleItem 5, 4 visible rows and 10 items in total, 9 > 8 and the next
                // page is requested.
                if(readyForRequest && (firstVisibleItem + visibleItemCount) > (totalItemCount-2)) {
                    getMoments();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (module == null) return;

        // Only the first resume fills the list; later resumes keep the list in memory and just
        // refresh the rows, for example after returning from a detail screen.
        if(moments == null) {
            if(DataController.getInstance().getMoments(module.get_id()) != null) {
                // The cached list is copied, so pages appended later go into this fragment's list
                // and not into the cache.
                moments = new ArrayList<>(DataController.getInstance().getMoments(module.get_id()));
                readyForRequest = true;
                updateListView(); //Updates the entire listview first.
            } else {
                getMoments();
            }
        }
        if(moments != null) {
            updateListView(); //Updates the rows individually.
        }
    }

    private void reloadMoments() {
        // The same list object is emptied instead of replaced, so the adapter, which holds a
        // reference to it, stays in step. Removing the cache entry keeps onResume from bringing
        // back the old moments.
        moments.clear();
        DataController.getInstance().removeMoments(module.get_id());
        updateListView();

        // The list was just emptied, so getMoments computes offset 0 and fetches the first page
        // again.
        getMoments();
    }

    private void getMoments() {
        swipeRefreshLayout.setRefreshing(true);
        readyForRequest = false;
        int offset = 0;
        // The offset equals the number of moments already held, so after two pages of 10 the next
        // request starts at 20.
        if(moments != null) {
            offset = moments.size();
        }
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        // Pages are always requested 10 at a time.
        volleyFeedLoader.getMoments(module.get_id(), 10, offset);
    }

    /**
     * Callback from VolleyFeedLoader. An empty page adds nothing (a first empty page sets an empty
     * list) and keeps readyForRequest false.
     */
    public void onMomentsResult(List<Moment> moments) {
        swipeRefreshLayout.setRefreshing(false);

        // The parameter shadows the field, so this.moments is the fragment's list and moments is
        // the page that just arrived.
        if(moments.size() > 0) {
            if(this.moments == null) {
                this.moments = new ArrayList<>(moments);
            } else {
                this.moments.addAll(moments);
            }

            updateListView();

            readyForRequest = true;
        } else if(this.moments == null) {
            this.moments = new ArrayList<>();
            updateListView();
        }
    }

    public void onMembershipsResult() {
        updateListView();
    }

    private void updateListView() {
        if (!isFragmentUIActive()) {
            return;
        }

        if(moments.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.moments_empty_text);
            loadingViewHelper.setButtonWithListener(R.string.moments_empty_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActMessageEditor.class);
                    intent.putExtra("module_id", module.get_id());
                    startActivityForResult(intent, REQUEST_CODE);
                }
            });
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();
            // The adapter is created once and keeps the same list, so later pages only need
            // notifyDataSetChanged instead of a new adapter.
            if (adapterMoments == null) {
                adapterMoments = new AdapterMoments(getContext(), moments);
            }
            // After the view is recreated the new ListView has no adapter, so the existing adapter
            // is attached again rather than only notified.
            if (listView.getAdapter() != adapterMoments) {
                listView.setAdapter(adapterMoments);
            } else {
                adapterMoments.notifyDataSetChanged();
            }
        }
    }

    private void onMomentClicked(Moment moment) {
        Intent intent = new Intent(getActivity(), ActDetailMoment.class);

        Bundle bundle = new Bundle();
        bundle.putString("module_id", module.get_id());
        bundle.putString("moment_id", moment.get_id());

        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == REQUEST_CODE) {
            // Any cancelled or other result leaves the list unchanged.
            if (resultCode == Activity.RESULT_OK) {
                reloadMoments();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Helper to determine if the Fragment can safely update the UI. If the
     * Fragment has been removed from the Activity, or is in the process of being detached it is not
     * possible to safely update the UI.
     *
     * @return True if the Fragment is active and safe to update the UI.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
