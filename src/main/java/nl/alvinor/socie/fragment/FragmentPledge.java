/*
 * Shows the user's pledge for a fund module, either as read-only text for a pledge already made
 * for the year or as a form built from the fund's pledge settings. While no settings are held,
 * onResume asks the feed loader for the current pledge. onChurchPledgeResult then either keeps
 * that pledge or, when there is none for the year, requests the settings, which arrive in
 * onChurchPledgePreviousResult. Both paths end in initView, whose steps each branch on whether
 * pledge is null. Submitting checks the amount and IBAN and passes everything to a confirm
 * activity, whose OK result clears both loaded objects so the next resume loads again.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import nl.garvelink.iban.Modulo97;
import nl.alvinor.socie.ActPledgeConfirmOld;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.PledgeOld;
import nl.alvinor.socie.model.PledgeSettingsOld;
import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentPledge extends Fragment {

    /**
     * Request code for the confirm activity; onActivityResult only clears state for results
     * carrying this code with RESULT_OK.
     */
    private static final int PLEDGE_RESULT = 1000;

    private nl.alvinor.socie.model.Module module;

    private LoadingViewHelper loadingViewHelper;

    private SimpleDraweeView imgAvatar;
    private TextView tvAvatar;
    private TextView tvFundsName;
    private TextView tvName1;
    private TextView tvName2;

    private TextView tvContent;

    private LinearLayout llPreviousPledge;
    private TextView tvPreviousYear;
    private TextView tvPreviousAmount;
    private TextView tvYear;
    private TextView tvAmount;

    private LinearLayout llAmount;
    private EditText etAmountEuro;
    private EditText etAmountCent;

    private TextView tvTerms;
    private Spinner spTerms;
    private TextView tvPayment;
    private TextView tvIban;
    private Spinner spPaymentType;
    private EditText etIban;

    private TextView btnPledgeSubmit;

    /**
     * Pledge already made for the year. When non-null, every init step shows read-only text
     * instead of inputs, and the submit button is hidden.
     */
    private PledgeOld pledge;
    /**
     * Settings for a new pledge: fund, year, terms, payment types and previous pledge. Being
     * non-null also marks loading as finished, so onResume skips the request and onCreateView
     * builds the form at once.
     */
    private PledgeSettingsOld pledgeSettingsOld;

    public static FragmentPledge newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);

        FragmentPledge fragment = new FragmentPledge();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * module stays null when there are no arguments or the id is unknown to DataController.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_church_pledges, container, false);

        readBundle(getArguments());

        // Without a module no view fields or loadingViewHelper are set up. onResume checks
        // loadingViewHelper, so no request is made in this case.
        if (module == null) {
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);

        imgAvatar = (SimpleDraweeView) view.findViewById(R.id.imgAvatar);

        tvAvatar = (TextView) view.findViewById(R.id.tvAvatar);
        tvFundsName = (TextView) view.findViewById(R.id.tvFundsName);
        tvName1 = (TextView) view.findViewById(R.id.tvName1);
        tvName2 = (TextView) view.findViewById(R.id.tvName2);

        tvContent = (TextView) view.findViewById(R.id.tvContent);

        llPreviousPledge = (LinearLayout) view.findViewById(R.id.llPreviousPledge);
        tvPreviousYear = (TextView) view.findViewById(R.id.tvPreviousYear);
        tvPreviousAmount = (TextView) view.findViewById(R.id.tvPreviousAmount);

        tvYear = (TextView) view.findViewById(R.id.tvYear);
        tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        llAmount = (LinearLayout) view.findViewById(R.id.llAmount);
        etAmountEuro = (EditText) view.findViewById(R.id.etAmountEuro);
        etAmountCent = (EditText) view.findViewById(R.id.etAmountCent);

        tvTerms = (TextView) view.findViewById(R.id.tvTerms);
        spTerms = (Spinner) view.findViewById(R.id.spTerms);

        tvPayment = (TextView) view.findViewById(R.id.tvPayment);
        tvIban = (TextView) view.findViewById(R.id.tvIban);
        spPaymentType = (Spinner) view.findViewById(R.id.spPaymentType);
        etIban = (EditText) view.findViewById(R.id.etIban);

        btnPledgeSubmit = (TextView) view.findViewById(R.id.btnPledgeSubmit);
        // Kept hidden until settings arrive, because continuePledgeSubmit reads pledgeSettingsOld
        // and its lists.
        btnPledgeSubmit.setVisibility(View.INVISIBLE);
        btnPledgeSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuePledgeSubmit();
            }
        });

        // When the view is recreated after the settings were already loaded, the form is rebuilt
        // from the kept field instead of being fetched again.
        if (pledgeSettingsOld != null) {
            initView();
            btnPledgeSubmit.setVisibility(View.VISIBLE);
            loadingViewHelper.hide();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only fetches while no settings are held. After a confirmed pledge, onActivityResult has
        // cleared them, so the next resume starts the two-step load again.
        if (getActivity() != null && !getActivity().isFinishing() && pledgeSettingsOld == null && loadingViewHelper != null) {
            loadingViewHelper.loading();

            new VolleyFeedLoader(this, getContext()).getPledge();
        }
    }

    public void onChurchPledgeResult(PledgeOld pledge) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // A missing pledge, or one without a year, means nothing is pledged yet. The settings
            // for a new pledge are fetched instead and arrive in onChurchPledgePreviousResult.
            if (pledge == null || pledge.getYear() == null) {
                new VolleyFeedLoader(this, getContext()).getPledgePrev();
            } else {
                this.pledge = pledge;
                initView();
                // GONE rather than INVISIBLE, because an existing pledge is only shown and cannot
                // be submitted from here.
                btnPledgeSubmit.setVisibility(View.GONE);
                loadingViewHelper.hide();
            }
        }
    }

    public void onChurchPledgePreviousResult(PledgeSettingsOld pledgeSettingsOld) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Stored even when the view is gone, so a later onCreateView can build the form from it.
        this.pledgeSettingsOld = pledgeSettingsOld;

        if (isFragmentUIActive()) {
            initView();
            btnPledgeSubmit.setVisibility(View.VISIBLE);
            loadingViewHelper.hide();
        }
    }

    /**
     * Each step reads pledge when it is non-null and otherwise reads pledgeSettingsOld, so one of
     * the two must be set before this runs.
     */
    private void initView() {
        initPerson();
        initAmount();
        initTerms();
        initPayment();
    }

    private void initPerson() {
        if (pledge == null) {
            tvFundsName.setText(pledgeSettingsOld.getName());
        } else {
            tvFundsName.setText(pledge.getName());
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(pledge.getContent());
        }

        Membership membership = DataController.getInstance().getUserMembership();

        // Contact names come from the membership's extra fields. When its key is absent, name 1
        // keeps the layout's text, while name 2 is hidden.
        if (membership.getExtraFields().containsKey("scipioContactName1")) {
            tvName1.setText(String.valueOf(membership.getExtraFields().get("scipioContactName1")));
        }

        if (membership.getExtraFields().containsKey("scipioContactName2")) {
            tvName2.setText(String.valueOf(membership.getExtraFields().get("scipioContactName2")));
        } else {
            tvName2.setVisibility(View.GONE);
        }

        // Initials are always set; when an avatar URL exists, the image is shown as well.
        tvAvatar.setText(MembershipHelper.getAvatarInitials(DataController.getInstance().getUserMembership()));

        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), DataController.getInstance().getUserMembership(), true);
        if (avatarUrl != null) {
            imgAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setImageURI(avatarUrl);
        } else {
            imgAvatar.setVisibility(View.GONE);
        }
    }

    private void initAmount() {
        // The settings year takes precedence when settings are loaded; otherwise the pledge year
        // is used.
        if (pledgeSettingsOld != null) {
            tvYear.setText(getString(R.string.pledge_label_amount_1, pledgeSettingsOld.getYear()));
        } else if (pledge != null) {
            tvYear.setText(getString(R.string.pledge_label_amount_1, pledge.getYear()));
        }

        if (pledge == null) {
            if (pledgeSettingsOld.isShowProposal()) {
                // Prefills the proposed amount. The euro field is left empty rather than showing 0
                // when the default has no whole euros.
                int euros = CurrencyHelper.getEuros(pledgeSettingsOld.getDefaultAmount());
                if (euros > 0)
                    etAmountEuro.setText(String.valueOf(euros));

                etAmountCent.setText(CurrencyHelper.getCents(pledgeSettingsOld.getDefaultAmount()));
            }

            // The previous amount is a formatted string, so a zero pledge is recognised by the
            // text "0,00" and its row is hidden.
            if (pledgeSettingsOld.isShowPrevious() && !pledgeSettingsOld.getPreviousPledge().getBedrag().equalsIgnoreCase("0,00")) {
                tvPreviousYear.setText(getString(R.string.pledge_label_amount_3, pledgeSettingsOld.getPreviousPledge().getJaar()));
                tvPreviousAmount.setText("€ " + pledgeSettingsOld.getPreviousPledge().getBedrag());
            } else {
                llPreviousPledge.setVisibility(View.GONE);
            }
        } else {
            // Read-only mode hides the input row and the previous-pledge row, and shows the stored
            // amount with a euro sign.
            llAmount.setVisibility(View.GONE);
            llPreviousPledge.setVisibility(View.GONE);
            tvAmount.setVisibility(View.VISIBLE);

            tvAmount.setText("€ " + pledge.getAmount());
        }
    }

    private void initTerms() {
        if (pledge == null) {
            List<String> terms = new ArrayList<>();
            // Index of the default term. The loop overwrites it, so the last flagged term wins,
            // and with none flagged the first is selected. For example, flags false, true, true
            // give 2.
            int defaultTerm = 0;
            for (int i = 0; i < pledgeSettingsOld.getPaymentTerms().size(); i++) {
                terms.add(pledgeSettingsOld.getPaymentTerms().get(i).getName());
                if (pledgeSettingsOld.getPaymentTerms().get(i).isDefault()) {
                    defaultTerm = i;
                }
            }

            // Entries keep the order of getPaymentTerms, so the selected spinner position indexes
            // that list in continuePledgeSubmit.
            ArrayAdapter termsAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, terms);
            termsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spTerms.setAdapter(termsAdapter);
            spTerms.setSelection(defaultTerm);
        } else {
            spTerms.setVisibility(View.GONE);
            tvTerms.setVisibility(View.VISIBLE);

            tvTerms.setText(pledge.getTerms());
        }
    }

    private void initPayment() {
        if (pledge == null) {
            List<String> counties = new ArrayList<>();
            // Chosen the same way as in initTerms: the last flagged type, or 0.
            int defaultPayment = 0;
            for (int i = 0; i < pledgeSettingsOld.getPaymentTypes().size(); i++) {
                counties.add(pledgeSettingsOld.getPaymentTypes().get(i).getName());
                if (pledgeSettingsOld.getPaymentTypes().get(i).isDefault()) {
                    defaultPayment = i;
                }
            }
            ArrayAdapter countryAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, counties);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spPaymentType.setAdapter(countryAdapter);
            spPaymentType.setSelection(defaultPayment);

            // Shows the IBAN field only for payment types that need one. The Spinner also reports
            // its initial selection here, which puts the field in the right state.
            spPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (pledgeSettingsOld.getPaymentTypes().get(position).isRequiresIban()) {
                        etIban.setVisibility(View.VISIBLE);
                    } else {
                        etIban.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // nothing
                }
            });

            // Prefills the account of the previous pledge's mandate first, else the member's own
            // IBAN. The field is left untouched when both are empty.
            if (!TextUtils.isEmpty(pledgeSettingsOld.getPreviousPledge().getMachtigingsbanknr())) {
                etIban.setText(pledgeSettingsOld.getPreviousPledge().getMachtigingsbanknr());
            } else if (!TextUtils.isEmpty(DataController.getInstance().getUserMembership().getPerson().getIban())) {
                etIban.setText(DataController.getInstance().getUserMembership().getPerson().getIban());
            }
        } else {
            spPaymentType.setVisibility(View.GONE);
            etIban.setVisibility(View.GONE);
            tvPayment.setVisibility(View.VISIBLE);

            tvPayment.setText(pledge.getPayment());

            // Only IBANs longer than 10 characters are shown, in the form given by IBAN.toString.
            if (pledge.getIban() != null && pledge.getIban().length() > 10) {
                tvIban.setVisibility(View.VISIBLE);
                tvIban.setText(IBAN.valueOf(pledge.getIban()).toString());
            }
        }
    }

    public void continuePledgeSubmit() {
        try {
            // Non-digits are stripped, so "1.250" reads as 1250 and an empty field reads as 0.
            String euros = etAmountEuro.getText().toString().replaceAll("[^0-9]+", "");
            int bedrag = euros.length() > 0 ? Integer.parseInt(euros) : 0;

            String cents = etAmountCent.getText().toString().replaceAll("[^0-9]+", "");
            int centen = cents.length() > 0 ? Integer.parseInt(cents) : 0;
            // A single typed cent character is read as tenths, so "5" becomes 50 cents while "05"
            // stays 5. The raw text length is checked, not the stripped digits.
            if (centen < 10 && etAmountCent.getText().toString().length() == 1) {
                centen *= 10;
            }

            // Total in cents. For example, euros "12" and cents "5" give 12 * 100 + 50 = 1250.
            bedrag = bedrag * 100 + centen;

            // Accepts 1 to 2,999,999 cents, that is €0.01 up to €29,999.99.
            if (bedrag <= 0 || bedrag >= 3000000) {
                Toast.makeText(getContext(), R.string.donation_toast_invalid_amount, Toast.LENGTH_LONG).show();
            } else if (pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban() &&
                    (etIban.getText().toString().length() < 10 || !Modulo97.verifyCheckDigits(etIban.getText().toString()))) {
                // Reached when the selected type needs an IBAN and the text is shorter than 10
                // characters or fails the mod-97 check-digit test.
                Toast.makeText(getContext(), R.string.donation_toast_invalid_iban, Toast.LENGTH_LONG).show();
            } else {
                // The settings id is sent both as incassantId and as fundId.
                String incassantId = pledgeSettingsOld.getId();

                PledgePaymentType paymentType = pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition());
                PledgeTermType termType = pledgeSettingsOld.getPaymentTerms().get(spTerms.getSelectedItemPosition());

                String iban = "";
                // The IBAN is sent upper-cased in plain form. It stays empty for types that need
                // no IBAN.
                if (pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban()) {
                    iban = IBAN.valueOf(etIban.getText().toString().toUpperCase()).toPlainString();
                }

                Intent intent = new Intent(getActivity(), ActPledgeConfirmOld.class);
                intent.putExtra("fundId", pledgeSettingsOld.getId());
                intent.putExtra("fundName", pledgeSettingsOld.getName());
                intent.putExtra("year", pledgeSettingsOld.getYear());
                // Amount in cents, as computed above.
                intent.putExtra("amount", bedrag);
                intent.putExtra("incassantId", incassantId);
                intent.putExtra("paymentType", paymentType.getName());
                intent.putExtra("paymentValue", paymentType.getId());
                intent.putExtra("termName", termType.getName());
                intent.putExtra("termValue", termType.getValue());
                intent.putExtra("requiresIban", pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresIban());
                intent.putExtra("iban", iban);
                // requiresMandate is only put when the type needs a mandate and either there is no
                // previous mandate id or the IBAN differs, ignoring case, from the previous
                // mandate's account. Otherwise the extra is absent.
                if (pledgeSettingsOld.getPaymentTypes().get(spPaymentType.getSelectedItemPosition()).isRequiresMandate()){
                    if (pledgeSettingsOld.getPreviousPledge().getMachtigingsid() == null){
                        intent.putExtra("requiresMandate", true);
                    } else if (iban != null && !iban.equalsIgnoreCase(pledgeSettingsOld.getPreviousPledge().getMachtigingsbanknr())){
                        intent.putExtra("requiresMandate", true);
                    }
                }
                // The outcome comes back in onActivityResult under PLEDGE_RESULT.
                startActivityForResult(intent, PLEDGE_RESULT);

                UtilAnalytics.logEvent(getActivity(), "Pledge Submit");
            }
        } catch (NumberFormatException e) {
            // Integer.parseInt throws for a digit string too long for an int, which is reported as
            // an invalid amount.
            Toast.makeText(getContext(), R.string.donation_toast_invalid_amount, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any other failure in the steps above, such as IBAN.valueOf rejecting the text, shows
            // a generic retry toast.
            Toast.makeText(getContext(), R.string.toast_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clearing both fields makes onResume, which runs after this callback, start loading again
        // from getPledge, so the screen reflects the server state after the pledge.
        if (requestCode == PLEDGE_RESULT && resultCode == Activity.RESULT_OK) {
            pledge = null;
            pledgeSettingsOld = null;
        }
    }

    /**
     * The loader is hidden, but the toast only appears while the fragment is still attached.
     */
    public void requestFailed() {
        loadingViewHelper.hide();

        if (isFragmentUIActive()) {
            Toast.makeText(getActivity(), R.string.common_toast_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only while added and not detached or being removed; callbacks use it before touching
     * views or showing toasts.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
