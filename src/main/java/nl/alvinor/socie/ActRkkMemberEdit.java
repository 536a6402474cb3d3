/*
 * Prefills a form with the looked-up member's registered address, phone, e-mail and bank details,
 * then turns the user's edits into a mail draft. onCreate copies each registered value into its
 * field through initField. The send button runs sendChanges, which has addChange compare every
 * field with the value still held in rkkMember and write one line for each difference. The member
 * and the community are read from DataController at start and must both be present, or the screen
 * closes at once.
 */
package nl.alvinor.socie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.RkkMember;

/**
 * Change request for the RkkMember shown by ActRkkMemberDetails. The parish register is not
 * written by the app (the server only answers the lookup), so the edited address, contact and
 * bank fields are sent, old value next to new, in an e-mail to the community's address.
 */
public class ActRkkMemberEdit extends AppCompatActivity {

    /**
     * Kept for the whole screen: the fields are filled from it on create and compared against it
     * on send, so its values are the old side of each change line.
     */
    private RkkMember rkkMember;

    /**
     * One field for each editable register value; etRemarks holds free text that has no registered
     * counterpart.
     */
    private EditText etStreet;
    private EditText etHouseNumber;
    private EditText etAddition;
    private EditText etPostalCode;
    private EditText etCity;
    private EditText etPhone;
    private EditText etMobile;
    private EditText etEmail;
    private EditText etIban;
    private EditText etRemarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rkk_member_edit);

        ToolbarHelper.init(this, getString(R.string.rkk_member_edit_title));

        // The member found by the lookup in FragmentRkkMember; without it there is nothing to edit.
        rkkMember = DataController.getInstance().getRkkMember();
        // The community is needed too, for its name in the intro and its e-mail address as the
        // recipient.
        if (rkkMember == null || DataController.getInstance().getCommunity() == null) {
            finish();
            return;
        }

        TextView tvIntro = (TextView) findViewById(R.id.tvIntro);
        tvIntro.setText(getString(R.string.rkk_member_edit_intro, DataController.getInstance().getCommunity().getName()));

        etStreet = initField(R.id.etStreet, rkkMember.getSTRAATNAAM());
        etHouseNumber = initField(R.id.etHouseNumber, rkkMember.getHUISNUMMER());
        etAddition = initField(R.id.etAddition, rkkMember.getTOEVOEGING());
        etPostalCode = initField(R.id.etPostalCode, rkkMember.getPOSTCODE());
        etCity = initField(R.id.etCity, rkkMember.getPLAATSNAAM());
        etPhone = initField(R.id.etPhone, rkkMember.getTELEFOON());
        etMobile = initField(R.id.etMobile, rkkMember.getTELEFOON_MOBIEL());
        etEmail = initField(R.id.etEmail, rkkMember.getEMAILADRES());
        etIban = initField(R.id.etIban, rkkMember.getBANKREKNR_PRI());
        // Remarks start empty, so any text in them is new, and that text alone is enough to send a
        // mail.
        etRemarks = initField(R.id.etRemarks, null);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChanges();
            }
        });
    }

    /**
     * A null register value shows as an empty field, which addChange treats as unchanged as long
     * as the user leaves it empty.
     */
    private EditText initField(int viewId, String value) {
        EditText editText = (EditText) findViewById(viewId);
        editText.setText(value != null ? value : "");
        return editText;
    }

    /**
     * Collects every field whose text differs from the registered value (surrounding spaces
     * ignored) plus the remarks, and opens the user's mail app with them. Nothing is sent when
     * nothing changed.
     */
    private void sendChanges() {
        StringBuilder changes = new StringBuilder();
        addChange(changes, R.string.rkk_member_edit_label_street, rkkMember.getSTRAATNAAM(), etStreet);
        addChange(changes, R.string.rkk_member_edit_label_house_number, rkkMember.getHUISNUMMER(), etHouseNumber);
        addChange(changes, R.string.rkk_member_edit_label_addition, rkkMember.getTOEVOEGING(), etAddition);
        addChange(changes, R.string.rkk_member_edit_label_postal_code, rkkMember.getPOSTCODE(), etPostalCode);
        addChange(changes, R.string.rkk_member_edit_label_city, rkkMember.getPLAATSNAAM(), etCity);
        addChange(changes, R.string.rkk_member_edit_label_phone, rkkMember.getTELEFOON(), etPhone);
        addChange(changes, R.string.rkk_member_edit_label_mobile, rkkMember.getTELEFOON_MOBIEL(), etMobile);
        addChange(changes, R.string.rkk_member_edit_label_email, rkkMember.getEMAILADRES(), etEmail);
        addChange(changes, R.string.rkk_member_edit_label_iban, rkkMember.getBANKREKNR_PRI(), etIban);

        String remarks = etRemarks.getText().toString().trim();
        // Example: if every field is left as registered and the remarks hold only spaces, both the
        // changes buffer and the trimmed remark are empty, so only the toast appears.
        if (changes.length() == 0 && remarks.length() == 0) {
            Toast.makeText(this, R.string.rkk_member_edit_toast_no_changes, Toast.LENGTH_LONG).show();
            return;
        }

        StringBuilder body = new StringBuilder(getString(R.string.rkk_member_edit_mail_intro)).append("\n\n").append(changes);
        if (remarks.length() > 0) {
            body.append("\n").append(getString(R.string.rkk_member_edit_label_remarks)).append(":\n").append(remarks).append("\n");
        }

        // Without an e-mail in the community info, the recipient stays empty and the mail app
        // opens with no address filled in.
        String recipient = "";
        if (DataController.getInstance().getCommunity().getInfo() != null
                && !TextUtils.isEmpty(DataController.getInstance().getCommunity().getInfo().getEmail())) {
            recipient = DataController.getInstance().getCommunity().getInfo().getEmail();
        }

        // ACTION_SENDTO with a mailto: uri keeps the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        // The subject carries the member's name and REL_ID so the receiver can match the mail to
        // the register entry.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.rkk_member_edit_mail_subject, getMemberName(), rkkMember.getREL_ID()));
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            startActivity(intent);
            // Finishing only after startActivity returns keeps the form and its edits on screen
            // when no mail app is found and the catch shows a toast instead.
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.rkk_member_edit_toast_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }

    private void addChange(StringBuilder changes, int labelResId, String oldValue, EditText editText) {
        // Both sides are trimmed, and null counts as empty. For example, registered "Kerkstraat "
        // with field "Kerkstraat" gives no line, while registered null with field "12" gives a
        // line whose old value is the empty placeholder.
        String before = oldValue != null ? oldValue.trim() : "";
        String after = editText.getText().toString().trim();
        if (!before.equals(after)) {
            // The placeholder stands in for an empty side, so a cleared field still reads as a
            // change in the mail rather than as a blank.
            String empty = getString(R.string.rkk_member_edit_value_empty);
            changes.append(getString(R.string.rkk_member_edit_mail_change, getString(labelResId),
                    before.length() > 0 ? before : empty, after.length() > 0 ? after : empty)).append("\n");
        }
    }

    /**
     * Uses ROEPNAAM when it is not empty, otherwise VOORNAMEN or "". With no first name at all,
     * the trim after adding ACHTERNAAM drops the leading space and leaves just the surname.
     */
    private String getMemberName() {
        String name = !TextUtils.isEmpty(rkkMember.getROEPNAAM()) ? rkkMember.getROEPNAAM() : rkkMember.getVOORNAMEN();
        if (name == null) {
            name = "";
        }
        if (!TextUtils.isEmpty(rkkMember.getACHTERNAAM())) {
            name = (name + " " + rkkMember.getACHTERNAAM()).trim();
        }
        return name;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Going back here drops any edits without sending them.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
