/*
 * Shows the user's bar tab balance and its list of transactions for one module. onCreateView looks
 * up the module from the id in the arguments, reads a debit number and a guid from the user's
 * membership extra fields, and starts a VolleyFeedLoader request that is handed this fragment.
 * onBarTabResult takes a loaded BarTab and fills the amount text and the list. The hosting
 * ActMain's progress bar is switched on before loading, and off when a result is shown or when no
 * request can be made.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTransactions;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.Module;

public class FragmentBarTab extends Fragment {

    // BUNDLE
    private Module module;

    // UI
    public static final String EXTRA_FIELD_DEBIT_NUMBER = "536a0c5be4b0d0bd02440cc6";
    public static final String EXTRA_FIELD_GUID = "536a0c81e4b0d0bd02440cc7";
    private ListView listView;
    private TextView tvAmount;

    public static FragmentBarTab newInstance(String module_id) {
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        FragmentBarTab fragmentBarTab = new FragmentBarTab();
        fragmentBarTab.setArguments(args);
        return fragmentBarTab;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String module_id = bundle.getString("module_id");
            module = DataController.getInstance().getModule(module_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bar_tab, container, false);
        readBundle(getArguments());

        // Without a module, the bare layout is returned, no views are bound and no request is
        // started.
        if (module == null) return view;

        tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        listView = (ListView) view.findViewById(R.id.listView);

        ((ActMain) getActivity()).setProgressBarLoading(true);

        // Get the debit number (padded to six digits) and guid extra fields
        String code = "";
        String guid = "";

        if (DataController.getInstance().getUserMembership() != null) {
            Map<String,Object> extraFields = DataController.getInstance().getUserMembership().getExtraFields();
            if (extraFields != null) {
                if (extraFields.get(EXTRA_FIELD_DEBIT_NUMBER) != null) {
                    // Concatenating with an empty string turns any stored value type into text, so
                    // a numeric debit number also works.
                    code = "" + extraFields.get(EXTRA_FIELD_DEBIT_NUMBER);
                    // Left-pads with zeros up to six characters, so "1234" becomes "001234";
                    // values of six or more characters are left unchanged.
                    for (int i = code.length(); i < 6; i++) {
                        code = "0" + code;
                    }
                }
                if (extraFields.get(EXTRA_FIELD_GUID) != null) {
                    // The guid value is cast directly, so it must be stored as a String.
                    guid = (String)extraFields.get(EXTRA_FIELD_GUID);
                }
            }
        }

        // Start loading tab items
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(guid)) {
            new VolleyFeedLoader(this, getContext()).getUSCBarTab(code,guid);
        } else {
            ((ActMain) getActivity()).setProgressBarLoading(false);
        }
        return view;
    }

    public void onBarTabResult(BarTab barTab) {

        // A result that arrives after the fragment has been detached or is being removed is
        // dropped, because its activity and views can no longer be used.
        if (!isFragmentUIActive()) {
            return;
        }
        ((ActMain) getActivity()).setProgressBarLoading(false);
        tvAmount.setText(CurrencyHelper.getCurrency(barTab.getSaldo().doubleValue()));
        AdapterTransactions adapterTransactions = new AdapterTransactions(getContext(), barTab.getMutations());
        listView.setAdapter(adapterTransactions);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * True only while the fragment is added, not detached and not being removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
