/*
 * Shows the web page at the URL stored in the module's preferences inside a WebView, and hands
 * some links to outside apps. onCreateView resolves the module, enables JavaScript, DOM storage,
 * saved form data and zoom, then loadWebview loads the URL or shows the empty view. In
 * onPageStarted, URLs on certain hosts or containing ".pdf" are sent to an installed app, the
 * WebView is disabled and the empty view is shown. onPageFinished reveals the page only while the
 * WebView is still enabled, so the enabled flag carries that decision between the two callbacks.
 * canGoBack and goBack expose the page history to the host.
 */
package nl.alvinor.socie.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;

public class FragmentWebView extends Fragment {

    private nl.alvinor.socie.model.Module module;
    /**
     * Stays null when no module was found, which is why canGoBack and goBack check it.
     */
    private WebView webView;
    private LoadingViewHelper loadingViewHelper;

    public static FragmentWebView newInstance(String module_id) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", module_id);

        FragmentWebView fragment = new FragmentWebView();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * An unknown module id leaves module null, and onCreateView then returns the layout unwired.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String module_id = bundle.getString("module_id");
            module = DataController.getInstance().getModule(module_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview, container, false);

        // Read module_id from the fragment bundle.
        readBundle(getArguments());

        // If no module was returned from the bundle, the view can not be loaded.
        if (module == null) {
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.setWebViewClient(getWebViewClient());

        // JavaScript and DOM storage let script-driven pages run; zoom and saved form data are on
        // for the user's convenience within the page.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);

        webView.setWebChromeClient(new WebChromeClient());

        // Open the set url.
        loadWebview();

		return view;
	}

    /**
     * The loading view is shown before the load and is hidden only by onPageFinished. A missing
     * preferences object or a null or empty URL goes straight to the empty view.
     */
    private void loadWebview() {

        // Load the set url from the webview.
        if (module.getPreferences() != null && !TextUtils.isEmpty(module.getPreferences().getUrl())) {
            loadingViewHelper.show();
            webView.loadUrl(module.getPreferences().getUrl());
        } else {
            setEmptyView();
        }
    }

    /**
     * Only while attached: it switches the helper to no-results with the module icon and a
     * labelled button tied to this fragment, then hides the WebView.
     */
    private void setEmptyView() {
        if (isFragmentUIActive()) {
            loadingViewHelper.noResults();
            loadingViewHelper.setIcon(module.getIcon());
            loadingViewHelper.setButtonWithListener(FragmentWebView.this, getString(R.string.webview_open_in_browser));
            loadingViewHelper.show();

            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the module URL with ACTION_VIEW. A missing module, preferences object or URL makes the
     * click do nothing.
     */
    public void onLoadingViewButtonClicked() {
        if (module != null) {
            if (module.getPreferences() != null) {
                if (module.getPreferences().getUrl() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(module.getPreferences().getUrl())));
                }
            }
        }
    }

    private WebViewClient getWebViewClient() {

        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Re-enabled at every start so that an earlier handed-off URL does not keep the
                // next page hidden.
                webView.setEnabled(true);

                // URL-trap for dropbox app.
                if (url.startsWith("https://www.dropbox.com") && appInstalled("com.dropbox.android")) {
                    Intent dropbox = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(dropbox);
                    webView.setEnabled(false);
                    setEmptyView();
                }

                // URL-trap for google drive app.
                else if (url.startsWith("https://drive.google.com") && appInstalled("com.google.android.apps.docs")) {
                    Intent dropbox = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(dropbox);
                    webView.setEnabled(false);
                    setEmptyView();
                }

                // iDeal trap to rabo bank app
                else if (url.startsWith("https://betalen.rabobank.nl/ideal-betaling") && appInstalled("nl.rabomobiel")) {
                    webView.setEnabled(false);
                    setEmptyView();
                    Intent dropbox = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(dropbox);
                    setEmptyView();
                } else {

                    if (url.contains(".pdf")) {
                        webView.setEnabled(false);
                        setEmptyView();
                        if (canDisplayPdf()) {
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(pdfIntent);
                            } catch (ActivityNotFoundException e) {
                                noActivityFoundDialog();
                            }
                        } else {
                            noActivityFoundDialog();
                        }
                    }
                }
				// The base class is called on every path, handed-off URLs included.
				super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A disabled WebView means the URL went to another app, so the loading view stays
                // in place of the page.
                if (webView.isEnabled()) {
                    loadingViewHelper.hide();
                    webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Open intent tel://
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("FragmentWebView", "No app found to open link", e);
                    }
                    return true;
                }

                // Open intent mailto://
                else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("FragmentWebView", "No app found to open link", e);
                    }
                    return true;
                }

                else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload also fires for failing sub-resources, so only a failed main
                // frame replaces the page with the empty view.
                if (request.isForMainFrame()) {
                    setEmptyView();
                }
                super.onReceivedError(view, request, error);
            }
        };
    }

    /**
     * Not cancelable, so the user must pick one of the two buttons. The positive button opens the
     * store details page for the package named in the URI.
     */
    private void noActivityFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setTitle(R.string.webview_dialog_no_pdf_title);
        builder.setMessage(R.string.webview_dialog_no_pdf_message);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.webview_dialog_no_pdf_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=com.adobe.reader"));
                startActivity(i);
            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * Asks the PackageManager for default activities that handle ACTION_VIEW of type
     * application/pdf. It returns false when there is no context or no such activity.
     */
    public boolean canDisplayPdf() {
        if (getContext() == null) {
            return false;
        }

        boolean canDisplayPdf = false;
        PackageManager packageManager = getContext().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            canDisplayPdf = true;
        }
        return canDisplayPdf;
    }

    /**
     * Takes a package name. getPackageInfo throws NameNotFoundException when the package is
     * absent, which is logged and yields false.
     */
    private boolean appInstalled(String uri) {
        try {
            if (getContext() == null) {
                return false;
            }

            getContext().getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            String TAG = "FragmentWebView";
            Log.e(TAG, e.getMessage());
        }
        return false;
    }

    /**
     * False before the view exists or when the WebView has no history.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Same attach test as in the ladder fragment; setEmptyView checks it before touching the
     * loading view.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
