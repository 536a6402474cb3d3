/*
 * Shows a read-only summary of the member record held by DataController, one TextView per topic.
 * onCreate sets up the toolbar, the intro text and the edit button, then reads the record and,
 * only if it is non-null, calls the private init methods. Each init method reads the shared
 * rkkMember field, appends just the values that are non-null and non-empty, joins its parts
 * through StringHelper.addLineBreak, and shows "-" when the result is blank. The edit button opens
 * ActRkkMemberEdit, and the toolbar's home item behaves like the back button.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActRkkMemberDetails extends AppCompatActivity
{
    private LoadingViewHelper loadingViewHelper;
    private TextView tvEdit;

    // Others
    private RkkMember rkkMember;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rkk_member_details);

        ToolbarHelper.init(this, getString(R.string.rkk_member_details_title));

        // Init loadingViewHelper
        loadingViewHelper = new LoadingViewHelper();
        // The second argument is passed as null here; the helper is created and initialised but
        // not used again in this class.
        loadingViewHelper.init(this, null);

        // Set content
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        // The community name is read before the member null check, so DataController must hold a
        // community even when this screen then finishes straight away.
        tvContent.setText(getString(R.string.rkk_member_details_content, DataController.getInstance().getCommunity().getName()));

        // Edit button
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        // The listener is attached before the member check; when there is no member the activity
        // finishes anyway, so the button is never shown in use.
        tvEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Start edit activity
                Intent intent = new Intent(ActRkkMemberDetails.this, ActRkkMemberEdit.class);

                // Start activity
                Bundle args = new Bundle();
                // Nothing is put into this Bundle, so the intent carries no member data from this
                // screen.
                intent.putExtras(args);
                startActivity(intent);
            }
        });

        // Get RkkMember
        rkkMember = DataController.getInstance().getRkkMember();

        // Finish if null
        if (rkkMember == null) {
            // finish() does not end onCreate by itself; the return is what stops the init methods
            // below from dereferencing a null rkkMember.
            finish();
            return;
        }

        // Init fields
        initName();
        initMarital();
        initReligiousConviction();
        initAddress();
        initAddressMail();
        initContact();
        initGeoParish();
        initPrefParish();
        initPrefParishSince();
        initBankAccounts();
        initSila();

        // Log screen
        UtilAnalytics.logScreen(this, "RKK Member Details");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initName()
    {
        // Parts are appended in a fixed order with their own separators. For example, values "A",
        // "B.", "C" and "D" for the first four getters give "A B. (C) D". If the first value is
        // missing, the line starts with a space, which the blank check below tolerates.
        String content = "";

        if (rkkMember.getVOORNAMEN() != null && rkkMember.getVOORNAMEN().length() > 0)
            content = rkkMember.getVOORNAMEN();
        if (rkkMember.getINITIALEN() != null && rkkMember.getINITIALEN().length() > 0)
            content += " " + rkkMember.getINITIALEN();
        if (rkkMember.getROEPNAAM() != null && rkkMember.getROEPNAAM().length() > 0)
            content += " (" + rkkMember.getROEPNAAM() + ")";
        if (rkkMember.getACHTERNAAM() != null && rkkMember.getACHTERNAAM().length() > 0)
            content += " " + rkkMember.getACHTERNAAM();
        if (rkkMember.getGESLACHTSNAAM() != null && rkkMember.getGESLACHTSNAAM().length() > 0)
            content += ", " + rkkMember.getGESLACHTSNAAM();
        if (rkkMember.getGESLACHT() != null && rkkMember.getGESLACHT().length() > 0)
            content += " (" + rkkMember.getGESLACHT() + ")";

        // The birth line is built separately so it can be joined to the name as a second part.
        // When the date is missing but the place is present, the line starts with a space.
        String born = "";
        if (rkkMember.getGEBOORTEDATUM() != null && rkkMember.getGEBOORTEDATUM().length() > 0)
            born = getString(R.string.rkk_member_details_born, rkkMember.getGEBOORTEDATUM());
        if (rkkMember.getGEBOORTEPLAATS() != null && rkkMember.getGEBOORTEPLAATS().length() > 0)
            born += " " + getString(R.string.rkk_member_details_born_in, rkkMember.getGEBOORTEPLAATS());
        if (rkkMember.getGEBOORTELAND() != null && rkkMember.getGEBOORTELAND().length() > 0)
            born += " (" + rkkMember.getGEBOORTELAND() + ")";

        // Starting from "" makes the name line the first part; the birth line is then joined to it
        // as the second part.
        content = StringHelper.addLineBreak("", content);
        content = StringHelper.addLineBreak(content, born);

        // trim() catches results made only of separators' spaces, so a member with no name data
        // shows "-" instead of blank text.
        if (content.trim().length() == 0)
            content = "-";

        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(content);
    }

    private void initMarital()
    {
        String content = "";

        if (rkkMember.getBURGELIJKESTAAT() != null && rkkMember.getBURGELIJKESTAAT().length() > 0)
            content = rkkMember.getBURGELIJKESTAAT();
        // Each of the next three values gets its own parentheses and no label. With all three
        // present the first line reads "X (v1) (v2) (v3)".
        if (rkkMember.getWEDUWSTAAT_SINDS() != null && rkkMember.getWEDUWSTAAT_SINDS().length() > 0)
            content += " (" + rkkMember.getWEDUWSTAAT_SINDS() + ")";
        if (rkkMember.getDATUM_HUWELIJK() != null && rkkMember.getDATUM_HUWELIJK().length() > 0)
            content += " (" + rkkMember.getDATUM_HUWELIJK() + ")";
        if (rkkMember.getDATUM_ONTBIND_HUWE() != null && rkkMember.getDATUM_ONTBIND_HUWE().length() > 0)
            content += " (" + rkkMember.getDATUM_ONTBIND_HUWE() + ")";

        String fullName = "";
        if (rkkMember.getVOLL_NAAM_ECHTG() != null && rkkMember.getVOLL_NAAM_ECHTG().length() > 0)
            fullName = rkkMember.getVOLL_NAAM_ECHTG();

        // The status line and the value from getVOLL_NAAM_ECHTG() are joined as two parts, with
        // the status line first.
        content = StringHelper.addLineBreak("", content);
        content = StringHelper.addLineBreak(content, fullName);

        if (content.trim().length() == 0)
            content = "-";

        TextView tvMaritalStatus = (TextView) findViewById(R.id.tvMaritalStatus);
        tvMaritalStatus.setText(content);
    }

    private void initReligiousConviction()
    {
        String content = "";

        // A single value is shown as-is; the blank check below covers both a missing value and one
        // made only of whitespace.
        if (rkkMember.getGELOOFSOVERTUIGING() != null && rkkMember.getGELOOFSOVERTUIGING().length() > 0)
            content = rkkMember.getGELOOFSOVERTUIGING();

        if (content.trim().length() == 0)
            content = "-";

        TextView tvReligiousConviction = (TextView) findViewById(R.id.tvReligiousConviction);
        tvReligiousConviction.setText(content);
    }

    private void initAddress()
    {
        // The street line collects the house-number pieces, each preceded by a space, so a missing
        // street name leaves a leading space.
        String street = "";
        if (rkkMember.getSTRAATNAAM() != null && rkkMember.getSTRAATNAAM().length() > 0)
            street = rkkMember.getSTRAATNAAM();
        if (rkkMember.getHUISNUMMER() != null && rkkMember.getHUISNUMMER().length() > 0)
            street += " " + rkkMember.getHUISNUMMER();
        if (rkkMember.getHNR_LETTER() != null && rkkMember.getHNR_LETTER().length() > 0)
            street += " " + rkkMember.getHNR_LETTER();
        if (rkkMember.getHNR_AANDUIDING() != null && rkkMember.getHNR_AANDUIDING().length() > 0)
            street += " " + rkkMember.getHNR_AANDUIDING();
        if (rkkMember.getTOEVOEGING() != null && rkkMember.getTOEVOEGING().length() > 0)
            street += " " + rkkMember.getTOEVOEGING();

        // The city line is postcode, place, then country in parentheses. For example "P", "Q" and
        // "R" give "P Q (R)".
        String city = "";
        if (rkkMember.getPOSTCODE() != null && rkkMember.getPOSTCODE().length() > 0)
            city = rkkMember.getPOSTCODE();
        if (rkkMember.getPLAATSNAAM() != null && rkkMember.getPLAATSNAAM().length() > 0)
            city += " " + rkkMember.getPLAATSNAAM();
        if (rkkMember.getLAND() != null && rkkMember.getLAND().length() > 0)
            city += " (" + rkkMember.getLAND() + ")";

        // The street line becomes the first part and the city line the second.
        String content = StringHelper.addLineBreak("", street);
        content = StringHelper.addLineBreak(content, city);

        if (content.trim().length() == 0)
            content = "-";

        TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setText(content);
    }

    private void initAddressMail()
    {
        String street = "";
        if (rkkMember.getPOST_STRAATNAAM()!= null && rkkMember.getPOST_STRAATNAAM().length() > 0)
            street = rkkMember.getPOST_STRAATNAAM();
        if (rkkMember.getPOST_NUMMER() != null && rkkMember.getPOST_NUMMER().length() > 0)
            street += " " + rkkMember.getPOST_NUMMER();
        if (rkkMember.getPOST_HNR_LETTER() != null && rkkMember.getPOST_HNR_LETTER().length() > 0)
            street += " " + rkkMember.getPOST_HNR_LETTER();
        if (rkkMember.getPOST_HNR_AANDUID() != null && rkkMember.getPOST_HNR_AANDUID().length() > 0)
            street += " " + rkkMember.getPOST_HNR_AANDUID();
        if (rkkMember.getPOST_TOEVOEGING() != null && rkkMember.getPOST_TOEVOEGING().length() > 0)
            street += " " + rkkMember.getPOST_TOEVOEGING();

        String city = "";
        // Prefixing "" does not change the value; this builds the same line as the home address
        // method but from the postal getters.
        if (rkkMember.getPOST_POSTCODE() != null && rkkMember.getPOST_POSTCODE().length() > 0)
            city = "" + rkkMember.getPOST_POSTCODE();
        if (rkkMember.getPOST_PLAATSNAAM() != null && rkkMember.getPOST_PLAATSNAAM().length() > 0)
            city += " " + rkkMember.getPOST_PLAATSNAAM();
        if (rkkMember.getPOST_LAND() != null && rkkMember.getPOST_LAND().length() > 0)
            city += " (" + rkkMember.getPOST_LAND() + ")";

        String content = StringHelper.addLineBreak("", street);
        content = StringHelper.addLineBreak(content, city);

        if (content.trim().length() == 0)
            content = "-";

        TextView tvMail = (TextView) findViewById(R.id.tvMail);
        tvMail.setText(content);
    }

    /**
     * Unlike the other methods, the three raw getter values go straight into addLineBreak with no
     * null or empty check, so how a missing phone number or email is shown depends entirely on
     * that helper.
     */
    private void initContact()
    {
        String content = "";
        content = StringHelper.addLineBreak(content, rkkMember.getTELEFOON());
        content = StringHelper.addLineBreak(content, rkkMember.getTELEFOON_MOBIEL());
        content = StringHelper.addLineBreak(content, rkkMember.getEMAILADRES());

        if (content.trim().length() == 0)
            content = "-";

        TextView tvContact = (TextView) findViewById(R.id.tvContact);
        tvContact.setText(content);
    }

    private void initGeoParish()
    {
        String content = "";

        if (rkkMember.getGEO_PAROCHIENAAM() != null && rkkMember.getGEO_PAROCHIENAAM().length() > 0)
            content = rkkMember.getGEO_PAROCHIENAAM();
        // The place is wrapped by a format string resource, so its wording comes from resources;
        // the name and the formatted place are separated by one space.
        if (rkkMember.getGEO_PAROCHIEPLAATS() != null && rkkMember.getGEO_PAROCHIEPLAATS().length() > 0)
            content += " " + getString(R.string.rkk_member_details_parish_in, rkkMember.getGEO_PAROCHIEPLAATS());

        if (content.trim().length() == 0)
            content = "-";

        TextView tvGeographicalParish = (TextView) findViewById(R.id.tvGeographicalParish);
        tvGeographicalParish.setText(content);
    }

    private void initPrefParish()
    {
        String content = "";

        if (rkkMember.getVOORK_PAROCHIENAAM() != null && rkkMember.getVOORK_PAROCHIENAAM().length() > 0)
            content = rkkMember.getVOORK_PAROCHIENAAM();
        // Same pattern as the geographical parish, plus the value from getVOORK_LOCATIENAAM() in
        // parentheses at the end.
        if (rkkMember.getVOORK_PAROCHIEPLTS() != null && rkkMember.getVOORK_PAROCHIEPLTS().length() > 0)
            content += " " + getString(R.string.rkk_member_details_parish_in, rkkMember.getVOORK_PAROCHIEPLTS());
        if (rkkMember.getVOORK_LOCATIENAAM() != null && rkkMember.getVOORK_LOCATIENAAM().length() > 0)
            content += " (" + rkkMember.getVOORK_LOCATIENAAM() + ")";

        if (content.trim().length() == 0)
            content = "-";

        TextView tvPreferredParish = (TextView) findViewById(R.id.tvPreferredParish);
        tvPreferredParish.setText(content);
    }

    private void initPrefParishSince()
    {
        String content = "";

        // The value is shown as stored, with no date parsing or formatting.
        if (rkkMember.getVOORK_PAR_SINDS() != null && rkkMember.getVOORK_PAR_SINDS().length() > 0)
            content = rkkMember.getVOORK_PAR_SINDS();

        if (content.trim().length() == 0)
            content = "-";

        TextView tvPreferredParishSince = (TextView) findViewById(R.id.tvPreferredParishSince);
        tvPreferredParishSince.setText(content);
    }

    /**
     * Like initContact, the three account values are passed unchecked to addLineBreak, giving up
     * to three lines depending on that helper.
     */
    private void initBankAccounts()
    {
        String content = "";
        content = StringHelper.addLineBreak(content, rkkMember.getBANKREKNR_PRI());
        content = StringHelper.addLineBreak(content, rkkMember.getBANKREKNR_SEC1());
        content = StringHelper.addLineBreak(content, rkkMember.getBANKREKNR_SEC2());

        if (content.trim().length() == 0)
            content = "-";

        TextView tvIban = (TextView) findViewById(R.id.tvIban);
        tvIban.setText(content);
    }

    private void initSila()
    {
        String content = "";

        // Shown as stored; only a missing, empty or whitespace-only value turns into "-".
        if (rkkMember.getSILA_STIP() != null && rkkMember.getSILA_STIP().length() > 0)
            content = rkkMember.getSILA_STIP();

        if (content.trim().length() == 0)
            content = "-";

        TextView tvSila = (TextView) findViewById(R.id.tvSila);
        tvSila.setText(content);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home item runs the normal back handling, and returning true marks the
        // event as consumed.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Any other menu item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
