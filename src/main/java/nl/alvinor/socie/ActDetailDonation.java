/*
 * Shows one donation of a community module: a header image or a plain title, the closing date, the
 * collected totals, the target, the user's balance and an amount input. onCreate looks up the
 * module and donation by their intent ids and finishes if either is missing, onResume fills the
 * header and body, and onPause stops the collected-amount reload loop that getDonationAmount keeps
 * rescheduling every five seconds. A donation goes from confirmDonation through dialogConfirm to
 * donate, which disables the input until onMembershipResult or paymentFailed enables it again.
 * Amounts are whole cents, and the last donated amount is stored in SharedPreferences under a key
 * built from the donation id.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActDetailDonation extends ParentCommunityActivity {

    private SharedPreferences prefs;
    private Module module;
    private Donation donation;
    private ProgressBar progressBarLoading;
    private LinearLayout llCollected, llCollectedAmount, llCollectedCashAmount, llTarget, llAmount;
    private View viewCollectedBorder;
    private TextView tvCollectedAmount, tvCollectedPeriod, tvCollectedCashAmount, tvTargetAmount, tvBalance, tvDonationClosed;
    private EditText etAmount, etAmountCent;
    private TextView btnDonate;

    /**
     * Collected amount the last count-up animation ended on, and the start of the next one; only
     * onFinish updates it, so an amount that is lower or equal is shown directly and leaves this
     * value as it was.
     */
    private int previousAmount = 0;

    /**
     * A count-up runs for 1000 ms and ticks every 50 ms, which gives about twenty visible steps.
     */
    private static final int ANIMATION_DURATION_TOTAL = 1000;
    private static final int ANIMATION_DURATION_STEP = 50;

    /**
     * Milliseconds between two refreshes of the collected amount while the screen is visible.
     */
    private static final int RELOAD_DELAY = 5000;
    final Handler handler = new Handler();
    /**
     * Runs getDonationAmount, which posts this runnable again, so the refresh repeats until
     * onPause removes it.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getDonationAmount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        String moduleId = getIntent().getStringExtra("module_id");
        module = DataController.getInstance().getModule(moduleId);

        String donationId = getIntent().getStringExtra("donation_id");
        donation = DataController.getInstance().getDonation(donationId);

        // Both objects are needed by every later step, so the screen closes when either lookup
        // fails; onResume checks isFinishing so it does not touch views that were never looked up.
        if (module == null || donation == null) {
            finish();
        } else {
            // A first image picks the header layout, where the title and date go in the collapsing
            // header; without one the module name goes in the toolbar and initBody shows them in
            // the body.
            if (!TextUtils.isEmpty(getImageUrl())) {
                setContentView(R.layout.activity_detail_header);
                ToolbarHelper.init(this);
                ToolbarHelper.setBackgroundTransparent(this);
            } else {
                setContentView(R.layout.activity_detail);
                ToolbarHelper.init(this, module.getName());
            }

            // All views looked up below come from the donation include inflated here.
            ViewStub stub = (ViewStub) findViewById(R.id.include);
            if (stub != null) {
                stub.setLayoutResource(R.layout.include_donation);
                stub.inflate();
            }

            progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
            llCollected = (LinearLayout) findViewById(R.id.llCollected);
            viewCollectedBorder = findViewById(R.id.viewCollectedBorder);
            llCollectedAmount = (LinearLayout) findViewById(R.id.llCollectedAmount);
            tvCollectedAmount = (TextView) findViewById(R.id.tvCollectedAmount);
            tvCollectedPeriod = (TextView) findViewById(R.id.tvCollectedPeriod);
            llCollectedCashAmount = (LinearLayout) findViewById(R.id.llCollectedCashAmount);
            tvCollectedCashAmount = (TextView) findViewById(R.id.tvCollectedCashAmount);
            llTarget = (LinearLayout) findViewById(R.id.llTarget);
            llAmount = (LinearLayout) findViewById(R.id.llAmount);
            tvTargetAmount = (TextView) findViewById(R.id.tvTargetAmount);
            tvBalance = (TextView) findViewById(R.id.tvBalance);
            tvDonationClosed = (TextView) findViewById(R.id.tvDonationClosed);
            etAmount = (EditText) findViewById(R.id.etAmount);
            etAmountCent = (EditText) findViewById(R.id.etAmountCent);
            btnDonate = (TextView) findViewById(R.id.btnDonate);
            btnDonate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDonation();
                }
            });

            UtilAnalytics.logScreen(this, "Donation Item");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(getImageUrl())) {
                initHeader(getImageUrl());
            }

            initBody();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Polling stops while paused; onResume restarts it through initBody, but only for a
        // recognised showCollected mode.
        handler.removeCallbacks(runnable);
    }

    private void initHeader(final String url) {
        ((TextView) findViewById(R.id.tvHeaderTitle)).setText(donation.getName());

        TextView tvHeaderSub = (TextView) findViewById(R.id.tvHeaderSub);

        // An end date in the past shows the closed text instead of the closing date.
        if (donation.getEndDate().before(new Date())) {
            tvHeaderSub.setText(R.string.donations_closed);
        } else {
            tvHeaderSub.setText(getEndDate(donation.getEndDate()));
        }

        // The photo count is shown only when there is more than one image.
        if (donation.getImages() != null && donation.getImages().size() > 1) {
            ((TextView) findViewById(R.id.tvHeaderImages)).setText(getString(R.string.common_photo_multi, donation.getImages().size()));
        }

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        if (collapsingToolbarLayout != null) {
            // The expanded title is transparent so the title only shows once the toolbar has
            // collapsed.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
            collapsingToolbarLayout.setCollapsedTitleTextColor(ColorHelper.getTextColor(this));
            collapsingToolbarLayout.setContentScrimColor(ColorHelper.getPrimaryColor(this));
            collapsingToolbarLayout.setStatusBarScrimColor(ColorHelper.getPrimaryColor(this));
        }

        SimpleDraweeView imgHeader = (SimpleDraweeView) findViewById(R.id.imgHeader);
        if (imgHeader != null) {
            imgHeader.setImageURI(url);
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActDetailDonation.this, ActPhotoViewer.class);
                    Bundle bundle = new Bundle();
                    // With images the viewer gets every image as a large URL; otherwise it gets
                    // just the header URL.
                    if (donation.getImages() != null && donation.getImages().size() > 0) {
                        ArrayList<String> images = new ArrayList<>();
                        for (KeyId keyId : donation.getImages()) {
                            images.add(ImageHelper.getLargeImageById(ActDetailDonation.this, keyId.get_id()));
                        }
                        bundle.putStringArrayList("urls", images);
                    } else {
                        bundle.putString("url", url);
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    private void initBody() {
        TextView tvName = (TextView) findViewById(R.id.tvName);
        // Name and date appear in the body only when there is no header, because initHeader
        // already shows them there.
        if (TextUtils.isEmpty(getImageUrl())) {
            tvName.setText(donation.getName());
        } else {
            tvName.setVisibility(View.GONE);
        }

        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        if (TextUtils.isEmpty(getImageUrl())) {
            if (donation.getEndDate().before(new Date())) {
                tvDate.setText(R.string.donations_closed);
            } else {
                tvDate.setText(getEndDate(donation.getEndDate()));
            }
        } else {
            tvDate.setVisibility(View.GONE);
        }

        // Collected today / time span / all time
        boolean isAnythingAvailable = false;
        // Only TODAY, TIME_SPAN and ALL_TIME, in any letter case, show the collected total;
        // TIME_SPAN uses the all-time label text but onDonationAmountResult gives it the time-span
        // amount.
        if (donation.getShowCollected() != null && (donation.getShowCollected().equalsIgnoreCase("TODAY") || donation.getShowCollected().equalsIgnoreCase("TIME_SPAN") || donation.getShowCollected().equalsIgnoreCase("ALL_TIME"))) {
            isAnythingAvailable = true;
            if (donation.getShowCollected().equalsIgnoreCase("TODAY")) {
                tvCollectedPeriod.setText(R.string.donation_collected_today);
            } else if (donation.getShowCollected().equalsIgnoreCase("ALL_TIME") || donation.getShowCollected().equalsIgnoreCase("TIME_SPAN")) {
                tvCollectedPeriod.setText(R.string.donation_collected_all_time);
            }
            // Shows zero until the first result; with previousAmount still 0 the first result
            // counts up from zero.
            tvCollectedAmount.setText(CurrencyHelper.getCurrency(0));
            getDonationAmount();
        } else {
            llCollectedAmount.setVisibility(View.GONE);
        }

        // Collected by cash
        if (donation.getCashAmount() != null && donation.getCashAmount().intValue() > 0) {
            tvCollectedCashAmount.setText(CurrencyHelper.getCurrency(donation.getCashAmount().intValue()));
        } else {
            llCollectedCashAmount.setVisibility(View.GONE);
        }

        // Collection target
        if (donation.isTargetAmountVisible() && donation.getTargetAmount() != null) {
            isAnythingAvailable = true;
            tvTargetAmount.setText(CurrencyHelper.getCurrency(donation.getTargetAmount().intValue()));
        } else {
            llTarget.setVisibility(View.GONE);
        }

        // Cash alone does not keep the collected block visible; only a collected mode or a visible
        // target does.
        if (!isAnythingAvailable) {
            llCollected.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(getImageUrl())) {
            viewCollectedBorder.setVisibility(View.GONE);
        }

        // Your balance
        tvBalance.setText(getString(R.string.donation_your_balance, CurrencyHelper.getCurrency(DataController.getInstance().getUserMembership().getBalance())));

        // Amount
        if (donation.getEndDate().before(new Date())) {
            tvBalance.setVisibility(View.GONE);
            llAmount.setVisibility(View.GONE);
            tvDonationClosed.setVisibility(View.VISIBLE);
        } else {
            // Restore last entered amount
            int amount = prefs.getInt("donationAmount" + donation.get_id(), 0);
            if (CurrencyHelper.getEuros(amount) > 0) {
                etAmount.setText(String.valueOf(CurrencyHelper.getEuros(amount)));
            }
            if (amount % 100 > 0) {
                etAmountCent.setText(CurrencyHelper.getCents(amount));
            }
        }

        // Body
        HtmlTextView tvBody = ((HtmlTextView) findViewById(R.id.tvBody));
        if (tvBody != null) {
            if (!TextUtils.isEmpty(donation.getDescription())) {
                tvBody.setHtml(donation.getDescription(), new HtmlHttpImageGetter(tvBody));
            } else {
                tvBody.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removing any pending callback first keeps at most one reload queued, even when initBody on
     * each resume or onMembershipResult calls this while a reload is already waiting.
     */
    private void getDonationAmount() {
        if (!isFinishing()) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, RELOAD_DELAY);

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
            volleyFeedLoader.getDonationAmount(donation.get_id());
        }
    }

    /**
     * Picks the total that matches the showCollected mode; a null total is skipped and leaves the
     * shown value as it is.
     */
    public void onDonationAmountResult(DonationAmount donationAmount) {
        if (donation != null && donation.getShowCollected() != null) {
            if (donation.getShowCollected().equalsIgnoreCase("TODAY")) {
                if (donationAmount.getAmountToday() != null) {
                    animateAmount(donationAmount.getAmountToday());
                }
            } else if (donation.getShowCollected().equalsIgnoreCase("TIME_SPAN")) {
                if (donationAmount.getAmountTimeSpan() != null) {
                    animateAmount(donationAmount.getAmountTimeSpan());
                }
            } else if (donation.getShowCollected().equalsIgnoreCase("ALL_TIME")) {
                if (donationAmount.getAmount() != null) {
                    animateAmount(donationAmount.getAmount());
                }
            }
        }
    }

    /**
     * An increase pulses the text to 1.3 times its size for 500 ms and counts up; e.g. from 1000
     * to 1500 with 600 ms left, elapsed is 400/1000 = 0.4, so the tick shows 1000 + round(500 *
     * 0.4) = 1200.
     */
    private void animateAmount(final int amount) {
        if (amount <= previousAmount) {
            tvCollectedAmount.setText(CurrencyHelper.getCurrency(amount));
        } else {
            tvCollectedAmount.animate().scaleX(1.3f).scaleY(1.3f).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    tvCollectedAmount.animate().scaleX(1).scaleY(1);
                }
            });

            final int startAmount = previousAmount;
            final int difference = amount - startAmount;
            new CountDownTimer(ANIMATION_DURATION_TOTAL, ANIMATION_DURATION_STEP) {
                public void onTick(long millisUntilFinished) {
                    int currentAmount = startAmount + (int) Math.round(difference * ((double) (ANIMATION_DURATION_TOTAL - millisUntilFinished) / ANIMATION_DURATION_TOTAL));
                    tvCollectedAmount.setText(CurrencyHelper.getCurrency(currentAmount));
                }

                public void onFinish() {
                    tvCollectedAmount.setText(CurrencyHelper.getCurrency(amount));
                    previousAmount = amount;
                }
            }.start();
        }
    }

    /**
     * Non-digits are stripped, so a euro entry of "12,50" reads as 1250 euros; a string of digits
     * too long for an int throws NumberFormatException, which goes to the catch below.
     */
    private void confirmDonation() {
        try {
            String eurosString = etAmount.getText().toString().replaceAll("[^0-9]+", "");
            int euros = 0;
            if (eurosString.length() > 0) {
                euros = Integer.parseInt(eurosString);
            }

            String centsString = etAmountCent.getText().toString().replaceAll("[^0-9]+", "");
            int cents = 0;
            // A cents entry with a leading zero is taken as it is, e.g. "05" gives 5; otherwise
            // one digit counts as tens, e.g. "5" gives 50, while "50" stays 50.
            if (centsString.length() > 0 && centsString.substring(0, 1).equalsIgnoreCase("0")) {
                if (centsString.length() > 0) {
                    cents += Integer.parseInt(centsString);
                }
            } else {
                if (centsString.length() > 0) {
                    cents = Integer.parseInt(centsString);
                }
                if (cents < 10) {
                    cents *= 10;
                }
            }

            int amount = euros * 100 + cents;
            // The balance check comes before the range check, and a valid amount lies between 1
            // and 2999999 cents.
            if (amount > DataController.getInstance().getUserMembership().getBalance()) {
                Toast.makeText(this, R.string.donation_toast_insufficient_balance, Toast.LENGTH_LONG).show();
            } else if (amount <= 0 || amount >= 3000000) {
                Toast.makeText(this, R.string.donation_toast_invalid_amount, Toast.LENGTH_LONG).show();
            } else {
                dialogConfirm(amount);
            }
        } catch (NumberFormatException ex) {
            Log.d(ActDetailDonation.this.getClass().getSimpleName(), "Unable to format input");
            Toast.makeText(this, R.string.donation_toast_invalid_amount, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Declining does nothing; the dialog is not shown if the activity is already finishing.
     */
    private void dialogConfirm(final int amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.donation_dialog_title);
        builder.setMessage(getString(R.string.donation_dialog_text, CurrencyHelper.getCurrency(amount)));
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                donate(amount);
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * The amount field and the button stay disabled until a result method runs; the amount is
     * saved before the payment result is known, so it is restored next time even if the payment
     * failed.
     */
    private void donate(int amount) {
        progressBarLoading.setVisibility(View.VISIBLE);
        etAmount.setEnabled(false);
        btnDonate.setEnabled(false);

        String membershipId = DataController.getInstance().getUserMembership().get_id();

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.addMembershipPayment(membershipId, donation.get_id(), "DONATION", amount, null);

        // Save current amount
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("donationAmount" + donation.get_id(), amount);
        editor.apply();

        UtilAnalytics.logEvent(this, "Donation Donate");
    }

    /**
     * Reloads the membership so that onMembershipResult can show the new balance.
     */
    public void membershipPaymentSuccess() {
        // Get user membership to get the current balance
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.getUserMembership();
    }

    /**
     * Shows the new balance, enables input again and refreshes the collected amount at once, which
     * also restarts the five-second timer.
     */
    public void onMembershipResult() {
        progressBarLoading.setVisibility(View.GONE);

        // Update your balance
        tvBalance.setText(getString(R.string.donation_your_balance, CurrencyHelper.getCurrency(DataController.getInstance().getUserMembership().getBalance())));

        Toast.makeText(this, R.string.donation_toast_success, Toast.LENGTH_LONG).show();

        etAmount.setEnabled(true);
        btnDonate.setEnabled(true);
        getDonationAmount();
    }

    public void paymentFailed() {
        progressBarLoading.setVisibility(View.GONE);
        etAmount.setEnabled(true);
        btnDonate.setEnabled(true);

        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the large URL of the first image, or null when there is no donation or no image;
     * this choice decides between the header layout and the plain layout.
     */
    private String getImageUrl() {
        if (donation != null) {
            if (donation.getImages() != null && donation.getImages().size() > 0) {
                return ImageHelper.getLargeImageById(this, donation.getImages().get(0).get_id());
            }
        }
        return null;
    }

    /**
     * The 23:59 test reads the donation's own end date while the text formats the date passed in;
     * both callers pass that same end date. E.g. 18:00 or 23:30 shows date and time, and 23:59
     * shows only the date.
     */
    private String getEndDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(donation.getEndDate());
        // An end time of 23:59 means the whole day, so the time is left out
        if (cal.get(Calendar.HOUR_OF_DAY) < 23 || cal.get(Calendar.MINUTE) < 59) {
            return getString(R.string.donations_closes, DateHelper.getSimpleDateFormat(this, date));
        } else {
            return getString(R.string.donations_closes, DateHelper.getDateNoTime(this, date));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
