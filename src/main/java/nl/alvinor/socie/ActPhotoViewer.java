/*
 * Shows photos in a swipeable pager, built from intent extras: a cached album, a single url, a
 * single image id with comments, or a list of urls. The options menu is rebuilt on each page
 * change, because delete, cover and report depend on the current photo and its album. Download and
 * share need storage write permission. When it is missing, sharePending records which action to
 * resume once onRequestPermissionsResult reports a grant.
 */
package nl.alvinor.socie;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentPhoto;
import nl.alvinor.socie.helper.MediaAlbumHelper;
import nl.alvinor.socie.helper.MenuHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;

public class ActPhotoViewer extends ParentCommunityActivity {

    private ViewPager viewPager;

    private String module_id;
    private String page_id;
    private String album_id;

    private ViewPagerAdapter viewPagerAdapter;

    /**
     * True when the pending permission request was for sharing, false when it was for downloading.
     */
    private boolean sharePending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, as Android only accepts window features
        // requested before then.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        ToolbarHelper.init(this);

        initView();
    }

    private void initView() {
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPagerAdapter.clear();
        viewPager.removeAllViews();
        viewPager.setAdapter(viewPagerAdapter);

        // Page to open first, defaulting to 0; only the album and url-list modes apply it.
        int skipTo = getIntent().getIntExtra("skipTo", 0);
        module_id = getIntent().getStringExtra("module_id");
        page_id = getIntent().getStringExtra("page_id");
        album_id = getIntent().getStringExtra("album_id");
        String image_id = getIntent().getStringExtra("image_id");
        String url = getIntent().getStringExtra("url");
        ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");

        // Only the first non-null source is used, in the order album, url, image id, url list.
        if (album_id != null) {

            List<MediaItem> mediaAlbumItems =
                    DataController.getInstance().getMediaAlbumItems(album_id);

            if (mediaAlbumItems != null) {
                for (MediaItem mediaItem : mediaAlbumItems) {
                    FragmentPhoto fragment = FragmentPhoto.newInstance(module_id);
                    fragment.setMediaItem(mediaItem);
                    viewPagerAdapter.addFragment(fragment);
                }

                viewPager.setCurrentItem(skipTo);
            } else {
                // The album's items are not cached in DataController, so there is nothing to show
                // and the viewer closes.
                finish();
            }
        } else if (url != null) {

            MediaItem mediaItem = new MediaItem();
            mediaItem.setUrl(url);

            FragmentPhoto fragment = FragmentPhoto.newInstance(module_id);
            fragment.setMediaItem(mediaItem);
            viewPagerAdapter.addFragment(fragment);
        } else if (image_id != null) {

            MediaItem mediaItem = new MediaItem();
            mediaItem.set_id(image_id);

            FragmentPhoto fragment = FragmentPhoto.newInstance(module_id);
            fragment.setMediaItem(mediaItem);
            // Only the single image id mode turns on comments for the photo.
            fragment.enableComments();
            viewPagerAdapter.addFragment(fragment);
        } else if (urls != null) {
            for (String _url : urls) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setUrl(_url);

                FragmentPhoto fragment = FragmentPhoto.newInstance(module_id);
                fragment.setMediaItem(mediaItem);
                viewPagerAdapter.addFragment(fragment);
            }

            viewPager.setCurrentItem(skipTo);
        }

        // The adapter is notified once, after every fragment has been added.
        viewPagerAdapter.notifyDataSetChanged();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the options menu so its items match the newly selected photo.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private MediaItem getMediaItem() {
        if (viewPagerAdapter.getItem(viewPager.getCurrentItem()) != null) {
            return ((FragmentPhoto) viewPagerAdapter.getItem(viewPager.getCurrentItem()))
                    .getMediaItem();
        } else return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_view, menu);

        MediaAlbum mediaAlbum = DataController.getInstance().getPageMediaAlbum(album_id);

        // Delete and cover are offered only for albums whose type is "SOCIE", ignoring case. A
        // moderator gets both, while the owner of the current image gets only delete.
        if (mediaAlbum != null && mediaAlbum.getType().equalsIgnoreCase("SOCIE")) {
            if (MediaAlbumHelper.isAlbumModerator()) {
                menu.findItem(R.id.action_cover_image).setVisible(true);
                menu.findItem(R.id.action_delete).setVisible(true);
            } else if (MediaAlbumHelper.isImageOwner(getMediaItem())) {
                menu.findItem(R.id.action_delete).setVisible(true);
            }
        }

        // Report is hidden when the photo has no server id, because the report sends that id.
        if (getMediaItem() == null || getMediaItem().get_id() == null) {
            menu.findItem(R.id.action_report).setVisible(false);
        }

        MenuHelper.init(this, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete:
                showDialogDelete();
                return true;
            case R.id.action_report:
                // Opens a ticket with idKey "photo_id" and the current photo's id, along with the
                // module and page ids.
                Intent intent = new Intent(this, ActTicket.class);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module_id);
                bundle.putString("page_id", page_id);
                bundle.putString("idKey", "photo_id");
                bundle.putString("idValue", getMediaItem().get_id());
                intent.putExtras(bundle);
                startActivity(intent);

                return true;
            case R.id.action_download:

                // With permission already granted the current page downloads at once; otherwise
                // the action is remembered and permission is requested.
                if (canWriteToExternalStorage(ActPhotoViewer.this)) {
                    ((FragmentPhoto) viewPagerAdapter.getItem(viewPager.getCurrentItem()))
                            .downloadPhoto();
                } else {
                    sharePending = false;
                    checkWritingPermission();
                }
                return true;
            case R.id.action_share:

                if (canWriteToExternalStorage(ActPhotoViewer.this)) {
                    ((FragmentPhoto) viewPagerAdapter.getItem(viewPager.getCurrentItem()))
                            .sharePhoto();
                } else {
                    sharePending = true;
                    checkWritingPermission();
                }
                return true;
            case R.id.action_cover_image:

                // Makes the current photo the album's cover; onUpdateMediaAlbumCoverResult
                // confirms it.
                new VolleyFeedLoader(this, this).updateMediaAlbumCover(module_id, page_id,
                        album_id, getMediaItem().get_id());

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDialogDelete() {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.photo_remove_dialog_title);
        builder.setMessage(R.string.photo_remove_dialog_text);

        // add remove button
        builder.setPositiveButton(R.string.common_remove,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the current photo; onPhotoDeletedResult then closes the viewer
                        // with RESULT_OK.
                        new VolleyFeedLoader(ActPhotoViewer.this, ActPhotoViewer.this).deletePhoto(getMediaItem().get_id());
                        return;
                    }
                });

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });

        // create and show the alert dialog
        builder.show();
    }

    public void onPhotoDeletedResult() {
        Toast.makeText(this, R.string.photo_remove_toast_removed, Toast.LENGTH_SHORT).show();

        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void onUpdateMediaAlbumCoverResult() {
        // RESULT_OK is set but the viewer stays open, so the caller learns of the change only when
        // it closes.
        setResult(RESULT_OK, new Intent());
        Toast.makeText(this, R.string.toast_saved, Toast.LENGTH_SHORT).show();
    }

    private static boolean canWriteToExternalStorage(Context context) {
        return ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[]
            permissions, int[] grantResults) {

        // Request code 100 matches checkWritingPermission. A grant resumes the requested action
        // (share or download) on the current page.
        if (requestCode == 100) {
            // A denial, or an empty result from a cancelled request, leaves the action undone.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (sharePending) {
                    ((FragmentPhoto) viewPagerAdapter.getItem(viewPager.getCurrentItem())).sharePhoto();
                } else {
                    ((FragmentPhoto) viewPagerAdapter.getItem(viewPager.getCurrentItem())).downloadPhoto();
                }
            }
        }

    }

    private void checkWritingPermission() {
        // No request is made when permission is already granted, so no result callback follows.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches send the same request with code 100; no rationale is shown first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        }
    }

}
