/*
 * Shows a single zoomable photo from a media album, and provides share and download actions plus a
 * comment-count bar. The host must call setMediaItem, and optionally enableComments, before the
 * view is created; otherwise onCreateView finishes the activity. The image URL is chosen once in
 * onCreateView and loaded with Fresco. The same URL is used later by downloadPhoto, which saves
 * the file with DownloadManager under the community's name in the public Pictures folder. The
 * comment bar stays hidden until onResume's comment-count request returns and onCommentCountResult
 * fills it.
 */
package nl.alvinor.socie.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bosong.frescozoomablelib.zoomable.ZoomableDraweeView;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import nl.alvinor.socie.ActComments;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.CommentCount;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilServer;

public class FragmentPhoto extends Fragment {
    private String module_id;
    private MediaItem mediaItem;
    /**
     * Set only through enableComments; when false, comments are still shown for albums whose type
     * is "SOCIE".
     */
    private boolean canComment;

    private ZoomableDraweeView imgPhoto;
    private LinearLayout viewBottomBar;
    private TextView tvComments;

    /**
     * Chosen in onCreateView and reused by downloadPhoto, so downloads fetch the same image that
     * is displayed.
     */
    private String urlPhoto;

    public static FragmentPhoto newInstance(String id) {
        FragmentPhoto f = new FragmentPhoto();

        // Supply the module id as an argument.
        Bundle args = new Bundle();
        args.putString("module_id", id);

        f.setArguments(args);

        return f;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            module_id = bundle.getString("module_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        readBundle(getArguments());
        // mediaItem is not read from the arguments; it comes only from setMediaItem, so a missing
        // item closes the whole activity instead of showing an empty page.
        if (mediaItem == null) {
            getActivity().finish();
        } else {
            imgPhoto = view.findViewById(R.id.imgPhoto);
            viewBottomBar = view.findViewById(R.id.viewBottomBar);
            tvComments = view.findViewById(R.id.tvComments);
            tvComments.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            // The bar stays hidden until a comment count arrives, so albums that do not allow
            // comments never show it.
            viewBottomBar.setVisibility(View.GONE);
            viewBottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ActComments.class);
                    intent.putExtra("module_id", module_id);
                    intent.putExtra("photo_id", mediaItem.get_id());
                    startActivity(intent);
                }
            });

            // The source is picked in order: the item's own non-empty URL, then the best-sized
            // entry of its image list measured against imgPhoto, and last a large image looked up
            // by the item id.
            if(mediaItem.getUrl() != null && mediaItem.getUrl().length() > 0) {
                urlPhoto = mediaItem.getUrl();
            } else {
                if(mediaItem.getImages() != null && mediaItem.getImages().size() > 0) {
                    urlPhoto = ImageHelper.getImageUrlOptimalSize(getActivity(), mediaItem.getImages(), imgPhoto);
                } else {
                    urlPhoto = ImageHelper.getLargeImageById(getContext(), mediaItem.get_id());
                }
            }
            // The view is only given a new Fresco controller while it has no drawing cache; once
            // sharePhoto has built one, a recreated view keeps its current image. Passing the old
            // controller lets Fresco reuse it, and tap-to-retry lets the user reload after a
            // failed load.
            if(urlPhoto != null && imgPhoto.getDrawingCache() == null) {
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(urlPhoto)
                        .setOldController(imgPhoto.getController())
                        .setTapToRetryEnabled(true)
                        .build();
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .setProgressBarImage(new ProgressBarDrawable())
                        .build();
                imgPhoto.setController(controller);
                imgPhoto.setHierarchy(hierarchy);
            }

            UtilAnalytics.logScreen(getContext(), "Media Item");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mediaItem != null) {
            updateBottomBar();
        }
    }

    private void updateBottomBar() {
        MediaAlbum mediaAlbum = DataController.getInstance().getPageMediaAlbum(mediaItem.getAlbum_id());
        // The album type is compared ignoring case, and a missing album or type simply means no
        // count is requested unless canComment is set.
        if (canComment || (mediaAlbum != null && mediaAlbum.getType() != null && mediaAlbum.getType().equalsIgnoreCase("SOCIE"))) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getCommentCount("photo_id", mediaItem.get_id(), null);
        }
    }

    public void onCommentCountResult(String id, CommentCount commentCount) {
        // The count can arrive after the fragment was removed, and the views must not be touched
        // then.
        if (!isFragmentUIActive()) return;

        if (tvComments != null) {
            tvComments.setTypeface(FontAwesomeHelper.getInstance(getContext()).getTypeface());
            // The text is the comment icon glyph from the FontAwesome typeface followed by the
            // number, for example the glyph then " 3" for three comments.
            tvComments.setText(getContext().getString(R.string.fa_comment) + " " + commentCount.getCount());
            viewBottomBar.setVisibility(View.VISIBLE);
        }
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public void enableComments() {
        this.canComment = true;
    }

    public void sharePhoto() {
        // Shares the pixels currently on screen rather than the source file, including the zoom
        // and fit applied by the view.
        imgPhoto.buildDrawingCache();
        Bitmap bitmap = imgPhoto.getDrawingCache();
        // insertImage writes the bitmap into the shared media store and returns its content URI as
        // a string, or null when it fails, in which case nothing is shared.
        String imagePath = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "", "");
        if (imagePath == null) {
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));
        sendIntent.setType("image/*");

        startActivity(Intent.createChooser(sendIntent, getString(R.string.photo_actionbar_ic_share)));

        UtilAnalytics.logEvent(getActivity(), "Media Item Shared");
    }

    public void downloadPhoto() {
        if (canWriteToExternalStorage(getActivity())) {
            try {
                String photoName = mediaItem.getTitle();
                if (photoName != null) {
                    // Slashes are replaced so the title cannot add subfolders to the download
                    // path: "a/b" is saved as "a_b".
                    photoName = photoName.replace('/', '_').replace('\\', '_');
                }
                // A title that is empty or made only of dots, such as "..", would name a folder
                // instead of a file, so the localized common image name is used instead.
                if (TextUtils.isEmpty(photoName) || photoName.matches("\\.+")) {
                    photoName = getString(R.string.common_image);
                }
                String communityName = DataController.getInstance().getCommunity().getName();
                if (TextUtils.isEmpty(communityName)) {
                    communityName = getString(R.string.app_name);
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlPhoto));
                // The file goes to Pictures/<community>/<title>, with the app name as the folder
                // when the community has no name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "" + communityName + "/" + photoName);
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                if (getActivity() != null) {
                    DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    if (downloadManager != null) {
                        downloadManager.enqueue(request);
                    }

                    UtilAnalytics.logEvent(getContext(), "Media Item Saved");
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                if (!UtilServer.inDebugMode()) {
                    Crashlytics.logException(e);
                }
            }
        } else {
            // When permission is missing, this call only asks for it; nothing is downloaded, so
            // the user has to start the download again after granting it.
            checkWritingPermission();
        }
    }

    /**
     * Static so it relies only on the given context and not on the fragment's state.
     */
    private static boolean canWriteToExternalStorage(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void checkWritingPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);

            } else {

                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
        }
    }

    /**
     * Helper to determine if the Fragment can safely perform UI transactions.
     * Fragment does not check if the fragment is actually visible on screen.
     *
     * @return True if the Fragment is active and safe to update the UI.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
