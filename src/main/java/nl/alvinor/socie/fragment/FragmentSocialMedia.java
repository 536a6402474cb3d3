/*
 * Shows a list that mixes feed entries and social items for one page of a module, and opens the
 * selected entry outside the app. Module and page come from the "module_id" and "page_id"
 * arguments. When DataController has both lists stored, they are shown at once. Otherwise both are
 * requested through VolleyFeedLoader, and each arrives through onFeedsResult or
 * onSocialItemsResult, each of which rebuilds the whole list.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterSocial;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentSocialMedia extends Fragment {

    private Module module;
    private Page page;

    private ListView listView;

    private List<Feed> socialFeeds;
    private List<Social> socialItems;

    private List<Object> items;

    public static FragmentSocialMedia newInstance(String moduleId, String pageId) {
        Bundle b = new Bundle();
        b.putString("module_id", moduleId);
        b.putString("page_id", pageId);

        FragmentSocialMedia f = new FragmentSocialMedia();
        f.setArguments(b);
        return f;
    }

    private void readBundle(Bundle b) {
        if (b != null) {
            String m = b.getString("module_id");
            module = DataController.getInstance().getModule(m);
            String p = b.getString("page_id");
            page = DataController.getInstance().getPage(p);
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
        // Items are dispatched by runtime type because the list holds both Feed and Social
        // objects.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (items.get(position) instanceof Social) {
                    onSocialClicked((Social) items.get(position));
                } else if (items.get(position) instanceof Feed) {
                    onFeedClicked((Feed) items.get(position));
                }
            }
        });

        // The stored page items are cast unchecked to Social.
        socialItems = (List<Social>) DataController.getInstance().getStoredPageItems(page.get_id());
        socialFeeds = DataController.getInstance().getStoredPageFeeds(page.get_id());


        // If either stored list is missing, both are requested again, so the list can be drawn
        // twice: first with only the result that arrived first, then with both.
        if (socialItems == null || socialFeeds == null) {
            if (getActivity() != null){
                ((ActMain) getActivity()).setProgressBarLoading(true);
            }
            new VolleyFeedLoader(this, getContext()).getPageItemsSocial(module.get_id(), page.get_id());
            new VolleyFeedLoader(this, getContext()).getPageFeeds(module.get_id(), page.get_id(), "FACEBOOK_POSTS");

        } else {
            // Show the stored items right away.
            updateListView();

        }


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onFeedsResult(List<Feed> feeds) {
        socialFeeds = feeds;
        updateListView();
    }

    public void onSocialItemsResult(List<Social> social) {
        socialItems = social;
        updateListView();
    }

    /**
     * Feeds are placed before social items, and a list that is still null is skipped, so partial
     * data still shows. Replacing items and setting a new adapter together keeps click positions
     * in step with what is drawn. The progress bar is cleared only while the fragment is attached.
     */
    private void updateListView() {
        if (isFragmentUIActive()) {
            ((ActMain) getActivity()).setProgressBarLoading(false);

            items = new ArrayList<>();
            if (socialFeeds != null) {
                items.addAll(socialFeeds);
            }
            if (socialItems != null) {
                items.addAll(socialItems);
            }
            listView.setAdapter(new AdapterSocial(getContext(), module.get_id(), items));
        }
    }

    private void onFeedClicked(Feed feed) {
        // Opens the feed's URL with whatever app handles ACTION_VIEW for it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getUrl()));
        startActivity(i);
        UtilAnalytics.logEvent(getActivity(), "Social Feed Opened");
    }

    /**
     * getPackageInfo throws when the package is not installed. The catch then falls back to the
     * profile page in a browser instead of the single post.
     */
    private void onSocialClicked(Social item){
        // Lookup whether the Twitter app is installed:
        // open it if it exists, otherwise open the browser.
        Intent i;
        try {
            getActivity().getPackageManager().getPackageInfo("com.twitter.android", 0);
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://status?user_id=" + item.getUserId() + "&status_id=" + item.getPostId()));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + item.getProfileName()));
        }
        startActivity(i);

        UtilAnalytics.logEvent(getActivity(), "Social Item Opened");

    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
