/*
 * Shows one news item of a module's page, using the module, page and news ids from the intent
 * extras. The item is taken from the stored page items or else the page's news list. If neither
 * has it, the item is fetched, and onNewsItemResult recreates the activity so onCreate looks it up
 * again. onCreate picks a plain or collapsing-header layout depending on whether an image URL
 * exists, fills a stub with the news layout and adds comment fragments when CommentHelper allows.
 * onResume then binds the header and body.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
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
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.util.UtilAnalytics;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ActDetailNews extends ParentCommunityActivity {

	private nl.alvinor.socie.model.Module module;
	private Page page;
	/**
	 * Null while the item is being fetched or when it was not found; onResume skips binding in
	 * that case.
	 */
	private News news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		module = DataController.getInstance().getModule(getIntent().getStringExtra("module_id"));
		page = DataController.getInstance().getPage(getIntent().getStringExtra("page_id"));
		news = (News) DataController.getInstance().getStoredPageItem(getIntent().getStringExtra("page_id"), getIntent().getStringExtra("news_id"));
		// The stored page item is preferred; the page news lookup is the fallback.
		if (news == null) news = DataController.getInstance().getPageNewsItem(getIntent().getStringExtra("page_id"), getIntent().getStringExtra("news_id"));

		if (news != null) {

			// Without an image URL the plain layout is used; with one, the header layout with a
			// transparent toolbar over the image.
			if (TextUtils.isEmpty(getNewsImageUrl())) {
				setContentView(R.layout.activity_detail);
				ToolbarHelper.init(this);
			} else {
				setContentView(R.layout.activity_detail_header);
				ToolbarHelper.init(this);
				ToolbarHelper.setBackgroundTransparent(this);
			}

			// The stub is filled with the news layout here, so the body views exist before
			// onResume binds them.
			ViewStub include = (ViewStub) findViewById(R.id.include);
			if (include != null) {
				include.setLayoutResource(R.layout.include_news);
				include.inflate();
			}

			// Comment fragments are added only when comments are allowed, reusing restored
			// instances as in other detail screens.
			if (CommentHelper.canCommentOnNewsItem(module, news)) {
				FragmentCommentBar fragmentCommentBar = (FragmentCommentBar) getSupportFragmentManager().findFragmentById(R.id.fragmentCommentBar);
				if (fragmentCommentBar == null) {
					fragmentCommentBar = FragmentCommentBar.newInstance(module.get_id(), "news_id", news.get_id());
					getSupportFragmentManager().beginTransaction().add(R.id.fragmentCommentBar, fragmentCommentBar).commit();
				}
				FragmentComments fragmentComments = (FragmentComments) getSupportFragmentManager().findFragmentById(R.id.fragmentComments);
				if (fragmentComments == null) {
					fragmentComments = FragmentComments.newInstance(module.get_id(), "news_id", news.get_id());
					getSupportFragmentManager().beginTransaction().add(R.id.fragmentComments, fragmentComments).commit();
				}
				fragmentCommentBar.setListener(fragmentComments);
			}

			UtilAnalytics.logScreen(this, "News Item");

		} else {
			// A fetch needs the module, the page and a news id; without any of them the screen
			// closes.
			if (module != null && page != null && getIntent().getStringExtra("news_id") != null) {
				new VolleyFeedLoader(this, this).getNewsItem(module.get_id(), page.get_id(), getIntent().getStringExtra("news_id"));
			} else {
				finish();
			}
		}

	}


	@Override
	protected void onResume() {
		super.onResume();

		if (!isFinishing() && news != null) {

			ToolbarHelper.setTitle(this, page.getName());

			if (!TextUtils.isEmpty(getNewsImageUrl())) {
				initHeader(getNewsImageUrl());
			}

			initBody();

		}

	}


	private void initHeader(final String headerImageUrl) {

		TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		if (tvHeaderTitle != null) {
			tvHeaderTitle.setText(news.getTitle());
		}

		// The photo count label appears only for more than one image; for example, three images
		// pass 3 to the multi-photo string.
		if (news.getImages() != null && news.getImages().size() > 1) {
			TextView tvHeaderImages = (TextView) findViewById(R.id.tvHeaderImages);
			if (tvHeaderImages != null) {
				tvHeaderImages.setText(getString(R.string.common_photo_multi, news.getImages().size()));
			}
		}

		CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
		if (collapsingToolbarLayout != null) {
			// The expanded title is transparent because tvHeaderTitle shows the title over the
			// image; the toolbar title shows only when collapsed.
			collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
			collapsingToolbarLayout.setCollapsedTitleTextColor(ColorHelper.getTextColor(this));
			collapsingToolbarLayout.setContentScrimColor(ColorHelper.getPrimaryColor(this));
			collapsingToolbarLayout.setStatusBarScrimColor(ColorHelper.getPrimaryColor(this));
		}

		SimpleDraweeView imgHeader = (SimpleDraweeView) findViewById(R.id.imgHeader);
		if (imgHeader != null) {
			imgHeader.setImageURI(headerImageUrl);
			imgHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActDetailNews.this, ActPhotoViewer.class);
					Bundle bundle = new Bundle();

					// The viewer gets every image when there is a list; otherwise it gets the
					// single header URL, which then came from getImageUrl.
					if (news.getImages() != null && news.getImages().size() > 0) {
						ArrayList<String> list = new ArrayList<>();
						for (nl.alvinor.socie.model.nested.KeyId image : news.getImages()) {
							list.add(ImageHelper.getLargeImageById(ActDetailNews.this, image.get_id()));
						}
						bundle.putStringArrayList("urls", list);
					} else {
						bundle.putString("url", headerImageUrl);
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
			// The title appears in the body only without a header image, since the header already
			// shows it.
			if (TextUtils.isEmpty(getNewsImageUrl())) {
				tvName.setText(news.getTitle());
			} else {
				tvName.setVisibility(View.GONE);
			}
		}

		TextView tvDate = (TextView) findViewById(R.id.tvDate);
		tvDate.setText(getCreatedAndModified());

		HtmlTextView tvHeadline = (HtmlTextView) findViewById(R.id.tvHeadline);
		if (tvHeadline != null) {
			if (!TextUtils.isEmpty(news.getHeadline())) {
				// Each line break style becomes one br tag; \r\n is listed before \r and \n, so
				// "a\r\nb" gives "a<br />b" instead of two breaks.
				tvHeadline.setHtml(news.getHeadline().replaceAll("(\r\n|\n\r|\r|\n)", "<br />"), new HtmlHttpImageGetter(tvHeadline));
			} else {
				tvHeadline.setVisibility(View.GONE);
			}
		}

		HtmlTextView tvBody = (HtmlTextView) findViewById(R.id.tvBody);
		if (tvBody != null) {
			if (!TextUtils.isEmpty(news.getBody())) {
				tvBody.setHtml(news.getBody().replaceAll("(\r\n|\n\r|\r|\n)", "<br />"), new HtmlHttpImageGetter(tvBody));
			} else {
				tvBody.setVisibility(View.GONE);
			}
		}

		TextView btnExternalArticle = (TextView) findViewById(R.id.btnExternalArticle);
		// The button is hidden only when there is no article URL.
		if (btnExternalArticle != null && TextUtils.isEmpty(news.getArticleUrl())) {
			btnExternalArticle.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(news.getVideoUrl())) {
			initVideoPlayer(news.getVideoUrl());
		}

		AdvertisementHelper.initAdvertisement(this, getWindow().getDecorView(), module.get_id());

	}

	/**
	 * Returns the created date, plus the modified date in brackets when one exists and formats to
	 * non-empty text.
	 */
	private String getCreatedAndModified() {

		String text = DateHelper.getSimpleDateFormat(this, news.getCreated());
		if (news.getModified() != null) {
			String modified = DateHelper.getSimpleDateFormat(this, news.getModified());
			if (modified.length() > 0) {
				text = text.concat(" (" + getString(R.string.common_last_modified_on, modified) + ")");
			}
		}
		return text;

	}

	/**
	 * The first entry of the image list wins over getImageUrl; the result can be empty, which
	 * selects the plain layout.
	 */
	private String getNewsImageUrl() {
		String image_url = news.getImageUrl();
		if (news.getImages() != null && news.getImages().size() > 0) {
			image_url = ImageHelper.getLargeImageById(this, news.getImages().get(0).get_id());
		}
		return image_url;
	}


	public void onArticleExternal(View view) {

		String url = news.getArticleUrl();
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;

		}

		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		startActivity(intent);

	}


	private void initVideoPlayer(String url) {

		WebView wvVideo = (WebView) findViewById(R.id.videoWebView);

		String substr = "";
		// Captures the video id after "v/", "be/", "?v=", "&v=" or "embed/" and builds a YouTube
		// embed address from it; with no match, the original URL is loaded unchanged.
		String pattern = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";
		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(url);
		if (matcher.find()) {
			if (!TextUtils.isEmpty(matcher.group(0))) {
				substr = "https://www.youtube.com/embed/" + matcher.group(0) + "?fullscreen=1&showinfo=0";
				url = substr;
			}
		}

		wvVideo.setVisibility(View.VISIBLE);
		wvVideo.getSettings().setJavaScriptEnabled(true);
		wvVideo.loadUrl(url);

		wvVideo.setWebChromeClient(new WebChromeClient());

		// Offers the original video URL in an external app alongside the embedded player.
		TextView btnPlayVideo = (TextView) findViewById(R.id.btnExternalVideo);
		btnPlayVideo.setVisibility(View.VISIBLE);
		btnPlayVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(news.getVideoUrl()));
				startActivity(intent);
			}
		});

	}


	/**
	 * Recreating reruns onCreate, which now looks the fetched item up again and builds the
	 * matching layout.
	 */
	public void onNewsItemResult() {

		recreate();

	}


	/**
	 * A 404 gets its own message; any failure closes the screen.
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

			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);

		}

	}


}
