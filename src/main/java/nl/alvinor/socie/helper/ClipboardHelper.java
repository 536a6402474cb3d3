/*
 * Builds click and long-click listeners that copy a fixed string to the system clipboard and
 * confirm with a short toast that shows the copied text.
 */
package nl.alvinor.socie.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import nl.alvinor.socie.R;

public class ClipboardHelper {

    public static View.OnLongClickListener getLongClickListener(final Context context, final String string) {
        return new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                copyToClipBoard(context, string);

                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        };
    }

    public static View.OnClickListener getClickListener(final Context context, final String string) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                copyToClipBoard(context, string);
            }
        };
    }

    private static void copyToClipBoard(Context context, String string) {
        ClipData clip = ClipData.newPlainText("text", string);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If the clipboard service is unavailable, nothing is copied and no toast appears.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, context.getString(R.string.common_copied, string), Toast.LENGTH_SHORT).show();
        }
    }
}
