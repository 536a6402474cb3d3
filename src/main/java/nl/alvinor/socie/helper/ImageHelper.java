/*
 * Builds authenticated picture URLs for the community server, picks the best-fitting image from a
 * list of size variants, and renders a view into a branded bitmap to share through the system
 * share sheet. The four public URL getters all go through getImageUrl, which takes the community
 * id from DataController's current community, or else from the stored community_id preference,
 * when none is passed. Sharing checks the external-storage write permission first; without it, the
 * code only requests the permission, so the caller must start the share again after it is granted.
 */
package nl.alvinor.socie.helper;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.nested.ImageItem;
import nl.alvinor.socie.util.UtilServer;

public class ImageHelper {

    public static String getCommunityThumbImageById(Context context, String communityId, String imageId) {
        return getImageUrl(context, communityId, imageId, true);
    }

    public static String getCommunityLargeImageById(Context context, String communityId, String imageId) {
        return getImageUrl(context, communityId, imageId, false);
    }

    public static String getThumbImageById(Context context, String imageId) {
        return getImageUrl(context, null, imageId, true);
    }

    public static String getLargeImageById(Context context, String imageId) {
        return getImageUrl(context, null, imageId, false);
    }

    /**
     * A community id passed in is used as is; a null one is filled from DataController's current
     * community, else from the default SharedPreferences key community_id. With no community
     * loaded and a null context, it returns an empty string instead of a URL.
     */
    private static String getImageUrl(Context context, String communityId, String imageId, boolean thumb) {
        final String size = "size=thumbnail";
        if (communityId == null) {
            if (DataController.getInstance().getCommunity() != null) {
                communityId = DataController.getInstance().getCommunity().get_id();
            } else {
                if (context == null) {
                    return "";
                }
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                communityId = sharedPreferences.getString("community_id", null);
            }
        }
        String url = UtilServer.getHost() + "communities/" + communityId + "/pictures/" + imageId;
        // The token goes in the query string with %20 as the encoded space; a missing token gives
        // an empty value, so the Authorization parameter is still present.
        String bearer = SocieAuthHandler.getInstance().getSocieToken() != null ? SocieAuthHandler.getInstance().getSocieToken() : "";
        url += "?Authorization=bearer%20" + bearer;
        // Only thumbnails get the size parameter, e.g. host +
        // communities/c1/pictures/p9?Authorization=bearer%20tok&size=thumbnail; large images carry
        // only the token.
        if (thumb) {
            url += "&" + size;
        }
        return url;
    }

    /**
     * The target size is the view's measured size; if either side is 0 (null or not yet measured
     * view), it uses the stored deviceResW/deviceResH preferences when a context exists, else
     * 500x500. A single-item list is returned without comparing, and a null or empty list returns
     * null.
     */
    public static String getImageUrlOptimalSize(Context context, List<ImageItem> list, View view) {
        int w = 0, h = 0;
        if (view != null) {
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
        }

        if (context != null) {
            if (w == 0 || h == 0) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                w = sharedPreferences.getInt("deviceResW", 0);
                h = sharedPreferences.getInt("deviceResH", 0);
            }
        } else {
            if (w == 0 || h == 0) {
                w = h = 500;
            }
        }

        if (list != null) {
            if (list.size() == 1) {
                return list.get(0).getUrl();
            } else if (list.size() > 1) {

                // A square target counts as landscape and compares widths, otherwise heights.
                // Example: target 1080x1920 is portrait; heights 480, 1600, 2400 give distances
                // 1440, 320, 480, so 1600 wins. Ties keep the earlier item, and a distance of
                // 10000 or more is never chosen, giving null. With no stored device size the
                // target is 0x0, so the narrowest image wins.
                boolean landscape = w >= h;
                int deltaLast = 10000;
                String url = null;

                // pick the image whose width (landscape) or height (portrait) is closest to the target size
                for (int i = 0; i < list.size(); i++) {
                    int cW = list.get(i).getWidth();
                    int cH = list.get(i).getHeight();

                    if (landscape) {
                        int deltaThis = w - cW;
                        if (Math.abs(deltaThis) < deltaLast) {
                            deltaLast = Math.abs(deltaThis);
                            url = list.get(i).getUrl();
                        }
                    } else {
                        int deltaThis = h - cH;
                        if (Math.abs(deltaThis) < deltaLast) {
                            deltaLast = Math.abs(deltaThis);
                            url = list.get(i).getUrl();
                        }
                    }
                }
                return url;
            }
        }

        return null;
    }

    /**
     * The activity is read from the dialog before dismissing it, and the dialog is dismissed even
     * when the share only triggers a permission request.
     */
    public static void shareViewAsImage(DialogFragment dialogFragment, View view) {
        shareViewAsImage(dialogFragment.getActivity(), view);
        dialogFragment.dismiss();
    }

    private static void shareViewAsImage(Activity activity, View view) {

        if (canWriteToExternalStorage(activity)) {

            LinearLayout shareViewContainer = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.view_share, null);

            ((TextView) shareViewContainer.findViewById(R.id.tvName)).setText(DataController.getInstance().getCommunity().getName());

            // Both branches use the primary color as background; only a light primary color also
            // switches the name text to the default text color.
            if (!ColorHelper.isDarkColor(ColorHelper.getPrimaryColor(activity))) {
                shareViewContainer.setBackgroundColor(ColorHelper.getPrimaryColor(activity));
                ((TextView) shareViewContainer.findViewById(R.id.tvName)).setTextColor(activity.getResources().getColor(R.color.txt_default));
            } else {
                shareViewContainer.setBackgroundColor(ColorHelper.getPrimaryColor(activity));
            }

            // A view can have only one parent, so it is detached from its current one, which
            // removes it from the screen it was shown on.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            ((LinearLayout) shareViewContainer.findViewById(R.id.llShare)).addView(view);

            // Width is forced to the view's current width and height is left open, so the
            // container grows to fit the header and the view; the view must already be laid out,
            // or the bitmap would have zero width and createBitmap throws. Layout after measure
            // places the children before drawing.
            shareViewContainer.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            shareViewContainer.layout(0, 0, shareViewContainer.getMeasuredWidth(), shareViewContainer.getMeasuredHeight());

            Bitmap b = Bitmap.createBitmap(shareViewContainer.getMeasuredWidth(),
                    shareViewContainer.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(b);
            shareViewContainer.draw(c);

            // The bitmap is inserted into the shared MediaStore images collection, which is why
            // write permission is checked; a null result means the insert failed and nothing is
            // shared.
            String string = MediaStore.Images.Media.insertImage(activity.getContentResolver(), b, null, null);
            if (string == null) {
                return;
            }
            Uri uri = Uri.parse(string);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");

            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.common_share)));

        } else {
            // Requests the permission with request code 100; the result goes to the activity's
            // permission callback, and nothing here retries the share.
            checkWritingPermission(activity);
        }
    }

    private static boolean canWriteToExternalStorage(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void checkWritingPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }
}
