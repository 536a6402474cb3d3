// Small replacement for EasyImage (pl.aprilapps:easyimage is not served at a version that fits):
// openChooserWithGallery starts a chooser of the gallery (ACTION_GET_CONTENT image/*, several
// images when allowed by the configuration) and the camera (ACTION_IMAGE_CAPTURE; the camera's
// preview bitmap is used, so no file provider is needed). handleActivityResult copies what was
// picked into the app's cache and hands the copies back as files.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {

    /** Request code of the chooser; results with any other code are left alone. */
    public static final int REQ_PICK_PICTURE = 0x3E17;

    private static final String PREFS_NAME = "pl.aprilapps.easyphotopicker.standin";
    private static final String KEY_ALLOW_MULTIPLE = "allowMultiple";
    private static final String KEY_TYPE = "type";
    private static final String FOLDER = "EasyImage";

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA_IMAGE, CAMERA_VIDEO
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    /** Picker settings, kept in preferences so they outlive the picking activity. */
    public static class Configuration {

        private final SharedPreferences preferences;

        private Configuration(Context context) {
            preferences = preferences(context);
        }

        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            preferences.edit().putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple).apply();
            return this;
        }
    }

    private EasyImage() {
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        activity.startActivityForResult(createChooserIntent(activity, chooserTitle, type), REQ_PICK_PICTURE);
    }

    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        fragment.startActivityForResult(createChooserIntent(fragment.getContext(), chooserTitle, type), REQ_PICK_PICTURE);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_PICK_PICTURE || activity == null) {
            return;
        }
        int type = preferences(activity).getInt(KEY_TYPE, 0);
        boolean fromCamera = data == null || (data.getData() == null && data.getClipData() == null);
        ImageSource source = fromCamera ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;

        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            List<File> files = new ArrayList<>();
            if (fromCamera) {
                // The camera picture is taken from the result's "data" extra, which holds only the
                // camera's small preview bitmap, and is saved as a JPEG at quality 95. EasyImage
                // instead gives the camera intent a file to write the full-size picture to, so
                // pictures from the camera are smaller in this stub.
                Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                if (bitmap == null) {
                    throw new IOException("The camera returned no picture");
                }
                files.add(saveBitmap(activity, bitmap));
            } else if (data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    files.add(copyToCache(activity, clipData.getItemAt(i).getUri()));
                }
            } else {
                files.add(copyToCache(activity, data.getData()));
            }
            callbacks.onImagesPicked(files, source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static Intent createChooserIntent(Context context, String chooserTitle, int type) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putInt(KEY_TYPE, type).apply();

        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        gallery.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, preferences.getBoolean(KEY_ALLOW_MULTIPLE, false));

        Intent chooser = Intent.createChooser(gallery, chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No picture was picked");
        }
        String mimeType = context.getContentResolver().getType(uri);
        String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        if (extension == null) {
            String path = uri.getLastPathSegment();
            int dot = path != null ? path.lastIndexOf('.') : -1;
            extension = dot >= 0 ? path.substring(dot + 1).toLowerCase() : "jpg";
        }
        File file = newFile(context, extension);

        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private static File saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = newFile(context, "jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        return file;
    }

    private static File newFile(Context context, String extension) throws IOException {
        File folder = new File(context.getCacheDir(), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        return File.createTempFile("picked_", "." + extension, folder);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
