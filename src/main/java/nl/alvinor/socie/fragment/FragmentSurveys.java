/*
 * Lists the surveys of one page of a module and opens the survey detail screen for a tapped item.
 * The module and page ids come from the arguments and are resolved through DataController. When
 * the view is created, surveys already cached for the page are shown at once. If none are cached,
 * the activity's progress bar is switched on and VolleyFeedLoader fetches them. The loader then
 * calls onSurveysResult, which re-reads the cached items for the page and redraws the list.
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

import nl.alvinor.socie.ActDetailSurvey;
import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterSurveys;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Survey;

public class FragmentSurveys extends Fragment {
    private Module module;
    private Page page;
    private ListView listView;
    private List<Survey> surveys;

    /**
     * Both ids travel in the arguments bundle so that readBundle can resolve them again after the
     * fragment is recreated.
     */
    public static FragmentSurveys newInstance(String moduleId, String pageId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("page_id", pageId);
        FragmentSurveys fragment = new FragmentSurveys();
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
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        readBundle(getArguments());
        // Without a module the plain layout is returned and no load is started.
        if (module == null) {
            return v;
        }

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSurveyClicked(surveys.get(position));
            }
        });

        // The cast assumes the items stored for this page id are surveys.
        surveys = (List<Survey>) DataController.getInstance().getStoredPageItems(page.get_id());

        // A null list and an empty list both lead to a fetch. For example, a page with 0 cached
        // surveys is fetched again each time the view is created.
        if (surveys != null && surveys.size() > 0) {
            updateListView();
        } else {
            ((ActMain) getActivity()).setProgressBarLoading(true);
            // The progress bar shown here is switched off in updateListView once the list is
            // drawn.
            new VolleyFeedLoader(this, getContext()).getSurveys(module.get_id(), page.get_id());
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs only if the activity still exists and is not finishing. The list comes from the items
     * DataController holds for the page, so what is displayed matches the store.
     */
    public void onSurveysResult(List<Survey> results) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            surveys = (List<Survey>) DataController.getInstance().getStoredPageItems(page.get_id());
            updateListView();
        }
    }

    private void updateListView() {
        // Guards against touching the view or host after detachment, and casts the host to ActMain
        // to clear its progress bar.
        if (isFragmentUIActive()) {
            ((ActMain) getActivity()).setProgressBarLoading(false);
            AdapterSurveys adapterSurveys = new AdapterSurveys(getContext(), surveys);
            listView.setAdapter(adapterSurveys);
        }
    }

    /**
     * Passes the module, page and survey ids as separate extras under the same key names this
     * fragment uses.
     */
    private void onSurveyClicked(Survey survey) {
        Intent i = new Intent(getActivity(), ActDetailSurvey.class);
        Bundle b = new Bundle();
        b.putString("module_id", module.get_id());
        b.putString("page_id", page.get_id());
        b.putString("survey_id", survey.get_id());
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
