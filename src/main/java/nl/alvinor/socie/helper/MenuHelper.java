package nl.alvinor.socie.helper;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.view.menu.MenuItemImpl;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import nl.alvinor.socie.R;

/**
 * Helper class for option menus: tints the menu's icons, and the titles of toolbar items without one, like ToolbarHelper tints the toolbar.
 */
public class MenuHelper {

    /**
     * Tint the icons with the community colours.
     */
    public static void init(Activity activity, Menu menu) {
        init(activity, menu, true);
    }

    /**
     * Tint the icons either for the community color or for the default theme colors.
     */
    public static void init(Activity activity, Menu menu, boolean applyColors) {
        int textColor = activity.getResources().getColor(R.color.white);
        if (applyColors) {
            int backgroundColor = ColorHelper.getPrimaryColor(activity);
            textColor = ColorHelper.isDarkColor(backgroundColor) ? activity.getResources().getColor(R.color.white) : activity.getResources().getColor(R.color.txt_default);
        }

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(colorFilter);
            } else if (item instanceof MenuItemImpl && (((MenuItemImpl) item).requestsActionButton() || ((MenuItemImpl) item).requiresActionButton())) {
                // A title-only item in the toolbar shows its title in the icons' colour; overflow items keep theirs.
                SpannableString title = new SpannableString(item.getTitle());
                title.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), 0);
                item.setTitle(title);
            }
        }
    }
}
