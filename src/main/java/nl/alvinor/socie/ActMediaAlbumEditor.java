/*
 * Lets the user create a media album or edit an existing one, setting its title, its summary, who
 * may edit it (admins, chosen groups or everyone) and, for groups, which groups. An album_id extra
 * selects edit mode: onResume then requests the album through VolleyFeedLoader and
 * onMediaAlbumResult fills the form. Without that extra, a blank MediaAlbum is made in onCreate.
 * The mediaAlbum field is the shared state that the spinner listener, the groups dialog and
 * updateGroupsView all change, and submitAlbum copies the form into it before sending either an
 * add or an update. The add and update callbacks show a toast, set RESULT_OK and close the screen.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActMediaAlbumEditor extends ParentCommunityActivity {

    /**
     * Ids read from the launching Intent; each stays null when its extra is absent, and a null
     * album_id means a new album.
     */
    private String module_id, page_id;
    private String album_id;

    private EditText etTitle;
    private EditText etSummary;

    private Spinner spEditBy;
    private LinearLayout llGroups;
    private TextView tvGroups;

    /**
     * Album being edited: set in onCreate for a new album, while in edit mode it stays null until
     * the load returns, which is what onResume checks before requesting it.
     */
    private MediaAlbum mediaAlbum;

    private LoadingViewHelper loadingViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_editor);

        if (getIntent().getStringExtra("module_id") != null) {
            module_id = getIntent().getStringExtra("module_id");
        }

        if (getIntent().getStringExtra("page_id") != null) {
            page_id = getIntent().getStringExtra("page_id");
        }

        if (getIntent().getStringExtra("album_id") != null) {
            album_id = getIntent().getStringExtra("album_id");
        }

        loadingViewHelper = new LoadingViewHelper();
        // The loading view is built with the module looked up by module_id, and it must exist
        // before onResume or the loader callbacks call show or hide.
        loadingViewHelper.init(this, DataController.getInstance().getModule(module_id));

        etTitle = findViewById(R.id.etTitle);
        etSummary = findViewById(R.id.etSummary);

        spEditBy = findViewById(R.id.spEditBy);
        llGroups = findViewById(R.id.llGroups);
        tvGroups = findViewById(R.id.tvGroups);

        initEditBySpinner();

        llGroups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogGroups();
            }
        });

        TextView btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting does nothing while the title is empty or only whitespace, so no album
                // is sent without a title.
                if (etTitle.getText().toString().trim().length() > 0) {
                    submitAlbum();
                }
            }
        });

        if (album_id == null) {
            // New
            mediaAlbum = new MediaAlbum();
            ToolbarHelper.init(this, getString(R.string.media_album_editor_add_title));
            // The groups row stays hidden for a new album until the spinner selects the groups
            // entry and updateGroupsView shows it.
            llGroups.setVisibility(View.GONE);

        } else {
            // Edit
            ToolbarHelper.init(this, getString(R.string.media_album_editor_edit_title));
        }

        UtilAnalytics.logScreen(this, "Media Album Add");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on resume in edit mode until the album has loaded, so returning to the screen keeps
        // the user's edits. The result arrives in onMediaAlbumResult, or requestFailed on
        // error.
        if (album_id != null && mediaAlbum == null) {
            new VolleyFeedLoader(this, this).getMediaAlbum(module_id, page_id, album_id);
            loadingViewHelper.show();
        }
    }

    /**
     * Spinner positions map to editBy values as 0 ADMINS, 1 GROUPS and 2 EVERYONE;
     * onMediaAlbumResult and submitAlbum rely on the same order, so reordering these items means
     * changing both of them too.
     */
    private void initEditBySpinner() {
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.common_admins));
        list.add(getString(R.string.media_album_editor_edit_by_custom));
        list.add(getString(R.string.common_everyone));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spEditBy.setAdapter(dataAdapter);

        spEditBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // A selection made before an edit-mode album has loaded is not stored, since there
                // is no album yet to write into.
                if (mediaAlbum != null) {
                    if (position == 0) {
                        mediaAlbum.setEditBy("ADMINS");
                    } else if (position == 1) {
                        // The dialog opens only when switching into GROUPS, so setSelection(1)
                        // from onMediaAlbumResult on an album that is already GROUPS does not pop
                        // it up again.
                        if (!mediaAlbum.getEditBy().equalsIgnoreCase("GROUPS")) {
                            showDialogGroups();
                            mediaAlbum.setEditBy("GROUPS");
                        }
                    } else if (position == 2) {
                        mediaAlbum.setEditBy("EVERYONE");
                    }
                    updateGroupsView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // For a community whose account type is START, in any letter case, the edit-permission
        // choice is locked: the tvPlusFeature label is shown, the spinner is disabled and the
        // groups row is hidden.
        if (DataController.getInstance().getCommunity() != null &&
                DataController.getInstance().getCommunity().getAccountType().equalsIgnoreCase("START")) {
            findViewById(R.id.tvPlusFeature).setVisibility(View.VISIBLE);
            spEditBy.setEnabled(false);
            llGroups.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the loaded album the new mediaAlbum and mirrors it into the form; any editBy other
     * than GROUPS or EVERYONE, in any letter case, falls to position 0, the admins entry.
     */
    public void onMediaAlbumResult(MediaAlbum album) {
        loadingViewHelper.hide();

        mediaAlbum = album;

        etTitle.setText(mediaAlbum.getTitle());
        etSummary.setText(mediaAlbum.getSummary());

        if (mediaAlbum.getEditBy().equalsIgnoreCase("GROUPS")) {
            spEditBy.setSelection(1);

        } else if (mediaAlbum.getEditBy().equalsIgnoreCase("EVERYONE")) {
            spEditBy.setSelection(2);

        } else {
            spEditBy.setSelection(0);

        }

        updateGroupsView();
    }

    /**
     * Copies the form into mediaAlbum and sends it; whether it is sent as an add or an update
     * depends on whether the album has a server _id, not on the screen's mode.
     */
    private void submitAlbum() {
        // Reached in edit mode when submit is pressed before the album has loaded; the fresh album
        // has no _id, so it is sent as an add.
        if (mediaAlbum == null) {
            mediaAlbum = new MediaAlbum();
            mediaAlbum.setPage_id(page_id);
            mediaAlbum.setType("SOCIE");
        }

        mediaAlbum.setTitle(etTitle.getText().toString());

        // A blank summary is not written, so the album keeps whatever summary it already had.
        if (etSummary.getText().toString().trim().length() > 0) {
            mediaAlbum.setSummary(etSummary.getText().toString());
        }

        // editBy is set again from the spinner position because the listener may not have stored
        // it, for example when the album was still null at selection time.
        if (spEditBy.getSelectedItemPosition() == 1) {
            mediaAlbum.setEditBy("GROUPS");
            updateGroupsView();
        } else if (spEditBy.getSelectedItemPosition() == 2) {
            mediaAlbum.setEditBy("EVERYONE");
        } else {
            mediaAlbum.setEditBy("ADMINS");
        }

        if (mediaAlbum.get_id() == null) {
            new VolleyFeedLoader(this, this).addMediaAlbum(module_id, page_id, mediaAlbum);
        } else {
            new VolleyFeedLoader(this, this).updateMediaAlbum(module_id, page_id, mediaAlbum);
        }
    }

    /**
     * Both success callbacks end the same way: a toast, an analytics event, RESULT_OK with an
     * empty Intent, then finish.
     */
    public void onAddMediaAlbumResult() {
        Toast.makeText(this, R.string.media_album_editor_toast_success, Toast.LENGTH_SHORT).show();

        UtilAnalytics.logEvent(this, "Media Album Added");

        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    public void onUpdateMediaAlbumResult() {
        Toast.makeText(this, R.string.media_album_editor_edit_toast_success, Toast.LENGTH_SHORT).show();

        UtilAnalytics.logEvent(this, "Media Album Updated");

        Intent i = new Intent();
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Shows the groups row only when editBy is GROUPS, in any letter case, and fills it with the
     * names of the album's groups, each looked up by id in DataController and joined by commas;
     * groups named Board and Crew give "Board, Crew". Null or empty names are skipped so no stray
     * separator appears, and a null or empty groups list shows the no-groups text instead.
     */
    private void updateGroupsView() {
        if (mediaAlbum.getEditBy() != null && mediaAlbum.getEditBy().equalsIgnoreCase("GROUPS")) {
            llGroups.setVisibility(View.VISIBLE);

            if (mediaAlbum.getGroups() != null && mediaAlbum.getGroups().size() > 0) {
                String txtGroups = "";
                for (KeyId group_id : mediaAlbum.getGroups()) {
                    Group group = DataController.getInstance().getGroup(group_id.get_id());
                    String name = GroupHelper.getName(this, group);
                    if (name != null && name.length() > 0) {
                        if (txtGroups.length() == 0) {
                            txtGroups += name;
                        } else {
                            txtGroups += ", " + name;
                        }
                    }
                }
                tvGroups.setText(txtGroups);
            } else {
                tvGroups.setText(R.string.media_album_editor_no_groups_selected);
            }
        } else {
            llGroups.setVisibility(View.GONE);
        }
    }

    /**
     * Offers every visible group as a checkbox and pre-checks those whose id matches one of the
     * album's groups, ignoring case; groupIds, groupNames and checkedItems are parallel arrays
     * indexed like groupsVisible.
     */
    private void showDialogGroups() {
        final List<Group> groupsVisible = DataController.getInstance().getGroupsVisible();
        final String[] groupIds = new String[groupsVisible.size()];
        final String[] groupNames = new String[groupsVisible.size()];
        final boolean[] checkedItems = new boolean[groupsVisible.size()];

        for (int i = 0; i < groupsVisible.size(); i++) {
            groupIds[i] = groupsVisible.get(i).get_id();
            groupNames[i] = GroupHelper.getName(this, groupsVisible.get(i));

            if (mediaAlbum.getGroups() != null) {
                for (KeyId album_group : mediaAlbum.getGroups()) {
                    if (groupsVisible.get(i).get_id().equalsIgnoreCase(album_group.get_id())) {
                        checkedItems[i] = true;
                    }
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.media_album_editor_dialog_title);

        builder.setMultiChoiceItems(groupNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index, boolean checked) {
                // Ticks are kept only in the local array; the album is not touched until Done is
                // pressed.
                checkedItems[index] = checked;
            }
        });

        builder.setPositiveButton(R.string.common_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index) {
                // Done replaces the album's groups with exactly the checked visible groups, so a
                // group the album had that is not in the visible list is dropped. Closing the
                // dialog without Done leaves the groups unchanged.
                List<KeyId> group_ids = new ArrayList<KeyId>();
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        KeyId keyId = new KeyId();
                        keyId.set_id(groupIds[i]);
                        group_ids.add(keyId);
                    }
                }

                mediaAlbum.setGroups(group_ids);

                updateGroupsView();
            }
        });

        builder.show();
    }

    /**
     * Called when a request fails; it hides the loading view and shows a toast, and the screen
     * stays open with the form as it was.
     */
    public void requestFailed() {
        loadingViewHelper.hide();

        Toast.makeText(this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
