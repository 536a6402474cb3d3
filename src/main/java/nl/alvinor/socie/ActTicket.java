/*
 * Shows a form for reporting content with a reason and free text. It sends the report with the
 * module, page and id key/value passed in the intent. A spinner position picks one of four ticket
 * type codes. A loading view covers the screen until onAddTicketResult closes the activity or
 * requestFailed hides the view so the user can try again.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTicket extends ParentCommunityActivity {
    private String module_id;
    private String page_id;
    /**
     * idKey and idValue are taken from the intent as they are and sent with the ticket; neither is
     * checked here, so they may be null.
     */
    private String idKey;
    private String idValue;

    private Spinner spReportReasons;
    private EditText etBody;
    private TextView btnSubmit;

    private LoadingViewHelper loadingViewHelper;

    //-------------------------------------------------------------
    // ACTIVITY LIFECYCLE METHODS
    //-------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket);

        ToolbarHelper.init(this, getString(R.string.ticket_title));

        module_id = getIntent().getStringExtra("module_id");
        page_id = getIntent().getStringExtra("page_id");
        idKey = getIntent().getStringExtra("idKey");
        idValue = getIntent().getStringExtra("idValue");

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, null);

        // View items
        spReportReasons = (Spinner) findViewById(R.id.spOnBehalf);

        // The order of these labels must match the position checks in submitReport, because the
        // chosen position alone picks the ticket type.
        List<String> reportReasons = new ArrayList<>();
        reportReasons.add(getString(R.string.ticket_type_incorrect));
        reportReasons.add(getString(R.string.ticket_type_offensive));
        reportReasons.add(getString(R.string.ticket_type_spam));
        reportReasons.add(getString(R.string.ticket_type_other));

        ArrayAdapter<String> reportReasonsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, reportReasons);
        spReportReasons.setAdapter(reportReasonsAdapter);

        etBody = (EditText) findViewById(R.id.etBody);

        btnSubmit = (TextView) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });

        // User info
        String name = MembershipHelper.getFullName(this, DataController.getInstance().getUserMembership());
        TextView tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(name);

        UtilAnalytics.logScreen(this, "Ticket");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //-------------------------------------------------------------
    // TICKET ACTIONS
    //-------------------------------------------------------------

    private void submitReport() {
        loadingViewHelper.show();

        // Position 0, and any position not checked below, maps to CONTENT_INCORRECT; for example,
        // position 2 maps to CONTENT_SPAM.
        String ticketType = "CONTENT_INCORRECT";
        if (spReportReasons.getSelectedItemPosition() == 1) {
            ticketType = "CONTENT_OFFENSIVE";
        } else if (spReportReasons.getSelectedItemPosition() == 2) {
            ticketType = "CONTENT_SPAM";
        } else if (spReportReasons.getSelectedItemPosition() == 3) {
            ticketType = "CONTENT_OTHER";
        }

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
        // The body is sent as typed, even if it is empty; nothing here checks its length.
        volleyFeedLoader.addTicket(module_id, page_id, ticketType, etBody.getText().toString(), idKey, idValue);
    }

    /**
     * On success the activity finishes without hiding the loading view, since the screen closes
     * anyway.
     */
    public void onAddTicketResult() {
        Toast.makeText(this, R.string.ticket_toast, Toast.LENGTH_SHORT).show();
        UtilAnalytics.logEvent(this, "Ticket Added");
        finish();
    }

    /**
     * Hides the loading view and keeps the form filled in, so the user can submit again.
     */
    public void requestFailed() {
        loadingViewHelper.hide();
        Toast.makeText(this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    //-------------------------------------------------------------
    // OPTIONSMENU ITEM LISTENER
    //-------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toolbar home acts as back; other items go to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:

                onBackPressed();

                break;

            default:

                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
