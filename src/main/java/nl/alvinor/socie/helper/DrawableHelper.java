/*
 * Gives a view the rounded background drawable tinted with a colour; MULTIPLY combines the
 * drawable's own pixels with the given colour, so its shape and shading stay visible.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import nl.alvinor.socie.R;

public class DrawableHelper {

    public static void setBackgroundRounded(Context context, View view, int color) {
        int drawableResource = R.drawable.bg_rounded;

        Drawable background = context.getResources().getDrawable(drawableResource);
        if (background != null) {
            background.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            view.setBackgroundDrawable(background);
        }
    }
}
