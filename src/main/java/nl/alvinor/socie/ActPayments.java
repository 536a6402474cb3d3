/*
 * Shows the user's membership balance and list of payments, with a button that opens ActCharge.
 * Both are requested again on every onResume, so coming back from charging shows fresh data.
 * onMembershipResult fills the balance and onPaymentsResult fills the list and hides the progress
 * bar.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.adapter.AdapterPayments;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActPayments extends ParentCommunityActivity {


    //views
    private ProgressBar progressBarLoading;
    private TextView tvAmount;
    private ListView listView;
    private TextView btnCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payments);
        ToolbarHelper.init(this, getString(R.string.payments_title));

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        listView = (ListView) findViewById(R.id.listView);
        btnCharge = (TextView) findViewById(R.id.btnCharge);
        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActPayments.this, ActCharge.class));
            }
        });

        UtilAnalytics.logScreen(this, "Payments");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips the requests when the activity is already closing.
        if (!isFinishing()) {
            progressBarLoading.setVisibility(View.VISIBLE);

            new VolleyFeedLoader(this, this).getUserMembership();

            // Uses the membership id already held by DataController, so a user membership must be
            // present before this screen resumes.
            new VolleyFeedLoader(this, this).getMembershipPayments(DataController.getInstance().getUserMembership().get_id());
        }
    }

    public void onMembershipResult(Membership membership) {
        // The balance is read from DataController instead of from the membership passed in.
        tvAmount.setText(CurrencyHelper.getCurrency(DataController.getInstance().getUserMembership().getBalance()));
    }

    public void onPaymentsResult(List<Payment> payments) {
        // Only the payments result hides the progress bar, whether or not the balance has arrived.
        progressBarLoading.setVisibility(View.GONE);

        listView.setAdapter(new AdapterPayments(this, payments));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
