/*
 * Shows the member's balance and the donation campaigns of one module, and opens the charge,
 * payment and donation detail screens from taps. onCreateView resolves the module from its
 * arguments and wires the views. Each onResume then starts a chain: it shows the host's progress
 * bar and asks a VolleyFeedLoader for the membership. onMembershipResult fills in the balance and
 * requests the module's donations, and onDonationsResult rebuilds the list from DataController and
 * hides the progress bar. Every step that touches the UI first checks that the activity and
 * fragment are still live.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;

import nl.alvinor.socie.ActCharge;
import nl.alvinor.socie.ActDetailDonation;
import nl.alvinor.socie.ActMain;
import nl.alvinor.socie.ActPayments;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterDonations;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.Membership;

public class FragmentDonations extends Fragment {

    /**
     * Looked up from the module id argument. It stays null when there are no arguments or no
     * match, which leaves the layout empty and stops onResume from loading.
     */
    private nl.alvinor.socie.model.Module module;

    private TextView tvAmount;
    private LinearLayout llLowBalance;
    private ListView listView;

    public FragmentDonations() {
    }

    /**
     * Puts the module id in the fragment arguments, which the framework keeps across recreation,
     * so readBundle can find the module again each time the view is built.
     */
    public static FragmentDonations newInstance(String module_id) {
        Bundle args = new Bundle();
        args.putString("module_id", module_id);

        FragmentDonations fragment = new FragmentDonations();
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
        View rootView = inflater.inflate(R.layout.fragment_donations, container, false);
        readBundle(getArguments());

        // Without a module the bare layout is returned and none of the view fields below are set,
        // so onResume must also stop on a null module.
        if (module == null)
            return rootView;

        SimpleDraweeView imgHeader = (SimpleDraweeView) rootView.findViewById(R.id.imgHeader);
        // The header picture is read from files stored per community. If either the view or the
        // bitmap is missing, the layout's default stays.
        FileHelper fileHelper = new FileHelper(getContext(), DataController.getInstance().getCommunity().get_id());
        Bitmap bitmap = fileHelper.getBitmap("overview_picture_LAND1024");
        if(imgHeader != null && bitmap != null)
        {
            imgHeader.setImageBitmap(bitmap);
        }

        tvAmount = (TextView) rootView.findViewById(R.id.tvAmount);
        llLowBalance = (LinearLayout) rootView.findViewById(R.id.llLowBalance);
        // Hidden until a membership result says the balance is low.
        llLowBalance.setVisibility(View.GONE);

        rootView.findViewById(R.id.btnCharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ActCharge.class);
                startActivity(i);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> listView, View view, int position, long id) {
                // Rows come from the adapter built in updateListView; a null item is ignored.
                Donation donation = (Donation) listView.getItemAtPosition(position);
                if (donation != null)
                    onListItemClicked(donation);
            }
        });

        rootView.findViewById(R.id.rlHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ActPayments.class));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // als er geen actieve activity is dan willen we geen requests meer uitvoeren
        if (getActivity() == null || getActivity().isFinishing() || module == null) return;

        ((ActMain) getActivity()).setProgressBarLoading(true);
        // Only the first request of the chain happens here. The progress bar switched on above
        // stays on until updateListView turns it off. Casting the host to ActMain means this
        // fragment must live in that activity.
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
        feedLoader.getUserMembership();
    }

    /**
     * Fills in the balance and then starts the second request, so donations are only fetched once
     * a membership has arrived. The fragment and view checks matter because tvAmount and
     * llLowBalance belong to the view.
     */
    public void onMembershipResult(Membership membership){
        // in geval van een chaching chain willen we niet langer door gaan en geen UI wijzigen
        if (getActivity() == null || getActivity().isFinishing()) return;

        // als de fragment niet meer zichtbaar is dan moeten we geen UI wijzigingen meer doorvoeren
        if (!isFragmentUIActive() || getView() == null)
            return;

        tvAmount.setText(CurrencyHelper.getCurrency(membership.getBalance()));
        // Below 500 the warning is shown; at 500 or more it is hidden again.
        if (membership.getBalance() < 500)
            llLowBalance.setVisibility(View.VISIBLE);
        else
            llLowBalance.setVisibility(View.GONE);

        // module is non-null here because onResume only starts the chain when it is set.
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
        feedLoader.getDonations(module.get_id());
    }

    public void onDonationsResult() {
        updateListView();
    }

    /**
     * Rebuilds the list from the donations held by DataController rather than from a passed-in
     * list. It is the only place that hides the progress bar.
     */
    private void updateListView() {
        // als er geen actieve activity is dan willen we geen requests meer uitvoeren
        if (getActivity() == null || getActivity().isFinishing()) return;

        // als de fragment niet meer zichtbaar is dan moeten we geen UI wijzigingen meer doorvoeren
        if (!isFragmentUIActive())
            return;

        ((ActMain) getActivity()).setProgressBarLoading(false);

        // put all active donations first and all past donations last
        ArrayList<Donation> active = new ArrayList<>();
        ArrayList<Donation> past = new ArrayList<>();
        for (Donation donation : DataController.getInstance().getDonations()) {
            // A donation counts as past only when its end date lies strictly before now; one
            // ending now or later stays active. Both groups keep the order DataController returns.
            if (donation.getEndDate().before(new Date()))
                past.add(donation);
            else
                active.add(donation);
        }
        active.addAll(past);

        AdapterDonations listViewAdapter = new AdapterDonations(getContext(), active);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Passes both ids so the detail screen can find the donation inside this module.
     */
    private void onListItemClicked(Donation donation) {
        Intent intent = new Intent(getActivity(), ActDetailDonation.class);

        Bundle args = new Bundle();
        args.putString("module_id", module.get_id());
        args.putString("donation_id", donation.get_id());
        intent.putExtras(args);

        startActivity(intent);
    }

    // controleer of we de ui moeten update ofdat de fragment al gesloten is
    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and not being removed. The result handlers use
        // it to skip work once the user has left.
        return isAdded() && !isDetached() && !isRemoving();
    }
}
