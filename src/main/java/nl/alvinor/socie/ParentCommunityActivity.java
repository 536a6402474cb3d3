package nl.alvinor.socie;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base class of the screens inside a community. Each screen sets its own layout and toolbar; the
 * home-as-up arrow that ToolbarHelper shows leaves the screen unless the screen handles it itself.
 */
public class ParentCommunityActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
