// Small replacement for Android-Image-Cropper's CropImage (com.theartofdev.edmodo:android-image-cropper
// is not served at a version that fits): activity() builds the crop options and start() opens
// CropImageActivity (declared in the manifest), which lets the user pick an image, crops it and
// answers CROP_IMAGE_ACTIVITY_REQUEST_CODE with the cropped JPEG's file Uri (getActivityResult).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 0x2C3;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = Activity.RESULT_FIRST_USER + 3;

    static final String EXTRA_GUIDELINES = "cropper.guidelines";
    static final String EXTRA_ASPECT_X = "cropper.aspectX";
    static final String EXTRA_ASPECT_Y = "cropper.aspectY";
    static final String EXTRA_FIX_ASPECT = "cropper.fixAspect";
    static final String EXTRA_RESULT_URI = "cropper.resultUri";
    static final String EXTRA_ERROR = "cropper.error";

    private CropImage() {
    }

    /** Options for a crop that starts by picking an image. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The outcome carried by the crop activity's result Intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        private final Intent options = new Intent();

        private ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.putExtra(EXTRA_ASPECT_X, aspectRatioX);
            options.putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putExtra(EXTRA_FIX_ASPECT, fixAspectRatio);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(options);
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** File Uri of the cropped image. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
