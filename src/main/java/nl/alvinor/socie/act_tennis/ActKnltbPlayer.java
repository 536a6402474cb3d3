/*
 * Hosts a FragmentKnltb for one player, passing null as the first argument and the number read
 * from the "tennisBondsnummer" extra, which is null when the intent has no extras; requestFailed
 * shows a generic failure toast.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.widget.Toast;

import nl.alvinor.socie.ParentCommunityActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActKnltbPlayer extends ParentCommunityActivity {

    private String tennisBondsNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_knltb_player);
        ToolbarHelper.init(this, getString(R.string.knltb_player_title));

        if (getIntent().getExtras() != null) {
            this.tennisBondsNumber = getIntent().getExtras().getString("tennisBondsnummer");
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentKnltb fragmentKnltb = FragmentKnltb.newInstance(null, this.tennisBondsNumber);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentKnltbPlayer, fragmentKnltb).commit();
        }

        UtilAnalytics.logScreen(this, "KNLTB Player");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void requestFailed() {
        Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
    }
}
