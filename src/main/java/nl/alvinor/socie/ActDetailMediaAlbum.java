/*
 * Shows one media album from a page: its title, date and photo count, an expandable summary and a
 * flexbox grid of its items, plus menu actions to add photos, edit, remove, open externally or
 * report. onCreate resolves the module, page and album through DataController from the
 * "module_id", "page_id" and "album_id" extras. A cached album is drawn at once; otherwise it is
 * requested, and onMediaAlbumResult carries on from there. Items are fetched on resume while none
 * are held, and onMediaAlbumItemsResult redraws through initView and updateGridView. Adding photos
 * runs the picker, a bitmap conversion per file, one upload per bitmap, and a shared progress
 * dialog that counts results. Most changes set RESULT_OK with the page id for the calling screen.
 */
package nl.alvinor.socie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import at.blogc.android.views.ExpandableTextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.List;

import nl.alvinor.socie.adapter.RecyclerAdapterMediaItems;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.util.UtilAnalytics;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ActDetailMediaAlbum extends ParentCommunityActivity {

    private nl.alvinor.socie.model.Module module;
    private Page page;
    private MediaAlbum mediaAlbum;
    /**
     * Null or empty means no items are held yet; onResume and onMediaAlbumResult then request
     * them.
     */
    private List<MediaItem> mediaItems;

    private LoadingViewHelper loadingViewHelper;

    private RecyclerView mRecyclerView;
    private RecyclerAdapterMediaItems adapter;
    /**
     * Created by showProgressDialog for each batch of picked files; the bitmap and upload
     * callbacks count their results against it.
     */
    private ProgressDialog progressDialog;

    private TextView tvName;
    private ExpandableTextView tvSummary;
    private TextView tvSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_media_album);

        module = DataController.getInstance().getModule(getIntent().getStringExtra("module_id"));
        page = DataController.getInstance().getPage(getIntent().getStringExtra("page_id"));
        // The album is looked up by page id and album id and is null when not cached.
        mediaAlbum = DataController.getInstance().getPageMediaAlbum(getIntent().getStringExtra("page_id"), getIntent().getStringExtra("album_id"));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(this, module);

        tvName = (TextView) findViewById(R.id.tvName);
        tvSummary = (ExpandableTextView) findViewById(R.id.tvSummary);
        tvSub = (TextView) findViewById(R.id.tvSub);
        
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(layoutManager);

        // Without a page the toolbar is not initialised here.
        if (page != null) ToolbarHelper.init(this, page.getName());

        // A cached album is drawn right away. Otherwise fetching it needs the module, the page and
        // the album id, and the screen closes if any of these is missing.
        if (mediaAlbum != null) {
            initView();
        } else {
            if (module != null && page != null && getIntent().getStringExtra("album_id") != null) {
                new VolleyFeedLoader(this, this).getMediaAlbum(module.get_id(), page.get_id(), getIntent().getStringExtra("album_id"));
            } else {
                finish();
            }
        }

        UtilAnalytics.logScreen(this, "Media Album");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate, so a cached album with no items triggers a fetch here; an
        // album still being fetched is null and is skipped.
        if (mediaAlbum != null) {
            if (mediaItems == null || mediaItems.size() == 0) {
                getMediaAlbumItems();
            }
        }
    }

    private void initView() {

        // Reloads the items from DataController by album id each time, replacing whatever
        // mediaItems held before.
        mediaItems = DataController.getInstance().getMediaAlbumItems(mediaAlbum.getAlbumId());

        updateGridView();

        tvName.setText(mediaAlbum.getTitle());

        String timeString = DateHelper.getSimpleDateFormat(this, mediaAlbum.getCreated());
        // For example, null items show only the date; one item shows the date, a dash and the
        // single-photo label; 0 or 5 items use the plural label with that count.
        if (mediaItems == null) {
            tvSub.setText(timeString);
        } else if (mediaItems.size() == 1) {
            tvSub.setText(getString(R.string.common_separate_string_dash, timeString, getString(R.string.common_photo_one)));
        } else {
            tvSub.setText(getString(R.string.common_separate_string_dash, timeString, getString(R.string.common_photo_multi, mediaItems.size())));
        }

        // A null or empty summary hides the view; otherwise each tap toggles it between collapsed
        // and expanded.
        if (!TextUtils.isEmpty(mediaAlbum.getSummary())) {
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(mediaAlbum.getSummary());
            tvSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvSummary.toggle();
                }
            });
        } else {
            tvSummary.setVisibility(View.GONE);
        }
    }

    private void getMediaAlbumItems() {
        // Puts up the loading state and then requests the items by album id and feed id; module,
        // page and mediaAlbum must all be non-null here.
        loadingViewHelper.loading();
        new VolleyFeedLoader(ActDetailMediaAlbum.this, ActDetailMediaAlbum.this).getMediaAlbumItems(module.get_id(), page.get_id(), mediaAlbum.getAlbumId(), mediaAlbum.getFeed_id());
    }

    /**
     * The stored list is replaced again inside initView, which re-reads the items from
     * DataController by album id.
     */
    public void onMediaAlbumItemsResult(List<MediaItem> items) {
        mediaItems = items;
        initView();
    }

    /**
     * Each call with items builds a fresh adapter for the grid. With none, it shows the no-images
     * message instead.
     */
    private void updateGridView() {
        if (mediaItems != null && mediaItems.size() > 0) {
            loadingViewHelper.hide();

            adapter = new RecyclerAdapterMediaItems(module.get_id(), page.get_id(), mediaAlbum);
            mRecyclerView.setAdapter(adapter);
            adapter.setItems(mediaItems);
        } else {
            loadingViewHelper.show();
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.media_album_no_images);
            
            // getType() must be non-null here. Only "SOCIE" albums the user may add to get a
            // button, and it opens the same multi-pick chooser as the add menu item; the picked
            // files come back through onActivityResult.
            if (mediaAlbum.getType().equalsIgnoreCase("SOCIE") && MediaAlbumHelper.canAddMediaItems(mediaAlbum)) {
                loadingViewHelper.setButtonWithListener(R.string.media_album_actionbar_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EasyImage.configuration(ActDetailMediaAlbum.this).setAllowMultiplePickInGallery(true);
                        EasyImage.openChooserWithGallery(ActDetailMediaAlbum.this, null, 0);
                    }
                });
            }
        }
    }

    /**
     * Only the positive button sends the delete request; cancel just closes the dialog.
     */
    private void showDialogDelete() {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.media_album_dialog_title);
        builder.setMessage(R.string.media_album_dialog_text);
        builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new VolleyFeedLoader(ActDetailMediaAlbum.this, ActDetailMediaAlbum.this).deleteMediaAlbum(module.get_id(), page.get_id(), mediaAlbum.get_id());
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Reports RESULT_OK with the page id so the caller can refresh, then closes the screen.
     */
    public void onAlbumDeletedResult() {
        Toast.makeText(this, R.string.media_album_toast_removed, Toast.LENGTH_SHORT).show();

        Intent returnIntent = new Intent();
        returnIntent.putExtra("page_id", page.get_id());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The maximum is the number of picked files, and each upload result adds one; a file that
     * can't be converted takes one off. The dialog can't be cancelled, so it stays up until the
     * last result.
     */
    private void showProgressDialog(int size) {
        progressDialog = new ProgressDialog(this, R.style.SocieDialog);
        progressDialog.setMax(size);
        progressDialog.setTitle(R.string.media_album_progress_dialog_title);
        progressDialog.setMessage(getString(R.string.media_album_progress_dialog_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void onBitmapSuccess(Bitmap bitmap, byte[] byteArray, String filename) {
        // The extension is the text after the last dot, e.g. "img.jpg" gives "jpg". With no dot
        // lastIndexOf returns -1, so the whole filename is used.
        String extension = filename.substring(filename.lastIndexOf(".") + 1);
        new VolleyFeedLoader(this, this).uploadPhoto(byteArray, "albums", extension, mediaAlbum.get_id());
    }

    public void onBitmapFailed() {
        Toast.makeText(this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();

        // This file is never uploaded, so there is one result less to wait for.
        progressDialog.setMax(progressDialog.getMax() - 1);
        // E.g. with max 3, progress 2 and one conversion failing, max drops to 2, matches
        // progress, and the dialog closes.
        if (progressDialog.getProgress() == progressDialog.getMax()) {
            progressDialog.dismiss();
        }
    }

    public void onUploadPhotoResult(String resultString) {
        // The response must be a JSON object with a string "_id" field, which becomes the new
        // photo's id.
        JsonObject jsonObject = new JsonParser().parse(resultString).getAsJsonObject();
        String photo_id = jsonObject.get("_id").getAsString();

        // set album cover if cover hasn't been set
        if (mediaAlbum.getImage_id() == null || mediaAlbum.getImage_id().length() == 0) {
            mediaAlbum.setImage_id(photo_id);
            new VolleyFeedLoader(this, this).updateMediaAlbumCover(module.get_id(), page.get_id(), mediaAlbum.get_id(), photo_id);
        }

        // follow the uploaded photo
        new VolleyFeedLoader(this, this).setFollower(module.get_id(), "photo_id", photo_id);

        // increment current progressdialog
        progressDialog.incrementProgressBy(1);

        // E.g. with three files, the first two results only advance the bar. The third brings
        // progress to max 3, which reloads the items, closes the dialog, shows the toast and sets
        // RESULT_OK; the screen stays open.
        if (progressDialog.getProgress() == progressDialog.getMax()) {
            getMediaAlbumItems();

            progressDialog.dismiss();
            Toast.makeText(this, R.string.photo_upload_toast, Toast.LENGTH_SHORT).show();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("page_id", page.get_id());
            setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    public void onUpdateMediaAlbumResult() {
        // Reports the change to the caller without closing this screen.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("page_id", page.get_id());
        setResult(Activity.RESULT_OK, returnIntent);
    }

    public void onUpdateMediaAlbumCoverResult() {
        // Same as onUpdateMediaAlbumResult: the caller is told to refresh the page, and this
        // screen stays open.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("page_id", page.get_id());
        setResult(Activity.RESULT_OK, returnIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_media_album, menu);

        if (mediaAlbum != null) {
            // An album URL longer than five characters counts as external. Flickr albums then get
            // the Flickr action and "ALLUNITED" albums the browser action, while other types with
            // a URL get neither.
            if (mediaAlbum.getAlbumUrl() != null && mediaAlbum.getAlbumUrl().length() > 5) {
                if (mediaAlbum.getType().equalsIgnoreCase("FLICKR")) {
                    MenuItem item = menu.findItem(R.id.action_external_flickr);
                    item.setVisible(true);
                } else if (mediaAlbum.getType().equalsIgnoreCase("ALLUNITED")) {
                    MenuItem item = menu.findItem(R.id.action_external_browser);
                    item.setVisible(true);
                }
            } else if (mediaAlbum.getType().equalsIgnoreCase("SOCIE")) {
                // Only "SOCIE" albums without an external URL can be changed here. Moderators get
                // add, edit and remove; other users get add only when the helper allows it.
                if (MediaAlbumHelper.isAlbumModerator()) {
                    MenuItem item = menu.findItem(R.id.action_add);
                    item.setVisible(true);
                    item = menu.findItem(R.id.action_edit);
                    item.setVisible(true);
                    item = menu.findItem(R.id.action_remove);
                    item.setVisible(true);
                } else if (MediaAlbumHelper.canAddMediaItems(mediaAlbum)) {
                    MenuItem item = menu.findItem(R.id.action_add);
                    item.setVisible(true);
                }
            }
        }

        MenuHelper.init(this, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        Bundle bundle;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add:
                // Same multi-pick chooser as the empty-grid button; results return with request
                // code 0 and go to the image-picker branch of onActivityResult.
                EasyImage.configuration(this).setAllowMultiplePickInGallery(true);
                EasyImage.openChooserWithGallery(this, null, 0);
                return true;
            case R.id.action_edit:
                intent = new Intent(this, ActMediaAlbumEditor.class);
                intent.putExtra("module_id", module.get_id());
                intent.putExtra("page_id", page.get_id());
                intent.putExtra("album_id", mediaAlbum.get_id());
                // Request code 2 marks the editor, and onActivityResult reloads the album when it
                // returns RESULT_OK.
                startActivityForResult(intent, 2);
                return true;
            case R.id.action_external_browser:
                openExternalAlbum();
                UtilAnalytics.logEvent(this, "Media Album External Opened");
                return true;
            case R.id.action_external_flickr:
                openExternalAlbum();
                UtilAnalytics.logEvent(this, "Media Album External Flickr Opened");
                return true;
            case R.id.action_remove:
                showDialogDelete();
                return true;
            case R.id.action_report:
                intent = new Intent(this, ActTicket.class);
                bundle = new Bundle();
                bundle.putString("module_id", module.get_id());
                bundle.putString("page_id", page.get_id());
                // The ticket screen receives the album as an idKey/idValue pair along with the
                // module and page.
                bundle.putString("idKey", "album_id");
                bundle.putString("idValue", mediaAlbum.get_id());
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openExternalAlbum() {
        // Hands the album URL to whichever app handles ACTION_VIEW for it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaAlbum.getAlbumUrl()));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }

    private void getMediaAlbum() {
        // Refetches the album by its _id, and the result arrives through onMediaAlbumResult.
        new VolleyFeedLoader(this, this).getMediaAlbum(module.get_id(), page.get_id(), mediaAlbum.get_id());
    }

    /**
     * Replaces the album. With no items held it fetches them first; otherwise it redraws at once
     * from the new album.
     */
    public void onMediaAlbumResult(MediaAlbum mediaAlbum) {
        this.mediaAlbum = mediaAlbum;

        if (mediaItems == null || mediaItems.size() == 0) {
            getMediaAlbumItems();
        } else {
            initView();
        }
    }

    /**
     * Every failed request ends here. During an upload it reloads the items and closes the upload
     * dialog; it still reports RESULT_OK so the caller refreshes; 404 gets the not-found toast.
     */
    public void requestFailed(int statusCode) {
        
        if (progressDialog != null && progressDialog.isShowing()) {
            getMediaAlbumItems();
            progressDialog.dismiss();
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("page_id", page.get_id());
        setResult(Activity.RESULT_OK, returnIntent);

        if (statusCode == 404) {
            Toast.makeText(this, R.string.common_toast_not_found, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the editor; any other code is passed to EasyImage as an image-picker result.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {

                // album was edited, reload it
                getMediaAlbum();
                
                // update gridview
                getMediaAlbumItems();

                // Tells the caller the page changed, since the album was edited.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("page_id", page.get_id());
                setResult(Activity.RESULT_OK, returnIntent);
            }
        } else {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                    // A picker error only shows a toast; no dialog has been opened yet.
                    Toast.makeText(ActDetailMediaAlbum.this, R.string.common_status_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onImagesPicked(@NonNull List<File> imagesFiles, EasyImage.ImageSource source, int type) {

                    // An empty pick opens nothing. Otherwise the dialog is opened with the file
                    // count as its maximum before any conversion starts, so the bitmap and upload
                    // callbacks have it to count against.
                    if (imagesFiles.size() > 0) {

                        showProgressDialog(imagesFiles.size());

                        FileHelper fileHelper = new FileHelper();
                        for (File file : imagesFiles) {
                            fileHelper.fileToBitmap(file, ActDetailMediaAlbum.this);
                        }
                    }
                }
            });
        }
    }

}
