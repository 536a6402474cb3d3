// Small replacement for HtmlTextView (org.sufficientlysecure:html-textview is not served at a
// version that fits): a TextView that shows HTML rendered by android.text.Html, with images from
// the given image getter and clickable links.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Renders the HTML into this view. Images are asked from imageGetter (null shows none), links
     * open when tapped.
     */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        CharSequence text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        } else {
            text = fromHtmlLegacy(html != null ? html : "", imageGetter);
        }
        setText(trimTrailingWhitespace(text));
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @SuppressWarnings("deprecation")
    private static CharSequence fromHtmlLegacy(String html, Html.ImageGetter imageGetter) {
        return Html.fromHtml(html, imageGetter, null);
    }

    /** Html ends paragraphs with blank lines; the ones at the very end only add empty space. */
    private static CharSequence trimTrailingWhitespace(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }
}
