/*
 * Shows the documents of one page within a module and opens a document's detail screen on tap.
 * Module and page are looked up in the DataController cache from the ids passed in; if either is
 * missing, the empty layout is shown. Cached page documents are shown at once; otherwise, or on a
 * pull to refresh, getDocuments asks VolleyFeedLoader, and onDocumentsResult stores the reply and
 * redraws. updateListView switches between the list and the loading helper's no-results view.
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

import nl.alvinor.socie.ActDetailDocument;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterDocuments;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Page;

public class FragmentDocuments extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHelper loadingViewHelper;

    private nl.alvinor.socie.model.Module module;
    private Page page;
    private List<Document> documents;
    private ListView listView;
    private AdapterDocuments adapterDocuments;

    public static FragmentDocuments newInstance(String module_id, String page_id) {
        Bundle b = new Bundle();
        b.putString("module_id", module_id);
        b.putString("page_id", page_id);
        FragmentDocuments f = new FragmentDocuments();
        f.setArguments(b);
        return f;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String module_id = bundle.getString("module_id");
            String page_id = bundle.getString("page_id");
            this.module = DataController.getInstance().getModule(module_id);
            this.page = DataController.getInstance().getPage(page_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_refreshable, container, false);
        readBundle(getArguments());

        // Both module and page are needed: the loading view uses the module, and requests and
        // click-throughs use both ids.
        if (module == null || page == null) return rootView;

        loadingViewHelper = new LoadingViewHelper();
        // The loading view starts visible and stays until updateListView hides it or switches it
        // to no results.
        loadingViewHelper.init(getContext(), rootView, module);
        loadingViewHelper.loading();

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // A pull to refresh always reloads from the server, even when documents were cached.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });

        listView = rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDocumentClicked(documents.get(position));
            }
        });

        // Empty or missing cached documents trigger a server load; otherwise the cached list is
        // shown without a request.
        documents = DataController.getInstance().getPageDocuments(page.get_id());
        if(documents == null || documents.size() == 0) {
            getDocuments();
        } else {
            updateListView();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws existing rows on return, letting the adapter reflect changes made while another
        // screen was open, without a new request.
        if(adapterDocuments != null) adapterDocuments.notifyDataSetChanged();
    }

    //
    // API calls for Documents
    //

    private void getDocuments() {
        // Turns on the refresh spinner for first loads too, not only for pull to refresh;
        // onDocumentsResult turns it off.
        swipeRefreshLayout.setRefreshing(true);
        new VolleyFeedLoader(this, getContext()).getDocuments(module.get_id(), page.get_id());
    }

    public void onDocumentsResult(List<Document> documents) {
        // The spinner is stopped before the list is checked, so it also stops when the reply is
        // empty.
        swipeRefreshLayout.setRefreshing(false);
        this.documents = documents;
        updateListView();
    }

    //
    // Presentation
    //

    private void updateListView() {
        if(isFragmentUIActive()) {
            // An empty result switches the loading view to no results and clears the previous
            // adapter.
            if(documents.size() == 0) {
                adapterDocuments = null;
                listView.setAdapter(null);
                loadingViewHelper.noResults();
                loadingViewHelper.show();
            } else {
                loadingViewHelper.hide();
                adapterDocuments = new AdapterDocuments(getContext(), documents, module);
                listView.setAdapter(adapterDocuments);
            }
        }
    }

    private void onDocumentClicked(Document document) {
        Intent intent = new Intent(getActivity(), ActDetailDocument.class);
        Bundle bundle = new Bundle();
        // Passing module, page and document ids lets the detail screen find the document in the
        // same cached page.
        bundle.putString("module_id", this.module.get_id());
        bundle.putString("page_id", this.page.get_id());
        bundle.putString("document_id", document.get_id());
        intent.putExtras(bundle);
        startActivity(intent);
    }


    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
