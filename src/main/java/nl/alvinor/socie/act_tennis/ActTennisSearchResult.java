/*
 * Shows the list of search results that ActTennisSearch passes in the tennisSearchResult extra,
 * and opens a member's detail screen when a row is tapped. The same list backs both the adapter
 * and the click handler, so a row position indexes straight into it; the tapped result's external
 * reference is resolved to a membership id through DataController and passed to
 * ActDetailMembership as membership_id.
 */
package nl.alvinor.socie.act_tennis;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import nl.alvinor.socie.ActDetailMembership;
import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisSearchResult;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActTennisSearchResult extends ParentCommunityActivity {

    private List<TennisSearchResponse> tennisSearchResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tennis_search_result);
        ToolbarHelper.init(this,getString(R.string.tennis_search_result_title));

        if (getIntent().getExtras() != null) {
            // The extra is put as an ArrayList of TennisSearchResponse, which is what this cast to
            // List expects.
            tennisSearchResponse = (List<TennisSearchResponse>) getIntent().getSerializableExtra("tennisSearchResult");
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new AdapterTennisSearchResult(this,tennisSearchResponse));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the row index in the adapter built from this same list, so the two
                // must keep the same order.
                String externalReference = tennisSearchResponse.get(position).getExternalReference();
                onMembershipClicked(externalReference);
            }
        });

        UtilAnalytics.logScreen(this,"Tennis Search Result");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void onMembershipClicked(String externalReference) {
        // Looks up the membership whose external reference matches the tapped result; its id is
        // what the detail screen receives.
        String membership_id = DataController.getInstance().getMembershipByExternalReference(externalReference).get_id();

        Intent intent = new Intent(this, ActDetailMembership.class);
        Bundle b = new Bundle();
        b.putString("membership_id", membership_id);
        intent.putExtras(b);
        startActivity(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
