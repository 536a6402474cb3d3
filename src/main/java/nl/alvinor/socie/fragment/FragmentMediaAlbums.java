/*
 * Shows a page's media albums together with its FACEBOOK_MEDIA feeds in one list, with feeds
 * placed before albums. onResume calls getAlbums, which uses both lists cached in DataController
 * or, if either is missing, calls loadAlbums to request both. The two results arrive through
 * onMediaAlbumsResult and onFeedsResult in any order, and updateListView draws only once both
 * lists are set. Clicks open the album detail screen or the feed's URL, and a RESULT_OK from the
 * detail or editor screen reloads both lists.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActMediaAlbumEditor;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterMediaAlbums;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentMediaAlbums extends Fragment {

    private ListView listView;

    private nl.alvinor.socie.model.Module module;
    private Page page;
    /**
     * Holds feeds and albums mixed in display order; the click handler picks the action by
     * checking each item's runtime type.
     */
    private List<Object> items;
    private List<Feed> mediaFeeds;
    private List<MediaAlbum> mediaAlbums;
    private AdapterMediaAlbums adapterMediaAlbums;
    private SwipeRefreshLayout swipeRefreshLayout;

    private LoadingViewHelper loadingViewHelper;

    /**
     * The detail screen and the editor screen share this request code, so a successful result from
     * either one triggers a reload.
     */
    public static final int REQUEST_CODE = 2;

    public static FragmentMediaAlbums newInstance(String moduleId, String pageId) {
        FragmentMediaAlbums fragment = new FragmentMediaAlbums();
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("page_id", pageId);
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);

            String pageId = bundle.getString("page_id");
            page = DataController.getInstance().getPage(pageId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_refreshable, container, false);
        readBundle(getArguments());
        // When the module or page is missing, the helper and list stay unset; onResume checks both
        // before loading.
        if (module == null || page == null)
            return v;

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), v, module);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums();
            }
        });

        // Init listview
        listView = (ListView) v.findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (items.get(position) instanceof MediaAlbum)
                    onMediaClicked((MediaAlbum) items.get(position));
                else if (items.get(position) instanceof Feed)
                    onFeedClicked((Feed) items.get(position));
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapterMediaAlbums != null)
            adapterMediaAlbums.notifyDataSetChanged();

        // Load albums
        if (module != null && page != null)
            getAlbums();
    }

    private void getAlbums() {
        mediaAlbums = DataController.getInstance().getPageMediaAlbums(page.get_id());
        mediaFeeds = DataController.getInstance().getStoredPageFeeds(page.get_id());
        // If either list is missing, both are requested again, even if one of them was cached.
        if (mediaAlbums == null || mediaFeeds == null) {
            loadingViewHelper.show();
            loadAlbums();
        } else
            updateListView();
    }

    private void loadAlbums() {
        new VolleyFeedLoader(this, getContext()).getMediaAlbums(module.get_id(), page.get_id());
        new VolleyFeedLoader(this, getContext()).getPageFeeds(module.get_id(), page.get_id(), "FACEBOOK_MEDIA");
    }

    public void onMediaAlbumsResult(List<MediaAlbum> result) {
        // Only the album result stops the refresh spinner; the feed result leaves it unchanged.
        swipeRefreshLayout.setRefreshing(false);
        mediaAlbums = result;
        updateListView();
    }

    public void onFeedsResult(List<Feed> result) {
        mediaFeeds = result;
        updateListView();
    }

    /**
     * Draws nothing until both lists are set. When both are empty, it shows the empty text, and
     * album moderators also get a button that opens the editor.
     */
    private void updateListView() {
        if (!isFragmentUIActive() || mediaAlbums == null || mediaFeeds == null)
            return;

        if (mediaAlbums.size() == 0 && mediaFeeds.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.media_albums_empty_text);
            if (MediaAlbumHelper.isAlbumModerator()) {
                loadingViewHelper.setButtonWithListener(R.string.media_albums_empty_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAlbumEditor();
                    }
                });
            }
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();

            items = new ArrayList<>();
            // Feeds are added first, so they appear above the albums.
            if (mediaFeeds != null) items.addAll(mediaFeeds);
            if (mediaAlbums != null) items.addAll(mediaAlbums);

            adapterMediaAlbums = new AdapterMediaAlbums(getContext(), module.get_id(), items);
            listView.setAdapter(adapterMediaAlbums);
        }
    }

    private void onMediaClicked(MediaAlbum mediaAlbum) {
        Intent intent = new Intent(getActivity(), ActDetailMediaAlbum.class);
        intent.putExtra("page_id", page.get_id());
        intent.putExtra("module_id", module.get_id());
        intent.putExtra("album_id", mediaAlbum.getAlbumId());
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void onFeedClicked(Feed feed) {
        String url = feed.getUrl();

        // Makes FACEBOOK_MEDIA links point to the photos page. "…/page" becomes "…/page/photos",
        // "…/page/" becomes "…/page/photos", and a URL already ending in "/photos" is kept as is.
        if (feed.getType().equalsIgnoreCase("FACEBOOK_MEDIA") && !url.endsWith("/photos"))
            url = url.endsWith("/") ? url + "photos" : url + "/photos";

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        UtilAnalytics.logEvent(getActivity(), "Media Feed Opened");
    }

    /**
     * Opens the editor for this module and page; the result comes back in onActivityResult under
     * REQUEST_CODE.
     */
    public void openAlbumEditor() {
        Intent intent = new Intent(getActivity(), ActMediaAlbumEditor.class);
        intent.putExtra("module_id", module.get_id());
        intent.putExtra("page_id", page.get_id());
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads both lists only for this request code with RESULT_OK; cancelled returns leave
        // the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
            loadAlbums();

        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
