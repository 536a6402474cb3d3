/*
 * Derives theme colours. Primary and secondary come from app resources unless the DataController
 * customization supplies a string under "primary" or "secondary". getTextColor picks white on a
 * dark primary and the default text colour otherwise. getLighterColor and isDarkColor are the
 * plain colour arithmetic behind such choices.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;

public class ColorHelper {


    public static int getLighterColor(int color) {
        // Each channel gains 51 and is clamped at 255 while alpha is kept. For example, red 230
        // becomes 255 and green 100 becomes 151.
        int red = (int) Math.min((Color.red(color) + 51.0), 255.0);
        int green = (int) Math.min((Color.green(color) + 51.0), 255.0);
        int blue = (int) Math.min((Color.blue(color) + 51.0), 255.0);
        int alpha = Color.alpha(color);
        return Color.argb(alpha, red, green, blue);
    }


    /**
     * White scores 1.0 and pure green 0.7152, so both count as light, while pure red scores 0.2126
     * and counts as dark.
     */
    public static boolean isDarkColor(int color) {
        if (android.R.color.transparent == color) {
            return true;
        }

        // Relative luminance; below 0.65 counts as dark.
        return (Color.red(color) * 0.2126 + Color.green(color) * 0.7152 + Color.blue(color) * 0.0722) / 255 < 0.65f;
    }

    public static int getPrimaryColor(Context context) {
        // Without a context the method returns 0, which as a colour int is fully transparent
        // black.
        if (context == null)
            return 0;

        int color = context.getResources().getColor(R.color.primary);
        if (DataController.getInstance().getCustomization() != null && DataController.getInstance().getCustomization().getColors() != null) {
            String primaryColor = (String) DataController.getInstance().getCustomization().getColors().get("primary");
            if (!TextUtils.isEmpty(primaryColor)) {
                // The customization string must be in a form Color.parseColor accepts, such as
                // "#RRGGBB"; otherwise Color.parseColor throws IllegalArgumentException.
                color = Color.parseColor(primaryColor);
            }
        }

        return color;
    }

    public static int getSecondaryColor(Context context) {
        if (context == null)
            return 0;

        int color = context.getResources().getColor(R.color.secondary);
        if (DataController.getInstance().getCustomization() != null && DataController.getInstance().getCustomization().getColors() != null) {
            String secondaryColor = (String) DataController.getInstance().getCustomization().getColors().get("secondary");
            if (!TextUtils.isEmpty(secondaryColor)) {
                color = Color.parseColor(secondaryColor);
            }
        }

        return color;
    }
    public static int getTextColor(Context context) {
        int color = ContextCompat.getColor(context, R.color.white);

        boolean isDarkPrimary = isDarkColor(getPrimaryColor(context));

        if (!isDarkPrimary) {
            color = ContextCompat.getColor(context, R.color.txt_default);
        }

        return color;
    }
}
