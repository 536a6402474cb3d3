/*
 * Shows a confirmation summary of a pledge taken from Intent extras and submits it through
 * VolleyFeedLoader.getPledgeSubmitOld, keyed by incassantId. onCreate copies the extras into
 * fields and binds the views, onResume fills the views from those fields and the user's
 * membership, and the submit button runs submitPledge after checking the mandate checkbox.
 * onChurchPledgeSubmitResultOld and requestFailed close out a request by hiding the loading state
 * that submitPledge turned on.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActPledgeConfirmOld extends ParentCommunityActivity {

    private SimpleDraweeView imgAvatar;
    private LoadingViewHelper loadingViewHelper;

    private TextView tvFundsName, tvName1, tvName2;
    private CheckBox cbMandate;
    /**
     * fundName and year are displayed; year is not part of the submit call here.
     */
    private String fundId, fundName, year;
    private int amount;
    /**
     * paymentType and termName are shown to the user, while paymentValue and termValue are the
     * values sent.
     */
    private String paymentType, paymentValue, termName, termValue;
    private boolean requiresIban;
    private IBAN iban;
    private boolean requiresMandate;
    /**
     * Read from the "incassantId" extra and passed as the first argument to getPledgeSubmitOld.
     */
    private String incassantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pledge_confirm);

        ToolbarHelper.init(this, getString(R.string.pledge_confirm_title));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        fundId = getIntent().getStringExtra("fundId");
        fundName = getIntent().getStringExtra("fundName");
        year = getIntent().getStringExtra("year");
        // Defaults to 0 when the extra is missing.
        amount = getIntent().getIntExtra("amount", 0);
        incassantId = getIntent().getStringExtra("incassantId");
        paymentType = getIntent().getStringExtra("paymentType");
        paymentValue = getIntent().getStringExtra("paymentValue");
        termName = getIntent().getStringExtra("termName");
        termValue = getIntent().getStringExtra("termValue");
        requiresIban = getIntent().getBooleanExtra("requiresIban", false);

        if (requiresIban) {
            // Parsed only when requiresIban is true; otherwise iban stays null and an empty IBAN
            // string is submitted.
            iban = IBAN.valueOf(getIntent().getStringExtra("iban"));
        }

        requiresMandate = getIntent().getBooleanExtra("requiresMandate", false);

        imgAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);

        tvFundsName = (TextView) findViewById(R.id.tvFundsName);
        tvName1 = (TextView) findViewById(R.id.tvName1);
        tvName2 = (TextView) findViewById(R.id.tvName2);

        cbMandate = (CheckBox) findViewById(R.id.cbMandate);

        TextView btnPledgeSubmit = (TextView) findViewById(R.id.btnPledgeSubmit);
        btnPledgeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActPledgeConfirmOld.this.submitPledge();
            }
        });

        UtilAnalytics.logScreen(ActPledgeConfirmOld.this, "Pledge Confirm");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initView runs on each resume unless finish() has already been requested.
        if (!isFinishing()) {
            initView();
        }
    }

    private void initView() {
        tvFundsName.setText(fundName);

        Membership membership = DataController.getInstance().getUserMembership();
        // tvName1 keeps its layout text when scipioContactName1 is missing, while a missing
        // scipioContactName2 hides tvName2.
        if (membership.getExtraFields().containsKey("scipioContactName1")) {
            tvName1.setText(String.valueOf(membership.getExtraFields().get("scipioContactName1")));
        }
        if (membership.getExtraFields().containsKey("scipioContactName2")) {
            tvName2.setText(String.valueOf(membership.getExtraFields().get("scipioContactName2")));
        } else {
            tvName2.setVisibility(View.GONE);
        }

        String avatarUrl = MembershipHelper.getAvatarUrl(this, DataController.getInstance().getUserMembership(), true);
        // The image is only set when both the view exists in the layout and a URL is available;
        // its visibility is left as the layout defines it.
        if (imgAvatar != null && avatarUrl != null) {
            imgAvatar.setImageURI(avatarUrl);
        }

        ((TextView) findViewById(R.id.tvYear)).setText(getString(R.string.pledge_label_amount_1, year));
        ((TextView) findViewById(R.id.tvAmount)).setText(CurrencyHelper.getCurrency(amount));
        ((TextView) findViewById(R.id.tvPayment)).setText(paymentType);

        // iban was parsed only under requiresIban, so the same flag guards toString here.
        if (requiresIban) {
            ((TextView) findViewById(R.id.tvIban)).setText(iban.toString());
        } else {
            findViewById(R.id.tvIban).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tvTerms)).setText(termName);

        // Hides the mandate checkbox row when no mandate is needed, matching the check in
        // submitPledge.
        if (!requiresMandate) {
            findViewById(R.id.llMandate).setVisibility(View.GONE);
        }
    }

    private void submitPledge() {
        // An unticked mandate checkbox blocks submission with a toast; there is no other check
        // before the request.
        if (requiresMandate && !cbMandate.isChecked()) {
            Toast.makeText(ActPledgeConfirmOld.this, R.string.pledge_toast_no_mandate, Toast.LENGTH_LONG).show();
        } else {
            String membershipnummer = DataController.getInstance().getUserMembershipExternalReference();
            // Loading stays visible until onChurchPledgeSubmitResultOld or requestFailed hides it.
            loadingViewHelper.loading();

            String ibanString = "";
            if (iban != null) {
                // toPlainString sends the IBAN without the formatting that toString adds for
                // display.
                ibanString = iban.toPlainString();
            }

            new VolleyFeedLoader(ActPledgeConfirmOld.this, ActPledgeConfirmOld.this).getPledgeSubmitOld(incassantId, membershipnummer, amount, paymentValue, termValue, ibanString);
        }
    }

    public void onChurchPledgeSubmitResultOld() {
        loadingViewHelper.hide();
        // setResult comes before finish() so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
        Toast.makeText(ActPledgeConfirmOld.this, R.string.pledge_toast_success, Toast.LENGTH_LONG).show();
    }

    public void requestFailed() {
        // The activity stays open after a failure so the user can retry.
        loadingViewHelper.hide();
        Toast.makeText(ActPledgeConfirmOld.this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home arrow is handled as back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
