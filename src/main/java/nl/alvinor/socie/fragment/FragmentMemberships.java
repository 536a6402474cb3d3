/*
 * Shows the membership list of one module, with a large letter overlay that follows the first
 * visible member's name while scrolling. onCreateView resolves the module from the arguments and
 * wires the list listeners. It then either shows the memberships already cached in DataController,
 * or turns on the host activity's progress bar and asks VolleyFeedLoader to fetch them.
 * onMembershipsResult re-reads the cache and rebuilds the adapter. Tapping a row opens
 * ActDetailMembership for that membership's id.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.ActDetailMembership;
import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterMemberships;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;

public class FragmentMemberships extends Fragment {
    private nl.alvinor.socie.model.Module module;
    private List<Membership> memberships;
    private ListView listView;
    private AdapterMemberships adapterMemberships;
    /**
     * Letter overlay above the list, made visible only when a module is found, and updated on
     * every scroll callback.
     */
    private TextView tvFirstChar;

    public static FragmentMemberships newInstance(String id) {
        FragmentMemberships f = new FragmentMemberships();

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
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        readBundle(this.getArguments());

        // Without a module the bare layout is returned and no listeners are attached, so listView,
        // tvFirstChar and memberships stay null.
        if (module == null) return view;

        tvFirstChar = view.findViewById(R.id.tvFirstChar);
        tvFirstChar.setVisibility(View.VISIBLE);

        listView = view.findViewById(R.id.listView);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Membership membership = (Membership)parent.getItemAtPosition(position);
                onMembershipClicked(membership);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // memberships can still be null or empty while the network load is pending, and
                // the adapter only exists after updateListView, so scroll events before that are
                // ignored.
                if(memberships != null && memberships.size() > 0 && adapterMemberships != null) {
                    if(adapterMemberships.getItem(firstVisibleItem) != null) {
                        String fullName = MembershipHelper.getFullName(getContext(), adapterMemberships.getItem(firstVisibleItem));

                        if(!TextUtils.isEmpty(fullName)) {
                            // Only the first character is kept, so a full name "anna de vries"
                            // makes the overlay show "A" after upper-casing in the device locale.
                            String char0 = fullName.substring(0, 1);

                            tvFirstChar.setText(char0.toUpperCase(Locale.getDefault()));
                        }
                    }
                }
            }
        });

        // A non-null cached list is shown at once, even if it is empty; only a null cache triggers
        // a network load.
        memberships = DataController.getInstance().getMemberships();
        if (memberships != null) {
            updateListView();
        } else {
            // The progress bar is switched through ActMain only, so under any other host activity
            // no loading indicator is shown.
            if(getActivity() instanceof ActMain) {
                ((ActMain)getActivity()).setProgressBarLoading(true);
            }
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getMemberships();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes no list argument and reads DataController again, so the cache must already hold the
     * new list when this is called.
     */
    public void onMembershipsResult() {
        memberships = DataController.getInstance().getMemberships();
        updateListView();
    }

    private void updateListView() {
        // A late network result can arrive after the fragment left its activity; the guard also
        // means the progress bar is not switched off in that case.
        if (!isFragmentUIActive()) {
            return;
        }

        if(getActivity() instanceof ActMain) {
            ((ActMain)getActivity()).setProgressBarLoading(false);
        }

        // A new adapter is built on every call instead of notifying the old one, so the list
        // scroll position resets whenever results arrive.
        adapterMemberships = new AdapterMemberships(getContext(), true, memberships);
        listView.setAdapter(adapterMemberships);
    }

    private void onMembershipClicked(Membership membership) {
        Intent intent = new Intent(getActivity(), ActDetailMembership.class);

        Bundle bundle = new Bundle();
        // Only the id is passed; the detail screen has to look the membership up itself.
        bundle.putString("membership_id", membership.get_id());

        intent.putExtras(bundle);

        startActivity(intent);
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
