/*
 * Shows the news items of one page within a module as a pull-to-refresh list. Both the module and
 * the page are resolved from the arguments through DataController, and the fragment does nothing
 * more if either is missing. The list comes from the page's cached news and is fetched with
 * VolleyFeedLoader only when that cache is null or empty. onNewsResult replaces the whole list,
 * and tapping an item opens ActDetailNews with the module, page and news ids.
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

import nl.alvinor.socie.ActDetailNews;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterNews;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;

public class FragmentNews extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private AdapterNews adapterNews;

    private nl.alvinor.socie.model.Module module;
    private Page page;
    private List<News> news;

    private LoadingViewHelper loadingViewHelper;

    public static FragmentNews newInstance(String module_id, String page_id) {
        FragmentNews f = new FragmentNews();

        // Supply the module and page ids as arguments.
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("page_id", page_id);

        f.setArguments(args);

        return f;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String module_id = bundle.getString("module_id");
            String page_id = bundle.getString("page_id");
            module = DataController.getInstance().getModule(module_id);
            page = DataController.getInstance().getPage(page_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_refreshable, container, false);

        readBundle(getArguments());
        // Returning early here leaves swipeRefreshLayout, listView and loadingViewHelper null, so
        // none of the loading or refresh paths may run in that case.
        if (module == null || page == null) return view;

        //Loading view
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);
        loadingViewHelper.loading();

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh fetches the full page of news again; there is no offset or paging as
                // in the moments list.
                getNews();
            }
        });

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The local parameter named news hides the field, so the field must be reached
                // through FragmentNews.this.
                News news = FragmentNews.this.news.get(position);
                onNewsClicked(news);
            }
        });
        news = DataController.getInstance().getPageNews(page.get_id());
        // An empty cached list is treated like a missing one and triggers a network fetch instead
        // of showing the empty state directly.
        if(news == null || news.size() == 0) {
            getNews();
        } else {
            updateListView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only redraws the existing rows; it does not fetch news again or replace the list.
        if (adapterNews != null) {
            adapterNews.notifyDataSetChanged();
        }
    }

    private void getNews() {
        swipeRefreshLayout.setRefreshing(true);
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getPageItemsNews(module.get_id(), page.get_id());
    }

    public void onNewsResult(List<News> news) {
        swipeRefreshLayout.setRefreshing(false);

        // The result replaces the list instead of being appended, because each request returns the
        // page's complete news.
        this.news = news;
        updateListView();
    }

    private void updateListView() {
        if (!isFragmentUIActive()) {
            return;
        }

        // An empty result also drops the adapter, so no old rows stay visible under the
        // empty-state view.
        if(news.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.show();
            adapterNews = null;
            listView.setAdapter(null);
        } else {
            loadingViewHelper.hide();
            // A new adapter is built for each result because the list object itself is replaced.
            adapterNews = new AdapterNews(getContext(), this.news, module);
            listView.setAdapter(adapterNews);
        }
    }

    private void onNewsClicked(News news) {
        Intent intent = new Intent(getActivity(), ActDetailNews.class);

        Bundle bundle = new Bundle();
        bundle.putString("module_id", module.get_id());
        bundle.putString("page_id", page.get_id());
        bundle.putString("news_id", news.get_id());

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Helper to determine if the Fragment can safely perform UI transactions.
     * Fragment does not check if the fragment is actually visible on screen.
     *
     * @return True if the Fragment is active and safe to update the UI.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
