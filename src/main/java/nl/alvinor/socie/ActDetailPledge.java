/*
 * Shows a user's yearly pledge for one fund and lets them make or change it. onCreate looks up the
 * module and pledge settings by the intent's ids, binds the views and asks VolleyFeedLoader for
 * the current pledge. onPledgeResult either shows that pledge read-only, or requests the previous
 * year's pledge; onPledgePreviousResult then opens the form in edit mode. Every init method
 * rebuilds its section from the shared fields pledge, pledgePrevious, inEditMode and the month
 * arrays. Submitting validates the input and starts ActPledgeConfirm, and an OK result from that
 * screen clears both pledges and reloads from the start.
 */
package nl.alvinor.socie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActDetailPledge extends ParentCommunityActivity {

    private SimpleDraweeView imgAvatar;
    private TextView tvAvatar;
    private TextView tvFundsName;
    private TextView tvName1;
    private TextView tvName2;
    private TextView tvContent;
    private TextView tvYear;
    private TextView tvAmount;
    private LinearLayout llAmount;
    private EditText etAmountEuro;
    private EditText etAmountCent;
    private TextView tvAmountPerTerm;
    private TextView tvTerms;
    private TextView tvTermsDetail;
    private TextView tvTermsEdit;
    private Spinner spTerms;
    private Spinner spTermsDetail;
    private LinearLayout llTermsDetail;
    private TextView tvPayment;
    private TextView tvIban;
    private Spinner spPaymentType;
    private EditText etIban;
    private TextView btnPledgeSubmit;
    private LinearLayout llPreviousPledge;
    private TextView tvPreviousYear;
    private TextView tvPreviousAmount;
    private LinearLayout llDemoMode;

    private nl.alvinor.socie.model.Module module;
    private LoadingViewHelper loadingViewHelper;

    private PledgeSettings pledgeSettings;
    private Pledge pledge;
    private Pledge pledgePrevious;

    /**
     * Starts true. It becomes false only when a current pledge with a year arrives, and true again
     * after the previous pledge loads. Every init method uses it to choose between editable
     * spinners and fields or plain read-only texts.
     */
    private boolean inEditMode = true;

    /**
     * Parallel arrays with one slot per 'X' in the user-selection term's value. They are null
     * whenever the chosen term is not a user selection. The month dialog toggles monthsChecked in
     * place, and that is how the user's choice reaches getTermTypeOfInput and
     * getSelectedMonthNames.
     */
    private String[] monthNames;
    private boolean[] monthsChecked;

    /**
     * Request code for ActPledgeConfirm, checked again in onActivityResult.
     */
    private static final int PLEDGE_RESULT = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.module = DataController.getInstance().getModule(getIntent().getStringExtra("module_id"));
        this.pledgeSettings = DataController.getInstance().getPledgeSettings(getIntent().getStringExtra("id"));

        // Without both the module and the settings there is nothing to show, so the activity
        // closes before any layout is set.
        if (this.module == null || this.pledgeSettings == null) {
            finish();
            return;
        }

        this.setContentView(R.layout.activity_detail_pledge);
        ToolbarHelper.init(this, this.pledgeSettings.getName());

        this.loadingViewHelper = new LoadingViewHelper();
        this.loadingViewHelper.init(this, this.module);

        this.llDemoMode = (LinearLayout) findViewById(R.id.llDemoMode);

        this.imgAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);
        this.tvAvatar = (TextView) findViewById(R.id.tvAvatar);
        this.tvFundsName = (TextView) findViewById(R.id.tvFundsName);
        this.tvName1 = (TextView) findViewById(R.id.tvName1);
        this.tvName2 = (TextView) findViewById(R.id.tvName2);
        this.tvContent = (TextView) findViewById(R.id.tvContent);

        this.llPreviousPledge = (LinearLayout) findViewById(R.id.llPreviousPledge);
        this.tvPreviousYear = (TextView) findViewById(R.id.tvPreviousYear);
        this.tvPreviousAmount = (TextView) findViewById(R.id.tvPreviousAmount);
        this.tvAmountPerTerm = (TextView) findViewById(R.id.tvAmountPerTerm);

        this.tvYear = (TextView) findViewById(R.id.tvYear);
        this.tvAmount = (TextView) findViewById(R.id.tvAmount);
        this.llAmount = (LinearLayout) findViewById(R.id.llAmount);
        this.etAmountEuro = (EditText) findViewById(R.id.etAmountEuro);
        this.etAmountCent = (EditText) findViewById(R.id.etAmountCent);

        // Either amount field changing recomputes the per-term amount. Passing nulls makes
        // showAmountPerTerm read both fields through getAmountFromInput.
        TextWatcher amountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showAmountPerTerm(null, null);
            }
        };

        this.etAmountEuro.addTextChangedListener(amountWatcher);
        this.etAmountCent.addTextChangedListener(amountWatcher);

        this.tvTerms = (TextView) findViewById(R.id.tvTerms);
        this.tvTermsDetail = (TextView) findViewById(R.id.tvTermsDetail);
        this.tvTermsEdit = (TextView) findViewById(R.id.tvTermsEdit);
        this.spTerms = (Spinner) findViewById(R.id.spTerms);
        this.spTermsDetail = (Spinner) findViewById(R.id.spTermsDetail);
        this.llTermsDetail = (LinearLayout) findViewById(R.id.llTermsDetail);
        this.llTermsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user-selection term has a month list to pick from. The position check
                // guards against a spinner that has no selection yet.
                if (spTerms.getSelectedItemPosition() >= 0 && pledgeSettings.getPaymentTerms().get(spTerms.getSelectedItemPosition()).isUserSelection()) {
                    openTermDetailDialog();
                }
            }
        });

        this.tvPayment = (TextView) findViewById(R.id.tvPayment);
        this.tvIban = (TextView) findViewById(R.id.tvIban);
        this.spPaymentType = (Spinner) findViewById(R.id.spPaymentType);
        this.etIban = (EditText) findViewById(R.id.etIban);

        this.btnPledgeSubmit = (TextView) findViewById(R.id.btnPledgeSubmit);
        this.btnPledgeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a stored pledge is shown, the button reads Edit. It reloads the previous
                // pledge, and that result switches to edit mode while keeping the current pledge
                // for prefilling. In edit mode the button validates the input and submits.
                if (!inEditMode) getPreviousPledge();
                else continuePledgeSubmit();
            }
        });

        this.loadCurrentPledge();
        UtilAnalytics.logScreen(this, "Pledge");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading view until one of the result callbacks or requestFailed hides it.
     */
    private void loadCurrentPledge() {
        this.loadingViewHelper.loading();

        VolleyFeedLoader loader = new VolleyFeedLoader(this, this);
        loader.getPledgeCurrent(this.pledgeSettings.getId());
    }

    /**
     * Receives the current pledge. It is ignored once the activity is finishing, so a finished
     * screen is never rebuilt.
     */
    public void onPledgeResult(Pledge p) {
        if (isFinishing()) return;

        // A pledge without a year counts as no pledge, and the flow falls through to loading the
        // previous one.
        if (p != null && p.getYear() != null) {
            this.pledge = p;
            this.inEditMode = false;

            // The month arrays must exist before initView so that initTerms can list the chosen
            // months. On the first load spTerms has no selection yet, so the arrays come from the
            // pledge's own term string.
            this.setMonthsForUserSelection();

            this.initView();
            this.loadingViewHelper.hide();
        } else {
            this.getPreviousPledge();
        }
    }

    private void getPreviousPledge() {
        this.loadingViewHelper.loading();

        VolleyFeedLoader loader = new VolleyFeedLoader(this, this);
        loader.getPledgePrevious(this.pledgeSettings.getId());
    }

    /**
     * The previous pledge may be null. Either way the form opens in edit mode, and pledge keeps
     * any current pledge so its values prefill the fields.
     */
    public void onPledgePreviousResult(Pledge p) {
        if (isFinishing()) return;

        this.pledgePrevious = p;
        this.inEditMode = true;

        this.initView();
        this.loadingViewHelper.hide();
    }

    /**
     * Button states: no pledge gives Continue; a shown pledge that allows edits gives Edit; a
     * pledge being edited gives Continue; a shown pledge without edits hides the button.
     * initTermsDetail must run after initTerms because it reads the spTerms selection.
     */
    private void initView() {
        if (this.pledge == null) {
            this.btnPledgeSubmit.setText(R.string.pledge_btn_continue);
        } else {
            if (this.pledgeSettings.isAllowEdits() && !this.inEditMode) {
                this.btnPledgeSubmit.setText(R.string.common_edit);
            } else {
                if (this.inEditMode) {
                    this.btnPledgeSubmit.setText(R.string.pledge_btn_continue);
                } else {
                    this.btnPledgeSubmit.setVisibility(View.GONE);
                }
            }
        }

        this.initPerson();
        this.initAmount();
        this.initTerms();
        this.initTermsDetail();
        this.initPayment();
    }

    /**
     * Resetting to GONE first makes repeated calls show the demo banner only while the settings
     * are in demo mode.
     */
    private void initPerson() {
        this.llDemoMode.setVisibility(View.GONE);
        if (this.pledgeSettings.isDemo()) {
            this.llDemoMode.setVisibility(View.VISIBLE);
        }

        this.tvFundsName.setText(this.pledgeSettings.getName());

        if (this.inEditMode) {
            this.tvContent.setVisibility(View.GONE);
        } else {
            this.tvContent.setVisibility(View.VISIBLE);
            this.tvContent.setText(this.pledgeSettings.getContent());
        }

        // The contact names come from the membership's extra fields. A missing first name leaves
        // tvName1 unchanged, while a missing second name hides tvName2.
        Membership membership = DataController.getInstance().getUserMembership();
        if (membership.getExtraFields().containsKey("scipioContactName1")) {
            this.tvName1.setText(String.valueOf(membership.getExtraFields().get("scipioContactName1")));
        }
        if (membership.getExtraFields().containsKey("scipioContactName2")) {
            this.tvName2.setText(String.valueOf(membership.getExtraFields().get("scipioContactName2")));
        } else {
            this.tvName2.setVisibility(View.GONE);
        }

        this.tvAvatar.setText(MembershipHelper.getAvatarInitials(DataController.getInstance().getUserMembership()));
        // With no avatar URL the image is hidden, which leaves tvAvatar with the initials.
        String avatar = MembershipHelper.getAvatarUrl(this, DataController.getInstance().getUserMembership(), true);
        if (avatar != null) {
            this.imgAvatar.setVisibility(View.VISIBLE);
            this.imgAvatar.setImageURI(avatar);
        } else {
            this.imgAvatar.setVisibility(View.GONE);
        }
    }

    private void initAmount() {
        // Each branch below reopens the views it needs, so the amount section starts from a fixed
        // state on every call.
        this.tvYear.setText(getString(R.string.pledge_label_amount_1, this.pledgeSettings.getYear()));
        this.tvAmount.setVisibility(View.GONE);
        this.tvAmountPerTerm.setVisibility(View.GONE);
        this.llAmount.setVisibility(View.VISIBLE);
        this.llPreviousPledge.setVisibility(View.GONE);

        if (this.inEditMode) {
            if (this.pledge == null) {
                // A new pledge starts from the default amount. The euro part is written only when
                // it is positive, and the cent part is always written.
                int euros = CurrencyHelper.getEuros(this.pledgeSettings.getDefaultAmount());
                if (euros > 0) this.etAmountEuro.setText(String.valueOf(euros));
                this.etAmountCent.setText(String.valueOf(CurrencyHelper.getCents(this.pledgeSettings.getDefaultAmount())));

                if (this.pledgeSettings.isShowProposal()) {
                    // The proposal falls back to the default amount when there is no usable
                    // previous amount: null, no comma, or "0,00".
                    if (this.pledgePrevious == null || this.pledgePrevious.getAmount() == null || !this.pledgePrevious.getAmount().contains(",") || this.pledgePrevious.getAmount().equalsIgnoreCase("0,00")) {
                        /*Set default amount*/
                        if (this.pledgeSettings.getDefaultAmount() > 0) {
                            this.etAmountEuro.setText(String.valueOf(CurrencyHelper.getEuros(this.pledgeSettings.getDefaultAmount())));
                            this.etAmountCent.setText(String.valueOf(CurrencyHelper.getCents(this.pledgeSettings.getDefaultAmount())));
                        }
                    } else {
                        /*Set previous pledge amount with increase*/

                        String amountStringE = this.pledgePrevious.getAmount().substring(0, this.pledgePrevious.getAmount().indexOf(","));
                        // The euro and cent parts are joined into one cent count. For example,
                        // "12,50" becomes 1250, and an increase of 1.05 gives round(1312.5) =
                        // 1313, shown as 13 and 13.
                        String amountStringC = this.pledgePrevious.getAmount().substring(this.pledgePrevious.getAmount().indexOf(",") + 1);

                        try {
                            int previousAmount = Integer.valueOf(amountStringE + amountStringC);
                            if (this.pledgeSettings.getAmountIncrease() != null) {
                                previousAmount = (int) Math.round(previousAmount * this.pledgeSettings.getAmountIncrease().doubleValue());
                            }

                            this.etAmountEuro.setText(String.valueOf(CurrencyHelper.getEuros(previousAmount)));
                            this.etAmountCent.setText(String.valueOf(CurrencyHelper.getCents(previousAmount)));

                        } catch (NumberFormatException e) {
                            // An unparsable previous amount leaves the default amount already
                            // written above.
                            Log.e("ActDetailPledge", "Failed to parse string");
                        }

                    }
                }
            } else {
                // While editing an existing pledge, its "euros,cents" string is split straight
                // into the two fields, and the per-term amount is shown from those same parts.
                if (this.pledge.getAmount().contains(",")) {
                    String amountStringE = this.pledge.getAmount().substring(0, this.pledge.getAmount().indexOf(","));
                    String amountStringC = this.pledge.getAmount().substring(this.pledge.getAmount().indexOf(",") + 1);
                    this.etAmountEuro.setText(amountStringE);
                    this.etAmountCent.setText(amountStringC);

                    showAmountPerTerm(amountStringE, amountStringC);
                }
            }
        } else {

            // Read-only mode replaces the input fields with the pledge's amount text. The per-term
            // line appears only when the settings ask for it and the amount can be split at its
            // comma.
            this.llAmount.setVisibility(View.GONE);
            this.tvAmount.setVisibility(View.VISIBLE);
            this.tvAmount.setText("€ " + this.pledge.getAmount());
            if (this.pledgeSettings.isShowTermAmount() && this.pledge.getAmount().contains(",")) {
                showAmountPerTerm(this.pledge.getAmount().substring(0, this.pledge.getAmount().indexOf(",")), this.pledge.getAmount().substring(this.pledge.getAmount().indexOf(",") + 1));
            }
        }

        // The previous-year box appears only in edit mode, only when the settings enable it, and
        // only for a previous amount other than "0,00".
        if (this.inEditMode && this.pledgeSettings.isShowPrevious() && this.pledgePrevious != null && this.pledgePrevious.getAmount() != null && !this.pledgePrevious.getAmount().equalsIgnoreCase("0,00")) {
            this.llPreviousPledge.setVisibility(View.VISIBLE);
            this.tvPreviousYear.setText(getString(R.string.pledge_label_amount_3, this.pledgePrevious.getYear()));
            this.tvPreviousAmount.setText("€ " + this.pledgePrevious.getAmount());
        }
    }

    /**
     * In read-only mode the spinner is swapped for a text that shows the term name.
     */
    private void initTerms() {
        this.spTerms.setVisibility(View.VISIBLE);
        this.tvTerms.setVisibility(View.GONE);

        if (this.inEditMode) {
            List<String> terms = new ArrayList<>();
            int preSelection = -1;
            int defaultSelection = 0;

            // The stored pledge term is matched, ignoring case, against each term's own value or,
            // for terms with sub-types, against any sub-type value. The last match wins, and the
            // last term marked default becomes the fallback.
            for (int i = 0; i < this.pledgeSettings.getPaymentTerms().size(); i++) {
                terms.add(this.pledgeSettings.getPaymentTerms().get(i).getName());
                if (this.pledge != null && this.pledge.getTerms() != null) {
                    if (this.pledgeSettings.getPaymentTerms().get(i).getValue() != null) {
                        if (this.pledgeSettings.getPaymentTerms().get(i).getValue().equalsIgnoreCase(this.pledge.getTerms())) {
                            preSelection = i;
                        }
                    } else {
                        for (PledgeTermType subType : this.pledgeSettings.getPaymentTerms().get(i).getValueTypes()) {
                            if (subType.getValue().equalsIgnoreCase(this.pledge.getTerms())) {
                                preSelection = i;
                            }
                        }
                    }
                }
                if (this.pledgeSettings.getPaymentTerms().get(i).isDefault()) {
                    defaultSelection = i;
                }
            }

            // Check if something got preselected
            if (preSelection == -1) preSelection = defaultSelection;

            ArrayAdapter<String> termAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, terms);
            termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spTerms.setAdapter(termAdapter);
            // A term change rebuilds the month arrays, the detail row and the per-term amount,
            // because all three depend on the selected term.
            this.spTerms.setSelection(preSelection);
            this.spTerms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    setMonthsForUserSelection();
                    initTermsDetail();
                    showAmountPerTerm(null, null);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } else {
            this.spTerms.setVisibility(View.GONE);
            this.tvTerms.setVisibility(View.VISIBLE);

            // getTermTypeForValue falls back to the user-selection term, so a custom month pattern
            // still gets a name. For example, it might read "Name (January, March)" when months
            // are checked.
            PledgeTermType termType = this.getTermTypeForValue(this.pledge.getTerms());

            if (termType != null) {
                String termText = termType.getName();
                if (termType.isUserSelection() && this.getSelectedMonthNames().length() > 0) {
                    termText = termText + " (" + this.getSelectedMonthNames() + ")";
                }
                this.tvTerms.setText(termText);
            }
        }
    }

    /**
     * Every detail view is hidden first, then only the views for the current case are shown again.
     */
    private void initTermsDetail() {
        this.llTermsDetail.setVisibility(View.GONE);
        this.tvTermsDetail.setVisibility(View.GONE);
        this.spTermsDetail.setVisibility(View.GONE);
        this.tvTermsEdit.setVisibility(View.GONE);

        if (this.inEditMode) {
            // Set available terms detail
            if (this.pledgeSettings.getPaymentTerms().get(this.spTerms.getSelectedItemPosition()).getValueTypes() == null) {
                this.tvTermsDetail.setVisibility(View.VISIBLE);

                if (this.pledgeSettings.getPaymentTerms().get(this.spTerms.getSelectedItemPosition()).isUserSelection()) {
                    this.llTermsDetail.setVisibility(View.VISIBLE);
                    this.tvTermsEdit.setVisibility(View.VISIBLE);
                    if (this.monthsChecked == null || this.monthsChecked.length == 0) {
                        // Use description text
                        this.tvTermsDetail.setText(this.pledgeSettings.getPaymentTerms().get(this.spTerms.getSelectedItemPosition()).getName());
                    } else {
                        this.tvTermsDetail.setText(this.getSelectedMonthNames());
                    }
                }
            } else {
                // Terms with sub-types get a second spinner. It preselects the sub-type whose
                // value matches the pledge's terms and otherwise uses index 0. A change there only
                // refreshes the per-term amount.
                List<PledgeTermType> termTypes = this.pledgeSettings.getPaymentTerms().get(this.spTerms.getSelectedItemPosition()).getValueTypes();
                List<String> termTypeNames = new ArrayList<>();
                int preSelection = 0;

                for (int i = 0; i < termTypes.size(); i++) {
                    termTypeNames.add(termTypes.get(i).getName());
                    if (this.pledge != null && termTypes.get(i).getValue().equalsIgnoreCase(this.pledge.getTerms())) {
                        preSelection = i;
                    }
                }

                ArrayAdapter<String> termAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, termTypeNames);
                termAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.spTermsDetail.setAdapter(termAdapter);
                this.spTermsDetail.setSelection(preSelection);
                this.spTermsDetail.setVisibility(View.VISIBLE);
                this.spTermsDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        showAmountPerTerm(null, null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                this.llTermsDetail.setVisibility(View.VISIBLE);
            }
        } else {
            // Read-only mode shows the name of the sub-type whose value equals the pledge's terms.
            // Terms without sub-types leave the detail row hidden.
            for (PledgeTermType paymentTerm : this.pledgeSettings.getPaymentTerms()) {
                if (paymentTerm.getValueTypes() != null) {
                    for (PledgeTermType termValue : paymentTerm.getValueTypes()) {
                        if (termValue.getValue() != null && termValue.getValue().equalsIgnoreCase(this.pledge.getTerms())) {
                            this.tvTermsDetail.setText(termValue.getName());

                            this.tvTermsDetail.setVisibility(View.VISIBLE);
                            this.llTermsDetail.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * This follows the same pattern as initTerms: a spinner in edit mode, and a text plus an
     * optional IBAN line otherwise.
     */
    private void initPayment() {
        this.tvPayment.setVisibility(View.GONE);
        this.tvIban.setVisibility(View.GONE);
        this.spPaymentType.setVisibility(View.VISIBLE);
        this.etIban.setVisibility(View.GONE);

        if (this.inEditMode) {
            List<String> payments = new ArrayList<>();
            int preSelection = -1;
            int defaultSelection = 0;

            // Preselects the payment type whose id matches the pledge's payment id, ignoring case.
            // Otherwise it falls back to the last type marked default, or to index 0.
            for (int i = 0; i < this.pledgeSettings.getPaymentTypes().size(); i++) {
                payments.add(this.pledgeSettings.getPaymentTypes().get(i).getName());
                if (this.pledge != null && this.pledge.getPaymentId() != null && this.pledgeSettings.getPaymentTypes().get(i).getId().equalsIgnoreCase(this.pledge.getPaymentId())) {
                    preSelection = i;
                }
                if (this.pledgeSettings.getPaymentTypes().get(i).isDefault()) {
                    defaultSelection = i;
                }
            }

            // Check if something got preselected
            if (preSelection == -1) preSelection = defaultSelection;

            ArrayAdapter<String> paymentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, payments);
            paymentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.spPaymentType.setAdapter(paymentAdapter);
            this.spPaymentType.setSelection(preSelection);
            this.spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The IBAN field is visible only for payment types that need an IBAN.
                    if (pledgeSettings.getPaymentTypes().get(position).isRequiresIban()) {
                        etIban.setVisibility(View.VISIBLE);
                    } else {
                        etIban.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The IBAN is prefilled from the previous pledge first and from the member's own IBAN
            // second. Otherwise the field keeps its current text.
            if (this.pledgePrevious != null && !TextUtils.isEmpty(this.pledgePrevious.getIban())) {
                this.etIban.setText(this.pledgePrevious.getIban());
            } else if (!TextUtils.isEmpty(DataController.getInstance().getUserMembership().getPerson().getIban())) {
                this.etIban.setText(DataController.getInstance().getUserMembership().getPerson().getIban());
            }
        } else {
            this.spPaymentType.setVisibility(View.GONE);
            this.tvPayment.setVisibility(View.VISIBLE);
            for (PledgePaymentType pt : this.pledgeSettings.getPaymentTypes()) {
                if (pt.getId().equalsIgnoreCase(this.pledge.getPaymentId())) {
                    this.tvPayment.setText(pt.getName());
                }
            }

            // Only an IBAN longer than 10 characters is shown, in the IBAN library's formatted
            // string form.
            if (this.pledge.getIban() != null && this.pledge.getIban().length() > 10) {
                this.tvIban.setVisibility(View.VISIBLE);
                this.tvIban.setText(IBAN.valueOf(this.pledge.getIban()).toString());
            }
        }
    }

    /**
     * All checks happen before anything is sent. Any exception during reading or validation, such
     * as an IBAN that cannot be parsed, ends in a try-again toast.
     */
    private void continuePledgeSubmit() {
        try {
            int amount = this.getAmountFromInput();
            PledgeTermType termType = this.getTermTypeOfInput();
            PledgePaymentType paymentTypeDetails = this.pledgeSettings.getPaymentTypes().get(this.spPaymentType.getSelectedItemPosition());

            // The amount is in cents, so only 1 to 2,999,999 cents pass, that is up to 29,999.99.
            if (amount <= 0 || amount >= 3000000) {
                Toast.makeText(this, R.string.donation_toast_invalid_amount, Toast.LENGTH_LONG).show();
            } else if (termType.getValue().equalsIgnoreCase("------------")) {
                Toast.makeText(this, R.string.donation_toast_invalid_terms, Toast.LENGTH_LONG).show();
            } else if (paymentTypeDetails.isRequiresIban() && !CurrencyHelper.isValidIban(this.etIban.getText().toString())) {
                Toast.makeText(this, R.string.donation_toast_invalid_iban, Toast.LENGTH_LONG).show();
            } else {
                String iban = "";
                if (this.pledgeSettings.getPaymentTypes().get(this.spPaymentType.getSelectedItemPosition()).isRequiresIban()) {
                    // The IBAN is upper-cased and stored in the library's plain form. Payment
                    // types without an IBAN send an empty string.
                    iban = IBAN.valueOf(this.etIban.getText().toString().toUpperCase()).toPlainString();
                }

                Intent pledge = new Intent(this, ActPledgeConfirm.class);
                pledge.putExtra("pledgeId", this.pledgeSettings.getId());
                pledge.putExtra("fundName", this.pledgeSettings.getName());
                pledge.putExtra("year", this.pledgeSettings.getYear());
                pledge.putExtra("amount", amount);
                pledge.putExtra("paymentType", paymentTypeDetails.getName());
                pledge.putExtra("paymentId", paymentTypeDetails.getId());
                pledge.putExtra("termName", termType.getName());
                pledge.putExtra("termValue", termType.getValue());
                pledge.putExtra("requiresIban", this.pledgeSettings.getPaymentTypes().get(this.spPaymentType.getSelectedItemPosition()).isRequiresIban());
                pledge.putExtra("iban", iban);
                pledge.putExtra("isDemo", this.pledgeSettings.isDemo());

                // A mandate is requested only for payment types that need one, and then only when
                // no previous mandate exists or the IBAN differs from the previous pledge's IBAN.
                // Otherwise the extra is left out.
                if (this.pledgeSettings.getPaymentTypes().get(this.spPaymentType.getSelectedItemPosition()).isRequiresMandate()) {
                    if (this.pledgePrevious == null || this.pledgePrevious.getMandateId() == null) {
                        pledge.putExtra("requiresMandate", true);
                    } else {
                        if (iban != null && !iban.equalsIgnoreCase(this.pledgePrevious.getIban())) {
                            pledge.putExtra("requiresMandate", true);
                        }
                    }
                }

                startActivityForResult(pledge, PLEDGE_RESULT);
                UtilAnalytics.logEvent(this, "Pledge Submit");
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.toast_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a confirmed pledge, both pledges are cleared so that the reload shows the fresh
        // state from the server instead of stale values.
        if (requestCode == PLEDGE_RESULT && resultCode == RESULT_OK) {
            // Refresh screen
            this.pledge = null;
            this.pledgePrevious = null;

            this.loadCurrentPledge();
        }
    }

    /**
     * Any failed load ends the screen after the failure toast, so the user never sees a half-built
     * form.
     */
    public void requestFailed() {
        this.loadingViewHelper.hide();
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
        this.finish();
    }

    private void openTermDetailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.pledge_label_amount_5);
        // The dialog toggles monthsChecked in place, so the empty click handler is enough. It
        // cannot be cancelled, so Done always runs and refreshes the detail text and the per-term
        // amount.
        builder.setMultiChoiceItems(this.monthNames, this.monthsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
            }
        });

        builder.setPositiveButton(R.string.common_done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                initTermsDetail();
                showAmountPerTerm(null, null);
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Non-digits are stripped from both fields. A digit string too long for an int makes the whole
     * result 0, which submit then rejects.
     */
    private int getAmountFromInput() {
        int euros = 0;
        int cents = 0;
        try {
            String amountE = this.etAmountEuro.getText().toString().replaceAll("[^0-9]+", "");
            if (amountE.length() > 0) euros = Integer.parseInt(amountE);

            String amountC = this.etAmountCent.getText().toString().replaceAll("[^0-9]+", "");
            if (amountC.length() > 0) cents = Integer.parseInt(amountC);

            // A single typed cent digit means tens of cents
            if (cents < 10 && this.etAmountCent.getText().toString().length() == 1) {
                cents *= 10;
            }
        } catch (NumberFormatException e) {
            return 0;
        }

        return (euros * 100) + cents;
    }

    /**
     * Given explicit parts, it joins them into cents, so "12" and "50" become 1250. With nulls it
     * reads the input fields instead.
     */
    private void showAmountPerTerm(String euros, String cents) {
        int amountTotal = 0;
        if (euros == null && cents == null) {
            amountTotal = this.getAmountFromInput();
        } else {
            try {
                amountTotal = Integer.parseInt(euros + cents);
            } catch (NumberFormatException e) {
                Log.e("ActDetailPledge", "Failed to parse string");
                amountTotal = 0;
            }
        }

        if (this.pledgeSettings.isShowTermAmount()) {
            if (amountTotal > 0) {
                String term = "";
                // The term starts as the stored pledge's term string and is replaced by the term
                // built from the current spinners when there is one.
                if (this.pledge != null) term = this.pledge.getTerms();

                if (this.getTermTypeOfInput() != null) {
                    term = this.getTermTypeOfInput().getValue();
                }

                // Each non-dash character is one payment term, and integer division splits the
                // amount. For example, 1200 cents over "X-X-X-X-X-X-" gives six terms of 200.
                term = term.replaceAll("-", "");
                if (term.length() > 0) {
                    int perTerm = amountTotal / term.length();
                    String perTermText = CurrencyHelper.getCurrency(perTerm);
                    this.tvAmountPerTerm.setVisibility(View.VISIBLE);
                    this.tvAmountPerTerm.setText(getString(R.string.pledge_label_amount_per_term, perTermText));
                }
            } else {
                // INVISIBLE rather than GONE keeps the line's space while the amount is zero.
                this.tvAmountPerTerm.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns a new term object rather than a settings entry, with the name and value the user
     * actually chose. It returns null when spTerms has nothing selected.
     */
    private PledgeTermType getTermTypeOfInput() {
        if (this.spTerms.getSelectedItemPosition() == -1) return null;

        PledgeTermType term = pledgeSettings.getPaymentTerms().get(this.spTerms.getSelectedItemPosition());
        String name = term.getName();
        String value = "";
        if (term.getValueTypes() == null) {
            if (term.isUserSelection()) {
                name = name.concat(" (" + this.tvTermsDetail.getText().toString() + ")");

                // Walks the template value. Each 'X' takes the next monthsChecked slot and stays
                // 'X' only when checked, and every other position becomes '-'. For example,
                // template "X-X" with checks [true, false] gives "X--".
                int monthPosition = 0;
                for (int i = 0; i < term.getValue().length(); i++) {
                    if (term.getValue().substring(i, i + 1).equalsIgnoreCase("X")) {
                        if (this.monthsChecked[monthPosition]) {
                            value = value.concat("X");
                        } else {
                            value = value.concat("-");
                        }
                        monthPosition += 1;
                    } else {
                        value = value.concat("-");
                    }
                }
            } else {
                value = term.getValue();
            }
        } else {
            // For terms with sub-types, the value comes from the second spinner and its name is
            // added in brackets.
            value = term.getValueTypes().get(this.spTermsDetail.getSelectedItemPosition()).getValue();
            name = name.concat(" (" + term.getValueTypes().get(this.spTermsDetail.getSelectedItemPosition()).getName() + ")");
        }

        PledgeTermType singleTerm = new PledgeTermType();
        singleTerm.setName(name);
        singleTerm.setValue(value);
        return singleTerm;
    }

    /**
     * Parent terms are matched on their own value. Sub-types are compared against the current
     * pledge's terms rather than against the argument.
     */
    private PledgeTermType getTermTypeForValue(String value) {
        for (PledgeTermType paymentTerm : this.pledgeSettings.getPaymentTerms()) {
            if (paymentTerm.getValue() != null) {
                if (paymentTerm.getValue().equalsIgnoreCase(value)) {
                    return paymentTerm;
                }
            } else {
                for (PledgeTermType termValue : paymentTerm.getValueTypes()) {
                    if (termValue.getValue() != null && termValue.getValue().equalsIgnoreCase(this.pledge.getTerms())) {
                        return paymentTerm;
                    }
                }
            }
        }


        // No match falls back to the first user-selection term, because a custom month pattern
        // equals no fixed value. It returns null only when no such term exists.
        for (PledgeTermType paymentTerm : this.pledgeSettings.getPaymentTerms()) {
            if (paymentTerm.isUserSelection()) {
                return paymentTerm;
            }
        }

        return null;
    }

    /**
     * The spinner's selection takes priority over the stored pledge's term, once the spinner has
     * one.
     */
    private void setMonthsForUserSelection() {
        PledgeTermType userSelectionOption = null;
        if (this.pledge != null) {
            userSelectionOption = getTermTypeForValue(this.pledge.getTerms());
        }
        if (this.spTerms.getSelectedItemPosition() >= 0) {
            userSelectionOption = this.pledgeSettings.getPaymentTerms().get(this.spTerms.getSelectedItemPosition());
        }

        if (userSelectionOption != null && userSelectionOption.isUserSelection()) {
            // The arrays get one slot per non-dash character of the template. The names come from
            // DateHelper for the template position of each 'X'.
            String termValue = userSelectionOption.getValue().replaceAll("-", "");
            this.monthNames = new String[termValue.length()];
            this.monthsChecked = new boolean[termValue.length()];

            int monthPosition = 0;
            for (int i = 0; i < userSelectionOption.getValue().length(); i++) {
                if (userSelectionOption.getValue().substring(i, i + 1).equalsIgnoreCase("X")) {
                    this.monthNames[monthPosition] = DateHelper.getMonthName(i);
                    // Checks copy the pledge's character at the same template position. For
                    // example, template "XX-X" and pledge "X--X" give [true, false, true], and
                    // with no pledge every slot stays false.
                    if (this.pledge != null) {
                        this.monthsChecked[monthPosition] = this.pledge.getTerms().substring(i, i + 1).equalsIgnoreCase("X");
                    }
                    monthPosition += 1;
                }
            }
        } else {
            this.monthNames = null;
            this.monthsChecked = null;
        }


    }

    /**
     * Joins the checked month names with ", " and cuts the trailing separator. With no arrays or
     * nothing checked it returns an empty string.
     */
    private String getSelectedMonthNames() {
        String monthNamesCompiled = "";
        if (this.monthNames != null) {
            for (int i = 0; i < this.monthNames.length; i++) {
                if (this.monthsChecked[i]) {
                    monthNamesCompiled = monthNamesCompiled.concat(this.monthNames[i] + ", ");
                }
            }
        }

        if (monthNamesCompiled.length() > 2) {
            monthNamesCompiled = monthNamesCompiled.substring(0, monthNamesCompiled.length() - 2);
        }

        return monthNamesCompiled;
    }
}
