/*
 * Shows the comments for one photo using two fragments: a comment list and an input bar. Both are
 * built from the module_id and photo_id intent extras, and the bar is registered with the list as
 * its listener. Without a photo_id extra the activity closes at once.
 */
package nl.alvinor.socie;

import android.os.Bundle;
import android.view.MenuItem;

import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.ToolbarHelper;

public class ActComments extends ParentCommunityActivity {

    private String photo_id, module_id;
    private FragmentComments fragmentComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comments);

        ToolbarHelper.init(this, getString(R.string.common_comments));

        // Only photo_id is required; module_id may be null and is passed to the fragments as is.
        if (getIntent().getStringExtra("photo_id") != null) {
            module_id = getIntent().getStringExtra("module_id");
            photo_id = getIntent().getStringExtra("photo_id");


            // Looks up fragments the manager restored after recreation and reuses them. New ones
            // are added only when none exist, which avoids duplicate fragments in the containers.
            FragmentCommentBar fragmentCommentBar = (FragmentCommentBar) getSupportFragmentManager().findFragmentById(R.id.fragmentCommentBar);
            if (fragmentCommentBar == null) {
                fragmentCommentBar = FragmentCommentBar.newInstance(module_id, "photo_id", photo_id);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentCommentBar, fragmentCommentBar).commit();
            }

            fragmentComments = (FragmentComments) getSupportFragmentManager().findFragmentById(R.id.fragmentComments);
            if (fragmentComments == null) {
                fragmentComments = FragmentComments.newInstance(module_id, "photo_id", photo_id);
                getSupportFragmentManager().beginTransaction().add(R.id.fragmentComments, fragmentComments).commit();
            }

            // Wired on every creation, including after a restore, so the bar always reports to the
            // current list instance.
            fragmentCommentBar.setListener(fragmentComments);

        } else {
            finish();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar home arrow acts like the back button; other items go to the parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
