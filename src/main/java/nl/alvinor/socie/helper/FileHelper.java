/*
 * Saves and loads bitmaps in the app's private files directory, keyed per community, and runs two
 * background jobs with AsyncTask. DownloadImage fetches an image URL, writes it through the outer
 * instance's saveBitmap, records a flag in the default SharedPreferences and reports to the splash
 * screen. FileToBitmap decodes a local image file, downsamples it, corrects its EXIF rotation and
 * recompresses it to bytes for the calling screen. Both jobs report their results by instanceof
 * checks against known screen classes. The static getFileUrl builds an authorized server URL from
 * the current community and auth token.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActMessageEditor;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActUserMembershipEdit;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.util.UtilServer;

public class FileHelper {

    private static final String TAG = "FileHelper";
    /**
     * Both fields feed every path built by getFileURL, so the two-argument constructor must be
     * used before calling the instance file methods; the no-argument constructor leaves them null.
     */
    private Context context;
    private String community_id;

    public FileHelper() {}

    public FileHelper(Context context, String community_id) {
        this.context = context;
        this.community_id = community_id;
    }

    /**
     * The path is a plain concatenation of the files-dir path, the filename and the community id,
     * with no separator added. The same filename therefore maps to a different file for each
     * community.
     */
    private String getFileURL(String filename) {
        return context.getFilesDir().getPath() + filename + community_id;
    }

    public boolean fileExists(String filename) {
        File file = new File(getFileURL(filename));
        return file.exists();
    }

    /**
     * Returns false when the file is absent or deletion fails, and also when any exception is
     * thrown (which is logged).
     */
    public boolean deleteFile(String filename) {
        try {
            File file = new File(getFileURL(filename));
            return file.delete();
        }
        catch (Exception ex) {
            Log.e(TAG, "File Delete Failed: " + ex.getMessage());
            return false;
        }
    }

    /**
     * Saving uses PNG, which is lossless, so the quality argument of 95 has no effect. The method
     * returns the result of compress, and stays false if opening the stream throws.
     */
    public boolean saveBitmap(String filename, Bitmap bitmap) {
        boolean saved = false;

        try {
            FileOutputStream fos = new FileOutputStream(getFileURL(filename));

            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);

            fos.close();
        }
        catch (Exception ex) {
            Log.e(TAG, "Failed to save File: " + ex.getMessage());
        }
        return saved;
    }

    /**
     * Returns null when the file does not exist or cannot be decoded. RGB_565 uses two bytes per
     * pixel and has no alpha channel, so transparency saved in the PNG is lost on load.
     */
    public Bitmap getBitmap(String filename) {
        Bitmap bitmap = null;
        try {
            File filePath = new File(getFileURL(filename));
            if (filePath.exists()) {
                FileInputStream fi = new FileInputStream(filePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * 1024];
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(fi, null, options);
                fi.close();
            }
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return bitmap;
    }

    /**
     * The given context, not the instance field, is later used for the SharedPreferences flag. The
     * file itself is written under this instance's community id with filename as the key.
     */
    public void downloadAndStoreBitmap(String url, String filename, String image_id, Context context, Activity listener) {
        new DownloadImage(url, filename, image_id, context, listener).execute();
    }

    public void fileToBitmap(File imagePath, Object listener) {
        new FileToBitmap(imagePath, listener).execute();
    }

    /**
     * Returns null when no community is loaded. For filename "a.jpg" and community "c1" the result
     * is host + "communities/c1/amazon_files/a.jpg?Authorization=bearer%20" followed by the token,
     * or by nothing when there is no token.
     */
    public static String getFileUrl(String filename) {
        if (DataController.getInstance().getCommunity() == null) {
            return null;
        }
        String community_id = DataController.getInstance().getCommunity().get_id();

        String url = UtilServer.getHost() + "communities/" + community_id + "/amazon_files/" + filename;
        url += "?Authorization=bearer%20" + (SocieAuthHandler.getInstance().getSocieToken() != null ? SocieAuthHandler.getInstance().getSocieToken() : "");

        return url;
    }

    /**
     * Downloads one image in the background, stores it via the outer saveBitmap, and reports the
     * outcome on the main thread.
     */
    private class DownloadImage extends AsyncTask<Void, Void, Boolean> {

        private String image_id;
        private Activity listener;
        private Context context;
        private String url;
        private String key;

        public DownloadImage(String url, String key, String image_id, Context context, Activity view) {
            this.url = url;
            this.key = key;
            this.image_id = image_id;
            this.context = context;
            this.listener = view;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // HttpURLConnection does not follow redirects that switch between http and https,
                // even with this flag set. A 301 or 302 response is therefore followed once by
                // hand, using the Location header; a further redirect from that target is not
                // followed.
                connection.setInstanceFollowRedirects(true);

                // Reading the response code sends the request.
                int status = connection.getResponseCode();
                boolean redirect = status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM;
                if (redirect) {
                    String redirect_url = connection.getHeaderField("Location");
                    connection.disconnect();
                    connection = (HttpURLConnection) new URL(redirect_url).openConnection();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * 1024];
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                Bitmap bitmap;
                InputStream in = null;
                // The finally block closes the stream and disconnects whether or not decoding
                // succeeds.
                try {
                    in = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
                finally {
                    if (in != null) {
                        in.close();
                    }
                    connection.disconnect();
                }

                // decodeStream returns null for a body that is not an image; nothing is then
                // written and the task reports false.
                if (bitmap != null) {

                    return saveBitmap(key, bitmap);
                }
                return false;
            }
            catch (Exception ex) {
                // Any failure, including a bad URL, a network error or an I/O error, ends in
                // false.
                if (ex.getMessage() != null) {
                    Log.e(TAG, "Error: " + ex.getMessage());
                }
                ex.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // On success the flag "image_stored" + image_id is set to true; image_id "42" gives
            // the key "image_stored42". apply writes the change asynchronously.
            if (result) {
                Log.d(TAG, key + " image stored.");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("image_stored" + image_id, true);
                editor.apply();
            }
            else {
                Log.e(TAG, key + " image not stored..");
            }

            // Only the splash screen is notified, on both success and failure; other activities
            // passed as listener receive no callback.
            if (listener instanceof ActSplashscreen) {
                ((ActSplashscreen) listener).onImageDownloadedResult(result, key);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Downloading: " + key);
        }
    }

    /**
     * Turns a local image file into a downsampled, upright bitmap plus its compressed bytes, then
     * hands both to the caller.
     */
    private class FileToBitmap extends AsyncTask<Void, Void, Boolean> {

        /**
         * Typed as Object so that either a fragment or an activity can be passed; onPostExecute
         * dispatches on the concrete type.
         */
        private Object listener;
        /**
         * bitmap and image_as_bytes are set in doInBackground and read in onPostExecute on the
         * main thread.
         */
        private Bitmap bitmap;
        private byte[] image_as_bytes;
        private File imagePath;

        public FileToBitmap(File imagePath, Object listener) {
            this.imagePath = imagePath;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "Resizing image..");
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Uses a 1024 × 1024 target with power-of-two sampling, so the decoded image can
                // still be larger than 1024 on a side (see calculateInSampleSize).
                bitmap = decodeSampledBitmapFromResource(1024, 1024);
                if (bitmap != null) {

                    // Rotation is applied after decoding because BitmapFactory ignores the EXIF
                    // orientation tag.
                    int rotation = getImageRotation(imagePath);
                    if (rotation != 0) {
                        bitmap = getBitmapRotatedByDegree(bitmap, rotation);
                    }
                    Bitmap.CompressFormat compression = Bitmap.CompressFormat.JPEG;

                    // Only a lowercase ".png" suffix selects PNG; "IMG.PNG" and every other file
                    // are compressed as JPEG.
                    if (imagePath.getAbsolutePath().endsWith(".png")) {
                        compression = Bitmap.CompressFormat.PNG;
                    }

                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    bitmap.compress(compression, 95, output);

                    image_as_bytes = output.toByteArray();

                    return true;
                }
                else {
                    return false;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Each listener check runs independently, and a listener of any other type is not
            // notified.
            if (result) {
                Log.d(TAG, "Image resize successfully");
                if (listener instanceof FragmentCommentBar)
                    ((FragmentCommentBar) listener).onBitmapSuccess(bitmap, image_as_bytes, imagePath.getAbsolutePath());
                if (listener instanceof ActMessageEditor)
                    ((ActMessageEditor) listener).onBitmapSuccess(bitmap, image_as_bytes, imagePath.getAbsolutePath());
                if (listener instanceof ActDetailMediaAlbum)
                    ((ActDetailMediaAlbum) listener).onBitmapSuccess(bitmap, image_as_bytes, imagePath.getAbsolutePath());
                if (listener instanceof ActUserMembershipEdit)
                    ((ActUserMembershipEdit) listener).onBitmapSuccess(bitmap, image_as_bytes, imagePath.getAbsolutePath());
            }
            else {
                Log.e(TAG, "Failed to resize image");
                if (listener instanceof FragmentCommentBar)
                    ((FragmentCommentBar) listener).onBitmapFailed();
                if (listener instanceof ActMessageEditor)
                    ((ActMessageEditor) listener).onBitmapFailed();
                if (listener instanceof ActDetailMediaAlbum)
                    ((ActDetailMediaAlbum) listener).onBitmapFailed();
                if (listener instanceof ActUserMembershipEdit)
                    ((ActUserMembershipEdit) listener).onBitmapFailed();
            }
        }

        /**
         * Returns 0 when the file cannot be read as EXIF or has no orientation tag.
         */
        private int getImageRotation(File imagePath) {
            try {
                ExifInterface exifInterface = new ExifInterface(imagePath.getPath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                return exifToDegrees(orientation);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            return 0;
        }

        private Bitmap getBitmapRotatedByDegree(Bitmap bitmap, int rotationDegree) {
            Matrix matrix = new Matrix();
            matrix.preRotate(rotationDegree);

            // Filtering is enabled for a smoother result, and a new bitmap is returned.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        /**
         * Decodes in two passes: the first reads only the dimensions without allocating pixels,
         * the second decodes with the computed sample size. Returns null on any exception or when
         * the file cannot be decoded.
         */
        private Bitmap decodeSampledBitmapFromResource(int reqWidth, int reqHeight) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;

                return BitmapFactory.decodeFile(imagePath.getAbsolutePath(), options);
            }
            catch (Exception ex) {
                return null;
            }
        }

        /**
         * Finds the largest power of two that keeps both half-dimensions at or above the request.
         * For 4000 × 3000 and 1024: the halves are 2000 and 1500, both at least 1024, so the size
         * becomes 2. Then 1500 / 2 = 750 falls below 1024 and the loop stops, giving a 2000 × 1500
         * decode. An 800 × 600 image stays at 1.
         */
        public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }
            return inSampleSize;
        }

        /**
         * Only the three pure rotations are mapped; flips, transposes and normal orientation all
         * give 0.
         */
        private int exifToDegrees(int exifOrientation) {
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        }
    }
}
