/*
 * Lets the current member top up their balance by a whole-currency amount charged to a bank
 * account (IBAN). onCreate binds the views and hides the IBAN entry fields. onResume loads the
 * donations module and the membership, then fills in the name, balance, avatar and IBAN, showing
 * the entry fields when no IBAN is stored and the module allows adding one. A button tap runs
 * confirmCharge (validation), then dialogConfirm, then charge, which sends the payment and saves
 * the amount. The module set in onResume supplies the amount limits; while it is null the built-in
 * fallbacks apply.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActCharge extends ParentCommunityActivity {


    private TextView btnCharge;
    private EditText etAmount;

    private TextView tvAmount;
    private TextView tvName;
    private TextView tvIban;

    private SharedPreferences prefs;
    private ProgressBar progressBarLoading;

    // iban feature
    private Module module;
    /**
     * IBAN entry widgets. They are visible only when the membership has no stored IBAN and the
     * module's preferences allow adding one.
     */
    private EditText etIban;
    private CheckBox cbIbanTerms;
    private TextView tvIbanTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge);

        ToolbarHelper.init(this, getString(R.string.charge_title));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvName = (TextView) findViewById(R.id.tvName);
        tvIban = (TextView) findViewById(R.id.tvIban);

        etIban = (EditText) findViewById(R.id.etIban);
        cbIbanTerms = (CheckBox) findViewById(R.id.cbIbanTerms);
        tvIbanTerms = (TextView) findViewById(R.id.tvIbanTerms);

        etAmount = (EditText) findViewById(R.id.etAmount);

        btnCharge = (TextView) findViewById(R.id.btnCharge);
        btnCharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                confirmCharge();
            }
        });

        // Hidden up front so the IBAN entry appears only after onResume has checked the stored
        // IBAN and the module preferences.
        etIban.setVisibility(View.GONE);
        cbIbanTerms.setVisibility(View.GONE);
        tvIbanTerms.setVisibility(View.GONE);

        UtilAnalytics.logScreen(this, "Charge");
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Skips all view filling when the activity is already closing.
        if (!isFinishing()) {

            // Looked up again on every resume. It may be null, and then the min, max and default
            // amounts fall back to the hard-coded values.
            module = DataController.getInstance().getModuleByType("DONATIONS");

            tvAmount.setText(CurrencyHelper.getCurrency(DataController.getInstance().getUserMembership().getBalance()));
            tvName.setText(MembershipHelper.getFullName(this, DataController.getInstance().getUserMembership()));

            String iban = DataController.getInstance().getUserMembership().getPerson().getIban();
            // With no stored IBAN, the screen either offers entry fields or shows a "no bank
            // account" text. That text lives only in this local variable; confirmCharge re-reads
            // the stored IBAN, so the text is never sent as an IBAN.
            if (TextUtils.isEmpty(iban)) {
                if (module != null && module.getPreferences() != null && module.getPreferences().canAddIban()) {
                    tvIban.setVisibility(View.GONE);
                    etIban.setVisibility(View.VISIBLE);
                    cbIbanTerms.setVisibility(View.VISIBLE);
                    tvIbanTerms.setVisibility(View.VISIBLE);
                } else {
                    iban = getText(R.string.charge_no_bank_account).toString();
                }
            } else {
                // Only IBANs that pass validation are reformatted for display. If IBAN.valueOf
                // throws, the raw stored string is shown.
                if (CurrencyHelper.isValidIban(iban)) {
                    // show formatted iban
                    try {
                        IBAN ibanObj = IBAN.valueOf(iban);
                        iban = ibanObj.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            tvIban.setText(iban);

            TextView tvAvatar = (TextView) findViewById(R.id.tvAvatar);
            tvAvatar.setText(MembershipHelper.getAvatarInitials(DataController.getInstance().getUserMembership()));

            SimpleDraweeView imgAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);
            String avatarUrl = MembershipHelper.getAvatarUrl(this, DataController.getInstance().getUserMembership(), true);
            if (avatarUrl != null) {
                imgAvatar.setVisibility(View.VISIBLE);
                imgAvatar.setImageURI(avatarUrl);
            } else {
                imgAvatar.setVisibility(View.GONE);
            }

            // The saved amount is in hundredths. Integer division drops the fraction for the
            // field, e.g. 2500 becomes "25". Amounts saved by charge are always multiples of 100,
            // so nothing is lost for them.
            int amount = prefs.getInt("donationChargeAmount", getDefaultChargeAmount());
            etAmount.setText(String.valueOf(amount / 100));
        }
    }

    /**
     * Both bounds are inclusive and in hundredths, the same unit confirmCharge produces.
     */
    private boolean isAmountInRange(int amount) {
        return amount >= getMinChargeAmount() && amount <= getMaxChargeAmount();
    }

    private int getMinChargeAmount() {
        // Uses the module's minimum when the module, its preferences and the value are all
        // present; otherwise 1000 (shown as 10.00).
        return (module != null && module.getPreferences() != null && module.getPreferences().getChargeMinimal() != null) ? module.getPreferences().getChargeMinimal() : 1000;
    }

    private int getMaxChargeAmount() {
        // Same fallback rule as the minimum, with 50000 (500.00) as the default cap.
        return (module != null && module.getPreferences() != null && module.getPreferences().getChargeMaximum() != null) ? module.getPreferences().getChargeMaximum() : 50000;

    }

    private int getDefaultChargeAmount() {
        // Default prefill when no amount was saved yet; 2500 is shown as "25".
        return (module != null && module.getPreferences() != null && module.getPreferences().getChargeDefault() != null) ? module.getPreferences().getChargeDefault() : 2500;
    }

    /**
     * Checks in order: the IBAN (stored, or typed plus accepted terms), then the amount range. It
     * opens the confirmation dialog only if every check passes; each failure shows its own toast
     * and stops.
     */
    public void confirmCharge() {

        String iban = DataController.getInstance().getUserMembership().getPerson().getIban();

        if (TextUtils.isEmpty(iban)) {

            // If adding an IBAN is not allowed, iban stays empty and the check below reports that
            // there is no bank account.
            if (module != null && module.getPreferences() != null && module.getPreferences().canAddIban()) {

                if (CurrencyHelper.isValidIban(etIban.getText().toString())) {
                    iban = etIban.getText().toString();

                    // The terms are checked only after the typed IBAN is valid, so an invalid IBAN
                    // is reported first.
                    if (!cbIbanTerms.isChecked()) {
                        Toast.makeText(this, R.string.charge_toast_invalid_terms, Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, R.string.donation_toast_invalid_iban, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // Reached with an empty iban only when no IBAN is stored and the module does not allow
        // typing one.
        if (TextUtils.isEmpty(iban)) {
            Toast.makeText(this, R.string.charge_no_bank_account, Toast.LENGTH_LONG).show();
        } else {

            try {
                // Strips every non-digit, so "€ 25" becomes "25". A digit string too long for an
                // int makes parseInt throw, which is caught below.
                String amountTmp = etAmount.getText().toString().replaceAll("[^0-9]+", "");

                int amount = 0;
                // An empty or digit-free field gives 0, which fails the range check instead of
                // throwing.
                if (amountTmp.length() > 0) {
                    amount = Integer.parseInt(amountTmp);
                }

                // Converts whole units to hundredths: "25" gives 2500, which is inside the default
                // range 1000 to 50000.
                amount *= 100;

                if (isAmountInRange(amount)) {
                    dialogConfirm(amount, iban);
                } else {
                    // The toast shows the current bounds formatted as currency, so it follows the
                    // module's limits.
                    Toast.makeText(this, getString(R.string.charge_toast_invalid_amount, CurrencyHelper.getCurrency(getMinChargeAmount()), CurrencyHelper.getCurrency(getMaxChargeAmount())), Toast.LENGTH_LONG).show();
                }
            } catch (NumberFormatException e) {
                Log.d(this.getClass().getSimpleName(), "Unable to format input");
                Toast.makeText(this, R.string.donation_toast_invalid_amount, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The "no" button has an empty handler; the dialog just closes and nothing is charged.
     */
    private void dialogConfirm(final int amount, final String iban) {


        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.SocieDialog);
        dialog.setTitle(R.string.charge_dialog_title);
        dialog.setMessage(getString(R.string.charge_dialog_text, CurrencyHelper.getCurrency(amount)));
        dialog.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                charge(amount, iban);
            }
        });
        dialog.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Prevents showing a dialog on an activity that is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Puts the screen in a busy state: the progress bar shows, and the amount field and button are
     * disabled so the payment cannot be sent twice. paymentFailed undoes this;
     * membershipPaymentSuccess closes the screen.
     */
    private void charge(int amount, String iban) {

        progressBarLoading.setVisibility(View.VISIBLE);
        etAmount.setEnabled(false);
        btnCharge.setEnabled(false);

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.addMembershipPayment(DataController.getInstance().getUserMembership().get_id(), null, "CHARGE", amount, iban);

        // The amount is saved right after the request is sent, before any result. A failed attempt
        // still prefills the next visit.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("donationChargeAmount", amount);
        editor.apply();

        UtilAnalytics.logEvent(this, "Donation Charge");
    }


    /**
     * Leaves the inputs disabled, since finish closes the screen anyway.
     */
    public void membershipPaymentSuccess() {

        progressBarLoading.setVisibility(View.GONE);
        Toast.makeText(this, R.string.charge_toast_success, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Restores the inputs disabled in charge so the user can try again.
     */
    public void paymentFailed() {

        progressBarLoading.setVisibility(View.GONE);
        etAmount.setEnabled(true);
        btnCharge.setEnabled(true);
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
