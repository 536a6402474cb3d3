/*
 * Collects a birth date, name, postal code and house number, checks that each is filled in, and
 * sends them as a PostBodyRKK lookup through VolleyFeedLoader, together with the user's membership
 * external reference. The module is resolved from the "module_id" argument in onCreateView. If it
 * cannot be found, the bare layout is returned and no fields or listeners are set up. The submit
 * button runs checkPersonalData, which puts the loading view into its validating state. The public
 * onRkkMemberForInput, onRkkMemberForInputEmpty and failedRkkMemberForInput methods then open the
 * details screen, or hide the loading view and show a dialog.
 */
package nl.alvinor.socie.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.alvinor.socie.ActRkkMemberDetails;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.post.PostBodyRKK;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentRkkMember extends Fragment {

    private Spinner spDays;
    private Spinner spMonths;
    private Spinner spYears;
    private EditText etName;
    private EditText etPostalCode;
    private EditText etHouseNumber;

    private Module module;

    private LoadingViewHelper loadingViewHelper;
    /**
     * Oldest year offered in the year spinner; the list runs from the current year down to this
     * value inclusive.
     */
    private static final int YEAR_FROM = 1900;

    /**
     * Stores the module id under "module_id", the key readBundle reads back in onCreateView.
     */
    public static FragmentRkkMember newInstance(String moduleId) {
        Bundle b = new Bundle();
        b.putString("module_id", moduleId);

        FragmentRkkMember f = new FragmentRkkMember();
        f.setArguments(b);
        return f;
    }

    /**
     * Leaves module null when there are no arguments or DataController has no module for the id,
     * which onCreateView treats as nothing to show.
     */
    private void readBundle(Bundle b) {
        if (b != null) {
            String m = b.getString("module_id");
            module = DataController.getInstance().getModule(m);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rkk_member, container, false);

        readBundle(getArguments());
        if (module == null) {
            return v;
        }

        // The loading view is created without a module. It stays null when the early return above
        // is taken, which is why onResume checks it.
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), v, null);

        spDays = (Spinner) v.findViewById(R.id.spDays);
        spMonths = (Spinner) v.findViewById(R.id.spMonths);
        spYears = (Spinner) v.findViewById(R.id.spYears);



        // Position 0 of each spinner holds a placeholder label, so real values start at position
        // 1. checkPersonalData rejects position 0, and getDateFromSpinners relies on this offset.
        List<String> days = new ArrayList<>();
        days.add(getString(R.string.rkk_member_validation_birth_date_day));
        for (int i = 1; i <= 31; i++) {
            days.add(String.valueOf(i));
        }
        ArrayAdapter<String> dataAdapterDays = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, days);
        dataAdapterDays.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDays.setAdapter(dataAdapterDays);
        spDays.setPrompt(getString(R.string.rkk_member_validation_birth_date_select_day));

        List<String> months = new ArrayList<>();
        months.add(getString(R.string.rkk_member_validation_birth_date_month));
        // Month names are added for indices 0 to 11, so index 0 lands at position 1 and a month's
        // position equals its number from 1 to 12.
        for (int i = 0; i < 12; i++) {
            months.add(DateHelper.getMonthName(i));
        }
        ArrayAdapter<String> dataAdapterMonths = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, months);
        dataAdapterMonths.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMonths.setAdapter(dataAdapterMonths);
        spMonths.setPrompt(getString(R.string.rkk_member_validation_birth_date_select_month));

        List<String> years = new ArrayList<>();
        years.add(getString(R.string.rkk_member_validation_birth_date_year));
        // Years run newest first: position 1 is the current year and each later position is one
        // year earlier, down to YEAR_FROM.
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= YEAR_FROM; i--) {
            years.add(String.valueOf(i));
        }
        ArrayAdapter<String> dataAdapterYears = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, years);
        dataAdapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spYears.setAdapter(dataAdapterYears);
        spYears.setPrompt(getString(R.string.rkk_member_validation_birth_date_select_year));

        etName = (EditText) v.findViewById(R.id.etName);
        etPostalCode = (EditText) v.findViewById(R.id.etPoCo);
        etHouseNumber = (EditText) v.findViewById(R.id.etHsNr);

        TextView tvSubmit = (TextView) v.findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPersonalData();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the loading state when the user returns. This also covers the success path, where
        // onRkkMemberForInput opens the details screen without hiding it.
        if (loadingViewHelper != null) {
            loadingViewHelper.hide();
        }
    }

    /**
     * Hides the keyboard, then reports only the first missing value, in the order birth date,
     * name, postal code, house number, with one toast per tap. A spinner at position 0 counts as
     * missing. Text fields are only checked for being empty, so whitespace passes. When all values
     * are present it starts the lookup and logs the analytics event.
     */
    private void checkPersonalData() {

        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Needs a focused view, because the keyboard is hidden from that view's window token;
            // with nothing focused the step is skipped.
            if (imm != null && getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
            }
        }

        String name = etName.getText().toString();
        String postalCode = etPostalCode.getText().toString();
        String houseNumber = etHouseNumber.getText().toString();


        if (spDays.getSelectedItemPosition() == 0 || spMonths.getSelectedItemPosition() == 0 || spYears.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), getString(R.string.rkk_member_validation_toast_add_value, getString(R.string.rkk_member_validation_birth_date)), Toast.LENGTH_LONG).show();

        } else if (name.length() == 0) {
            Toast.makeText(getContext(), getString(R.string.rkk_member_validation_toast_add_value, getString(R.string.rkk_member_validation_name)), Toast.LENGTH_LONG).show();

        } else if (postalCode.length() == 0) {
            Toast.makeText(getContext(), getString(R.string.rkk_member_validation_toast_add_value, getString(R.string.rkk_member_validation_postal_code)), Toast.LENGTH_LONG).show();

        } else if (houseNumber.length() == 0) {
            Toast.makeText(getContext(), getString(R.string.rkk_member_validation_toast_add_value, getString(R.string.rkk_member_validation_house_number)), Toast.LENGTH_LONG).show();

        } else {

            loadingViewHelper.loading();
            loadingViewHelper.setText(R.string.rkk_member_validation_validating);

            PostBodyRKK postBodyRKK = new PostBodyRKK();
            postBodyRKK.externalReference = DataController.getInstance().getUserMembershipExternalReference();
            postBodyRKK.birthDate = getDateFromSpinners();
            postBodyRKK.name = name;
            postBodyRKK.postalCode = postalCode;
            postBodyRKK.houseNumber = houseNumber;

            new VolleyFeedLoader(this, getContext()).getRkkMemberForInput(postBodyRKK);

            UtilAnalytics.logEvent(getContext(), "RKK Member Validate");

        }

    }

    /**
     * Success path: opens ActRkkMemberDetails with the same module id under "module_id" and turns
     * off the transition animation. Nothing is opened if the fragment is no longer attached.
     */
    public void onRkkMemberForInput() {
        if (!isFragmentUIActive()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ActRkkMemberDetails.class);
        Bundle bundle = new Bundle();
        bundle.putString("module_id", module.get_id());
        intent.putExtras(bundle);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    /**
     * No match: drops the loading state and tells the user in a dialog.
     */
    public void onRkkMemberForInputEmpty() {
        loadingViewHelper.hide();
        showDialog(R.string.rkk_member_validation_dialog_not_found);
    }

    public void failedRkkMemberForInput(int status) {
        // show error dialog.
        loadingViewHelper.hide();
        if (status == 412) {
            // 412 means that there are too many results, and the user should
            // be more specific.
            showDialog(R.string.rkk_member_validation_dialog_too_many_results);
        } else {
            // Another error. We show the default error dialog.
            showDialog(R.string.rkk_member_validation_dialog_error);
        }
    }

    /**
     * The close button's listener is empty; the button still dismisses the dialog. The dialog is
     * built whenever a context exists but is shown only while the fragment is attached, so a
     * result arriving after the user left shows nothing.
     */
    private void showDialog(int stringResId) {
        if (getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
            builder.setTitle(R.string.rkk_member_validation_dialog_title);
            builder.setMessage(stringResId).setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            if (isFragmentUIActive()) {
                builder.show();
            }
        }
    }

    /**
     * Turns the spinner positions into a year-month-day string with a two-digit month and day. The
     * year is the current year minus the year position plus one, which undoes the newest-first
     * order. Month and day positions are used directly as numbers, since the placeholder at
     * position 0 already aligns them. Example: year position 3, month position 2 and day position
     * 7 give the year two before the current one followed by "-02-07".
     */
    private String getDateFromSpinners() {
        String date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - spYears.getSelectedItemPosition() + 1);

        if (spMonths.getSelectedItemPosition() < 10) {
            date += "-0" + spMonths.getSelectedItemPosition();
        } else {
            date += "-" + spMonths.getSelectedItemPosition();
        }

        if (spDays.getSelectedItemPosition() < 10) {
            date += "-0" + spDays.getSelectedItemPosition();
        } else {
            date += "-" + String.valueOf(spDays.getSelectedItemPosition());
        }
        return date;
    }

    /**
     * True only while the fragment is added, not detached and not being removed. Callbacks use it
     * so they do not touch the UI or start activities once the screen is gone.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
