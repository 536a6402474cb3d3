// Small replacement for HtmlHttpImageGetter (org.sufficientlysecure:html-textview is not served at
// a version that fits): an Html.ImageGetter that downloads each <img> over http(s) on a background
// thread, scales it to the text view's width at most, and redraws the text when it arrives.
package org.sufficientlysecure.htmltextview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each http or https image on one of two shared background threads, then fills its
 * placeholder and sets the text again on the main thread. Unlike the library, which can resolve
 * relative sources against a base URL given to a second constructor, here any source that is not
 * an absolute http or https URL stays an empty, zero-sized placeholder.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final String TAG = "HtmlHttpImageGetter";
    private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(2);

    private final TextView textView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HtmlHttpImageGetter(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable placeholder = new UrlDrawable();
        if (source == null || !(source.startsWith("http://") || source.startsWith("https://"))) {
            return placeholder;
        }
        DOWNLOADS.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(source);
                if (bitmap == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(placeholder, bitmap);
                    }
                });
            }
        });
        return placeholder;
    }

    private void show(UrlDrawable placeholder, Bitmap bitmap) {
        Resources resources = textView.getResources();
        Drawable image = new BitmapDrawable(resources, bitmap);
        float density = resources.getDisplayMetrics().density;
        int width = Math.round(bitmap.getWidth() * density);
        int height = Math.round(bitmap.getHeight() * density);

        int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (available > 0 && width > available) {
            height = Math.round(height * (available / (float) width));
            width = available;
        }
        image.setBounds(0, 0, width, height);
        placeholder.image = image;
        placeholder.setBounds(0, 0, width, height);

        // Setting the same text again makes the spans measure the now known image size.
        textView.setText(textView.getText());
    }

    private static Bitmap download(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "Image not loaded: " + source + " (" + e.getMessage() + ")");
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Stands in the text for an image until it is downloaded, then draws it. */
    private static class UrlDrawable extends BitmapDrawable {

        private Drawable image;

        @SuppressWarnings("deprecation")
        UrlDrawable() {
            super();
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
