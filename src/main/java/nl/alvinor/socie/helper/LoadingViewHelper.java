/*
 * Drives a loading overlay made of a container, an icon-font glyph, a status text, a progress bar
 * and an action button, switching between loading, no-results and hidden states. One of the two
 * init methods must run first, binding the views from an activity layout or an inflated view,
 * because every other method uses those fields. Button setters only set text and click behavior;
 * the button's visibility is set by loading and noResults.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.FragmentWebView;

public class LoadingViewHelper {

    /**
     * Kept from init to resolve strings and the icon typeface later.
     */
    private Context context;
    private RelativeLayout viewLoading;
    private TextView tvLoadingIcon;
    private TextView tvLoadingName;
    private ProgressBar progressBar;
    private TextView btnAction;

    public LoadingViewHelper() {

    }

    public void init(Activity activity, nl.alvinor.socie.model.Module module) {
        context = activity;
        viewLoading = (RelativeLayout) activity.findViewById(R.id.viewLoading);
        tvLoadingIcon = (TextView) activity.findViewById(R.id.tvLoadingIcon);
        tvLoadingName = (TextView) activity.findViewById(R.id.tvLoadingName);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // The progress bar is tinted with the primary color only when that color is dark; a light
        // primary color keeps the default tint.
        if (ColorHelper.isDarkColor(ColorHelper.getPrimaryColor(context))) {
            progressBar.getIndeterminateDrawable().setColorFilter(ColorHelper.getPrimaryColor(context), PorterDuff.Mode.SRC_IN);
        }
        btnAction = (TextView) activity.findViewById(R.id.btnAction);
        // The module is optional; without it the icon keeps what the layout shows until setIcon is
        // called.
        if (module != null) {
            setIcon(module.getIcon());
        }
    }

    public void init(Context context, View view, nl.alvinor.socie.model.Module module) {
        this.context = context;
        viewLoading = (RelativeLayout) view.findViewById(R.id.viewLoading);
        tvLoadingIcon = (TextView) view.findViewById(R.id.tvLoadingIcon);
        tvLoadingName = (TextView) view.findViewById(R.id.tvLoadingName);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (ColorHelper.isDarkColor(ColorHelper.getPrimaryColor(context))) {
            progressBar.getIndeterminateDrawable().setColorFilter(ColorHelper.getPrimaryColor(context), PorterDuff.Mode.SRC_IN);
        }
        btnAction = (TextView) view.findViewById(R.id.btnAction);
        if (module != null) {
            setIcon(module.getIcon());
        }
    }

    public void setIcon(int resourceIdRef) {
        tvLoadingIcon.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
        tvLoadingIcon.setText(context.getString(resourceIdRef));
    }

    /**
     * Resolves the glyph from a name through FontAwesomeHelper rather than from a resource id.
     */
    public void setIcon(String iconCodeName) {
        tvLoadingIcon.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
        tvLoadingIcon.setText(FontAwesomeHelper.getStringResourceByName(context, iconCodeName));
    }

    public void setText(String text) {
        tvLoadingName.setText(text);
    }

    public void setText(int textResId) {
        tvLoadingName.setText(textResId);
    }

    /**
     * Overwrites any text set by setText with the loading text; the button becomes INVISIBLE, so
     * it keeps its space and the layout does not shift.
     */
    public void loading() {
        tvLoadingName.setText(R.string.common_status_loading);
        progressBar.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.INVISIBLE);
        viewLoading.setVisibility(View.VISIBLE);
    }

    public void show() {
        viewLoading.setVisibility(View.VISIBLE);
    }

    public void hide() {
        viewLoading.setVisibility(View.GONE);
    }

    /**
     * Shows the no-results text and the button but leaves the container's visibility as it is, so
     * the overlay must already be shown.
     */
    public void noResults() {
        tvLoadingName.setText(R.string.common_status_no_results);
        progressBar.setVisibility(View.INVISIBLE);
        btnAction.setVisibility(View.VISIBLE);
    }

    /**
     * The raw Class builds an explicit Intent at click time; the activity is held by the listener.
     */
    public void setButton(final Activity activity, final Class activityToStart, String text) {
        btnAction.setText(text);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, activityToStart));
            }
        });
    }

    public void setButtonWithListener(int textResId, View.OnClickListener onClickListener) {
        btnAction.setText(textResId);
        btnAction.setOnClickListener(onClickListener);
    }

    /**
     * Clicks are forwarded only when the fragment is a FragmentWebView; for any other fragment the
     * button does nothing.
     */
    public void setButtonWithListener(final Fragment fragment, String text) {
        btnAction.setText(text);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment instanceof FragmentWebView) {
                    ((FragmentWebView) fragment).onLoadingViewButtonClicked();
                }
            }
        });
    }
}
