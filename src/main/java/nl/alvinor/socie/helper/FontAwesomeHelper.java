/*
 * Lazily loads the FontAwesome font from the app's assets on the first getInstance call and caches
 * it in a static field, shared through a single helper instance. A separate static method maps an
 * icon name to the string resource of the same name, falling back to R.string.fa_times.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Typeface;

import nl.alvinor.socie.R;

public class FontAwesomeHelper {

    private static FontAwesomeHelper fontAwesomeHelper;
    private static Typeface fontAwesome;

    /**
     * The context is only used on the first load. Creation is not synchronized.
     */
    public static FontAwesomeHelper getInstance(Context context) {
        if (fontAwesomeHelper == null) {
            fontAwesomeHelper = new FontAwesomeHelper();
        }

        if (fontAwesome == null) {
            fontAwesome = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        }

        return fontAwesomeHelper;
    }

    public Typeface getTypeface() {
        return fontAwesome;
    }


    /**
     * Hyphens become underscores, so "arrow-left" looks up the string "arrow_left". getIdentifier
     * returns 0 when no such resource exists, which triggers the fallback.
     */
    public static String getStringResourceByName(Context context, String icon) {

        icon = icon.replace("-", "_");

        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(icon, "string", packageName);

        if (resId > 0) {
            return context.getString(resId);
        }
        else {
            return context.getString(R.string.fa_times);
        }
    }
}
