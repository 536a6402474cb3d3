/*
 * Styles an activity's toolbar, tab bar, shadow and status bar in one color scheme: either the
 * community primary color from ColorHelper or the app's default colors. The shorter init overloads
 * pass a null title and applyColors true to the full one. That method installs the toolbar as the
 * support action bar before any action bar call, then paints the status bar and finally tints the
 * toolbar's icons to the text color. The remaining methods adjust the same views later: the title,
 * the shadow visibility, the up button or a transparent background.
 */
package nl.alvinor.socie.helper;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import nl.alvinor.socie.ActTennisCourts;
import nl.alvinor.socie.R;

/**
 * Helper class for toolbars
 */
public class ToolbarHelper {


    /**
     * Setup the toolbar with the community color.
     */
    public static void init(AppCompatActivity activity) {
        init(activity, null);
    }

    /**
     * Setup the toolbar with the community color.
     */
    public static void init(AppCompatActivity activity, String title) {
        init(activity, title, true);
    }

    /**
     * Setup the toolbar either with the community color or default theme colors.
     */
    public static void init(AppCompatActivity activity, String title, boolean applyColors) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Defaults used when applyColors is false: the primary color resource as background with
        // white text.
        int backgroundColor = activity.getResources().getColor(R.color.primary);
        int textColor = activity.getResources().getColor(R.color.white);

        if (applyColors) {
            backgroundColor = ColorHelper.getPrimaryColor(activity);
            // Text color follows the background's darkness: white on dark colors, the default text
            // color on light ones, so the title stays readable.
            textColor = ColorHelper.isDarkColor(backgroundColor) ? activity.getResources().getColor(R.color.white) : activity.getResources().getColor(R.color.txt_default);
        }

        if (toolbar != null) {
            // Must come before the getSupportActionBar calls below, which act on this toolbar only
            // once it has been set.
            activity.setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(backgroundColor);
            toolbar.setTitleTextColor(textColor);
        }
        paintStatusBar(activity, backgroundColor);
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabLayout);
        if (tabLayout != null) {
            tabLayout.setBackgroundColor(backgroundColor);
            // Selected and unselected tabs get the same text color, so only the indicator marks
            // the selection.
            tabLayout.setTabTextColors(textColor, textColor);
            tabLayout.setSelectedTabIndicatorColor(textColor);
        }
        View toolbarShadow = activity.findViewById(R.id.toolbarShadow);
        if (toolbarShadow != null) {
            toolbarShadow.setVisibility(View.VISIBLE);
        }
        if (activity.getSupportActionBar() != null) {
            // Each init enables the up button, and hideHomeAsUp can turn it off afterwards; a null
            // title leaves the current title unchanged.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                activity.getSupportActionBar().setTitle(title);
            }
        }
        // Runs after the action bar setup so that buttons the toolbar created for it, such as the
        // up button, are tinted as well.
        paintAllIcons(activity, textColor);
    }

    public static void setTitle(AppCompatActivity activity, String title) {
        if (activity.getSupportActionBar() != null && title != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Paint the status bar of the device based on the given color.
     */
    private static void paintStatusBar(AppCompatActivity activity, int backgroundColor) {
        // Activities of type ActTennisCourts keep their status bar unchanged.
        if (activity instanceof ActTennisCourts) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Coloring the status bar needs API 21 with the translucent flag cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set; without these flags setStatusBarColor has no
            // visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(backgroundColor);

            // On API 23 and up, a light background switches the status bar icons to dark so they
            // stay visible.
            if (!ColorHelper.isDarkColor(backgroundColor) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        }
    }

    /**
     * Paint the color on all the individual icons in the toolbar.
     */
    private static void paintAllIcons(AppCompatActivity activity, int textColor) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                // SRC_ATOP replaces the icons' colors with the text color while keeping each
                // icon's transparent areas.
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                if (toolbar.getOverflowIcon() != null) {
                    toolbar.getOverflowIcon().setColorFilter(colorFilter);
                }
                // Only direct ImageButton children are tinted; other child views keep their
                // colors.
                for (int i = 0; i < toolbar.getChildCount(); i++) {
                    View individualChild = toolbar.getChildAt(i);
                    if (individualChild instanceof ImageButton) {
                        ImageButton button = (ImageButton) individualChild;
                        button.setColorFilter(colorFilter);
                    }
                }
            } catch (Exception e) {
                // A failure while tinting is logged, and the method returns without throwing.
                Log.e("ToolbarHelper", e.getMessage());
            }
        }
    }

    public static void setBackgroundTransparent(AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Requires the layout to contain R.id.toolbar. The status bar gets the bg_transparent
        // color through the same paint rules, including the switch to dark icons on light colors.
        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        paintStatusBar(activity, activity.getResources().getColor(R.color.bg_transparent));
    }

    public static void showToolbarShadow(AppCompatActivity activity) {
        View toolbarShadow = activity.findViewById(R.id.toolbarShadow);
        if (toolbarShadow != null) {
            toolbarShadow.setVisibility(View.VISIBLE);
        }
    }

    public static void hideToolbarShadow(AppCompatActivity activity) {
        View toolbarShadow = activity.findViewById(R.id.toolbarShadow);
        if (toolbarShadow != null) {
            toolbarShadow.setVisibility(View.GONE);
        }
    }

    /**
     * By default, this toolbar contains a home button. This hides it.
     */
    public static void hideHomeAsUp(AppCompatActivity activity) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }
}
