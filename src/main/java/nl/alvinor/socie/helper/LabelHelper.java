/*
 * Colors a date label blue when the date is later than the user's last login, and otherwise with a
 * given color, light gray by default.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;

public class LabelHelper {

    public static void setTextColor(Context context, Date date, TextView textView) {
        setTextColor(context, date, textView, R.color.txt_light_gray);
    }

    public static void setTextColor(Context context, Date date, TextView textView, int color) {
        if (context == null || date == null || textView == null) {
            return;
        }

        // A null context, date or view leaves the label untouched; the last login from
        // DataController must be set, and a date equal to it keeps the normal color because before
        // is strict.
        if (DataController.getInstance().getLastLogin().before(date)) {
            textView.setTextColor(context.getResources().getColor(R.color.txt_blue));
        } else {
            textView.setTextColor(context.getResources().getColor(color));
        }
    }
}
