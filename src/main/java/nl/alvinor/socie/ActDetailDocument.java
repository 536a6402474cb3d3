/*
 * Shows one document of a page: its title, date, HTML body, header images, attached files,
 * optional article link, optional video, comments and advertisements. onCreate looks up the
 * module, page and document in DataController using intent extras. If the document is missing
 * there, VolleyFeedLoader fetches it and onDocumentResult recreates the activity, which repeats
 * the lookup. onResume fills the views through initHeader and initBody. File downloads take two
 * steps: getFile asks the loader for the file, then onGetFileResult hands it to DownloadManager
 * once the storage write permission is granted.
 */
package nl.alvinor.socie;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.KeyIdFile;
import nl.alvinor.socie.util.UtilAnalytics;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Fields are set once per onCreate and are read by every later method and click handler.
 */
public class ActDetailDocument extends ParentCommunityActivity {

    private nl.alvinor.socie.model.Module module;
    private Page page;
    private Document document;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        module = DataController.getInstance().getModule(getIntent().getStringExtra("module_id"));
        page = DataController.getInstance().getPage(getIntent().getStringExtra("page_id"));
        document = DataController.getInstance().getPageDocument(getIntent().getStringExtra("page_id"), getIntent().getStringExtra("document_id"));

        if (document != null) {
            // The document's first image decides the layout. With no image, the plain layout is
            // used with the page name as the title. With an image, the collapsing header layout is
            // used over a transparent toolbar.
            if (TextUtils.isEmpty(getDocumentImageUrl())) {
                setContentView(R.layout.activity_detail);
                ToolbarHelper.init(this, page.getName());
            } else {
                setContentView(R.layout.activity_detail_header);
                ToolbarHelper.init(this);
                ToolbarHelper.setBackgroundTransparent(this);
            }

            // The document body layout is inflated into the stub. The stub is only found the first
            // time, because inflating replaces it.
            ViewStub stub = (ViewStub) findViewById(R.id.include);
            if (stub != null) {
                stub.setLayoutResource(R.layout.include_document);
                stub.inflate();
            }

            // The find-before-add checks stop a second copy of each fragment from being added when
            // the fragment manager has restored the earlier ones after recreation.
            if (CommentHelper.canCommentInModule(module)) {
                FragmentCommentBar fragmentCommentBar = (FragmentCommentBar) getSupportFragmentManager().findFragmentById(R.id.fragmentCommentBar);
                if (fragmentCommentBar == null) {
                    fragmentCommentBar = FragmentCommentBar.newInstance(module.get_id(), "document_id", document.get_id());
                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentCommentBar, fragmentCommentBar).commit();
                }

                FragmentComments fragmentComments = (FragmentComments) getSupportFragmentManager().findFragmentById(R.id.fragmentComments);
                if (fragmentComments == null) {
                    fragmentComments = FragmentComments.newInstance(module.get_id(), "document_id", document.get_id());
                    getSupportFragmentManager().beginTransaction().add(R.id.fragmentComments, fragmentComments).commit();
                }

                // Connects the bar to the comments list on every create, covering both restored
                // and newly made fragments.
                fragmentCommentBar.setListener(fragmentComments);
            }

            // Analytics
            UtilAnalytics.logScreen(this, "Documents Item");
        } else {
            // The document is not cached yet, so it is fetched; without a module, page or document
            // id there is nothing to load and the activity closes.
            if (module != null && page != null && getIntent().getStringExtra("document_id") != null) {
                new VolleyFeedLoader(this, this).getDocument(module.get_id(), page.get_id(), getIntent().getStringExtra("document_id"));
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isFinishing skips setup when onCreate has already called finish(); a null document means
        // the fetch is still pending.
        if (!isFinishing() && document != null) {
            if (!TextUtils.isEmpty(getDocumentImageUrl())) {
                initHeader(getDocumentImageUrl());
            }
            initBody();
        }
    }

    /**
     * The photo count label appears only when there are more than one image. For example, three
     * images give common_photo_multi formatted with 3.
     */
    private void initHeader(final String url) {
        // Set image count.
        if (document.getImages() != null && document.getImages().size() > 1) {
            TextView tvHeaderImages = (TextView) findViewById(R.id.tvHeaderImages);
            if (tvHeaderImages != null) {
                tvHeaderImages.setText(getString(R.string.common_photo_multi, document.getImages().size()));
            }
        }

        // Set collapsing toolbar title color.
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
        if (collapsingToolbarLayout != null) {
            // A transparent expanded title leaves the header image unobstructed; the collapsed bar
            // takes the theme's primary and text colours.
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
            collapsingToolbarLayout.setCollapsedTitleTextColor(ColorHelper.getTextColor(this));
            collapsingToolbarLayout.setContentScrimColor(ColorHelper.getPrimaryColor(this));
            collapsingToolbarLayout.setStatusBarScrimColor(ColorHelper.getPrimaryColor(this));
        }

        SimpleDraweeView imgHeader = (SimpleDraweeView) findViewById(R.id.imgHeader);
        if (imgHeader != null) {
            imgHeader.setImageURI(url);
            imgHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the photo viewer with the large URLs of all images, so the viewer
                    // receives more than just the header image.
                    Intent intent = new Intent(ActDetailDocument.this, ActPhotoViewer.class);

                    Bundle bundle = new Bundle();

                    if (document.getImages() != null && document.getImages().size() > 0) {
                        ArrayList<String> urls = new ArrayList<>();

                        for (KeyId image : document.getImages()) {
                            urls.add(ImageHelper.getLargeImageById(ActDetailDocument.this, image.get_id()));
                        }

                        bundle.putStringArrayList("urls", urls);
                    } else {
                        bundle.putString("url", url);
                    }

                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });
        }
    }

    private void initBody() {
        TextView tvName = (TextView) findViewById(R.id.tvName);
        if (tvName != null) {
            tvName.setText(document.getTitle());
        }

        TextView tvDate = (TextView) findViewById(R.id.tvDate);
        if (tvDate != null) {
            // The date shown falls back to the created date when the document has never been
            // modified.
            if (document.getModified() != null) {
                tvDate.setText(getString(R.string.common_last_modified_on, DateHelper.getSimpleDateFormat(this, document.getModified())));
            } else {
                tvDate.setText(getString(R.string.common_last_modified_on, DateHelper.getSimpleDateFormat(this, document.getCreated())));
            }
        }

        HtmlTextView tvBody = (HtmlTextView) findViewById(R.id.tvBody);
        if (tvBody != null) {
            if (!TextUtils.isEmpty(document.getBody())) {
                // Converts line breaks to HTML breaks. The two-character forms come first in the
                // alternation, so "a\r\nb" becomes "a<br />b" with one break rather than two.
                String body = document.getBody().replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
                tvBody.setHtml(body, new HtmlHttpImageGetter(tvBody));
            } else {
                tvBody.setVisibility(View.GONE);
            }
        }

        initFiles();

        TextView btnExternalArticle = (TextView) findViewById(R.id.btnExternalArticle);
        // The article button stays visible only when there is an article URL for onArticleExternal
        // to open.
        if (btnExternalArticle != null && TextUtils.isEmpty(document.getArticleUrl())) {
            btnExternalArticle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(document.getVideoUrl())) {
            initVideoPlayer(document.getVideoUrl());
        }

        // Advertisements.
        AdvertisementHelper.initAdvertisement(this, getWindow().getDecorView(), module.get_id());
    }

    /**
     * Returns the large URL of the first image, or null when there are none; callers test the
     * result with TextUtils.isEmpty.
     */
    private String getDocumentImageUrl() {
        if (document.getImages() != null && document.getImages().size() > 0) {
            return (ImageHelper.getLargeImageById(this, document.getImages().get(0).get_id()));
        } else {
            return (null);
        }
    }

    public void onArticleExternal(View view) {
        String url = document.getArticleUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
    }

    /**
     * No files hides the file row. One file downloads on tap, and several open a picker first. The
     * icon and labels switch between singular and plural the same way.
     */
    private void initFiles() {
        LinearLayout layoutFile = (LinearLayout) findViewById(R.id.llFiles);

        if (document.getFiles() == null || document.getFiles().size() == 0) {
            layoutFile.setVisibility(View.GONE);
        } else {
            TextView tvFileIcon = (TextView) findViewById(R.id.tvFileIcon);
            TextView tvFileTitle = (TextView) findViewById(R.id.tvFileTitle);
            TextView tvFileSub = (TextView) findViewById(R.id.tvFileSub);

            tvFileIcon.setTypeface(FontAwesomeHelper.getInstance(this).getTypeface());

            layoutFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (document.getFiles().size() > 1) {
                        dialogFilePicker();
                    } else {
                        getFile(document.getFiles().get(0).get_id());
                    }
                }
            });

            if (document.getFiles() != null && document.getFiles().size() == 1) {
                tvFileIcon.setText(R.string.fa_file_o);
                tvFileTitle.setText(document.getFiles().get(0).getTitle());
                tvFileSub.setText(R.string.common_file_download);
            } else if (document.getFiles() != null && document.getFiles().size() > 1) {
                tvFileIcon.setText(R.string.fa_files_o);
                tvFileTitle.setText(getString(R.string.common_file_files, document.getFiles().size()));
                tvFileSub.setText(R.string.common_file_select);
            }
        }
    }

    private void initVideoPlayer(String videoUrl) {
        WebView videoWebView = (WebView) findViewById(R.id.videoWebView);
        if (videoWebView != null) {
            // The lookbehinds take the id that follows "v/", "be/", "?v=", "&v=" or "embed/". For
            // example, "watch?v=abc-12&t=5" yields "abc-12", because the match stops at "&". When
            // nothing matches, the original URL is loaded unchanged.
            String regex = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";
            Pattern compiledPattern = Pattern.compile(regex);
            Matcher matcher = compiledPattern.matcher(videoUrl);
            String videoIdString = null;
            if (matcher.find() && !TextUtils.isEmpty(matcher.group(0))) {
                videoIdString = matcher.group(0);
                videoUrl = "https://www.youtube.com/embed/" + videoIdString + "?fullscreen=1&showinfo=0";
            }

            videoWebView.setVisibility(View.VISIBLE);
            // JavaScript is enabled so the embedded player can run, and the WebChromeClient
            // handles its browser-style UI such as fullscreen.
            videoWebView.getSettings().setJavaScriptEnabled(true);
            videoWebView.loadUrl(videoUrl);
            videoWebView.setWebChromeClient(new WebChromeClient());

            TextView btnExternalVideo = (TextView) findViewById(R.id.btnExternalVideo);
            btnExternalVideo.setVisibility(View.VISIBLE);
            btnExternalVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the URL as stored on the document, not the rewritten embed URL.
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(document.getVideoUrl())));
                }
            });
        }
    }

    private void dialogFilePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_file_select);

        List<String> fileTitles = new ArrayList<>();
        // Titles are added in the same order as getFiles, so the dialog's which index selects the
        // matching file.
        for (KeyIdFile file : document.getFiles()) {
            fileTitles.add(file.getTitle());
        }

        builder.setItems(fileTitles.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getFile(document.getFiles().get(which).get_id());
            }
        });

        // Showing a dialog on a finishing activity would fail because its window is going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Asks the loader for the file record; the download starts later in onGetFileResult.
     */
    private void getFile(String fileId) {
        new VolleyFeedLoader(this, this).getFile(module.get_id(), page.get_id(), document.get_id(), fileId);
    }

    /**
     * Matches the returned file to the document's entry by id, ignoring case, so the download uses
     * the document's title for that file.
     */
    public void onGetFileResult(File file) {
        for (KeyIdFile keyIdFile : document.getFiles()) {
            if (keyIdFile.get_id().equalsIgnoreCase(file.get_id())) {
                downloadFile(file, keyIdFile.getTitle());
            }
        }
    }

    private void downloadFile(File file, String title) {
        // Without permission this only requests it, and the download does not start; the user has
        // to tap the file again after granting.
        if (canWriteToExternalStorage(this)) {
            // The file is saved under its document title in the public Downloads folder, and a
            // notification appears when it completes.
            DownloadManager.Request r = new DownloadManager.Request(Uri.parse(FileHelper.getFileUrl(file.get_id())));
            r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title);
            r.allowScanningByMediaScanner();
            r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            r.setMimeType(file.getFileType());
            DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            if (dm != null) {
                dm.enqueue(r);
            }

            // Analytics
            UtilAnalytics.logEvent(this, "File Downloaded");
        } else {
            checkWritingPermission();
        }
    }

    private static boolean canWriteToExternalStorage(Context context) {
        int res = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both branches send the same request with request code 100, and no rationale is shown.
     */
    private void checkWritingPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            }
        }
    }

    /**
     * Recreating reruns onCreate, which repeats the DataController lookup for the document.
     */
    public void onDocumentResult() {
        recreate();
    }

    /**
     * Shows a not-found message for 404 and a general failure message otherwise; in both cases the
     * activity closes because there is nothing to display.
     */
    public void requestFailed(int errorCode) {
        if (errorCode == 404) {
            Toast.makeText(this, R.string.common_toast_not_found, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.common_toast_failed, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
