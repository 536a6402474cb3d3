package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import nl.alvinor.socie.ActDetailDocument;
import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActDetailNews;
import nl.alvinor.socie.ActMediaAlbumEditor;
import nl.alvinor.socie.ActPhotoViewer;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.fragment.FragmentDocuments;
import nl.alvinor.socie.fragment.FragmentEventsMonth;
import nl.alvinor.socie.fragment.FragmentEventsWeek;
import nl.alvinor.socie.fragment.FragmentMediaAlbums;
import nl.alvinor.socie.fragment.FragmentNews;
import nl.alvinor.socie.fragment.FragmentOverview;
import nl.alvinor.socie.fragment.FragmentSocialMedia;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.LadderLeague;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.post.PostBodyImageId;
import nl.alvinor.socie.model.post.PostBodyMediaAlbum;
import nl.alvinor.socie.util.UtilServer;

/**
 * Builds community-scoped REST URLs, queues GsonRequests on one shared Volley queue, stores each
 * result in the DataController singleton and then notifies the listener. Callbacks match the
 * listener by exact class, so a subclass or any unlisted class gets the data stored but receives
 * no callback.
 */
public class VolleyFeedLoader {

    private String TAG = "VolleyFeedLoader";
    /**
     * Static, so every instance shares one queue. It must be non-null before any
     * get/add/update/delete method runs, because each one calls add on it directly.
     */
    private static RequestQueue volleyRequestQueue;
    private String community_id;
    /**
     * These same headers are sent with every request this loader queues.
     */
    private Map<String, String> headers;

    /**
     * Every response callback calls listener.getClass(), so the listener must be set before any
     * response arrives or the callback throws.
     */
    private Object listener;

    /**
     * Start loading the content of the primary modules
     * @param communityModules - List of primary modules
     * @return number of news and event requests started
     */
    public int getPrimaryModuleContent(List<nl.alvinor.socie.model.Module> communityModules) {
        // Every URL here is built from community_id, so it has to be set before any request method
        // runs.
        String communityURL = UtilServer.getHost() + "communities/" + community_id; // base community url

        // Only the first EVENTS module that has pages sends a request. Later EVENTS modules are
        // skipped even if they have pages, so DataController holds events for one module only.
        boolean eventLoaded = false;
        // Counts only the news and event requests started, at most one per news module plus one
        // for events. Ladder league requests are sent but not counted.
        int count = 0;
        for (nl.alvinor.socie.model.Module module: communityModules) {
            // A module with no type is logged and skipped. It adds nothing to count.
            if(module.getType() != null) {
                // NEWS
                if(module.getType().equalsIgnoreCase("NEWS")) {
                    if (module.getPages() != null && module.getPages().size() > 0) {
                        // Only the id of the first page entry is used, read as a KeyId, so a news
                        // module loads just that one page at startup.
                        if (module.getPages() != null && module.getPages().get(0) != null) {
                            // load news from first page in newsmodule
                            getPageItemsNews(module.get_id(), ((KeyId) module.getPages().get(0)).get_id()); // load news from first page in module
                            count ++;
                        }

                    }
                }
                // EVENTS
                else if(module.getType().equalsIgnoreCase("EVENTS")) {
                    // An EVENTS module needs at least one page to qualify, even though no page id
                    // goes into the events URL.
                    if (module.getPages() != null && module.getPages().size() > 0) {
                        if (!eventLoaded) {
                            String moduleEventsURI = "/modules/" + module.get_id() + "/events/";
                            String url = communityURL + moduleEventsURI; // base module url (including module-ID)
                            // get begin week date
                            Calendar calendar = Calendar.getInstance();
                            // Calendar.add with DAY_OF_WEEK moves the date by whole days like
                            // DAY_OF_MONTH, crossing month and year bounds. The window runs from 7
                            // days ago to 91 days ahead, 98 days in all. For example, if today is
                            // the 10th, it starts on the 3rd.
                            calendar.add(Calendar.DAY_OF_WEEK, -7);
                            // getTime returns a new Date, so the later add on the same calendar
                            // does not move fromDate. That is why one calendar can be reused for
                            // both bounds.
                            Date fromDate = calendar.getTime();
                            // get end date
                            calendar.add(Calendar.DAY_OF_WEEK, 98); // 91 days after today
                            Date untilDate = calendar.getTime();
                            // add url params
                            url = UtilServer.addUrlParamFromUntil(url, fromDate, untilDate); // add date range
                            url = UtilServer.addUrlSortParams(url, "beginDate"); // sort by begindate
                            // With results sorted by beginDate, the cap keeps the first 30 events
                            // in that order. Events beyond 30 in the window are not fetched.
                            url = UtilServer.addUrlParamLimit(url, 30, 0); // limit to 30 events with 0 offset

                            GsonRequest<Event[]> eventRequest = new GsonRequest<>(url, Event[].class, headers, resultFirstEventModule(), resultErrorListener(url));
                            volleyRequestQueue.add(eventRequest);
                            eventLoaded = true;
                            count ++;
                        }
                    }
                }
                // LADDERLEAGUE
                else if(module.getType().equalsIgnoreCase("LADDERLEAGUE")) {
                    // This URL does not use the module id, so each LADDERLEAGUE module sends the
                    // same request. Each response replaces the stored ladder leagues. This module
                    // also needs no pages.
                    String url = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/";
                    GsonRequest<LadderLeague[]> pagesRequest = new GsonRequest<>(url, LadderLeague[].class, headers, resultModuleLadderLeague(), resultErrorListener(url));
                    volleyRequestQueue.add(pagesRequest);
                }
            }
            else
                Log.e(TAG, "No module type");
        }
        return count;
    }

    private Response.Listener<Event[]> resultFirstEventModule() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] result) {
                // The array is stored before the listener runs, because onModuleEventResult takes
                // no arguments and the splash screen has to read the events back from
                // DataController.
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store events of the first events module
                DataController.getInstance().setFirstModuleEvents(Arrays.asList(result));
                // run on listener
                if (listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen) listener).onModuleEventResult();
            }
        };
    }

    private Response.Listener<LadderLeague[]> resultModuleLadderLeague() {
        return new Response.Listener<LadderLeague[]>() {
            @Override
            public void onResponse(LadderLeague[] result) {
                // Ladder leagues are only stored; no listener is notified.
                Log.d(TAG, "LadderLeague fetched: " + result.length);
                // store ladder leagues
                DataController.getInstance().setLadderLeagues(Arrays.asList(result));
            }
        };
    }

    public void getMediaAlbums(String module_id, final String page_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";
        GsonRequest<MediaAlbum[]> mediaAlbumRequest = new GsonRequest<>(url, MediaAlbum[].class, headers, resultMediaAlbum(page_id), resultErrorListener(url));
        volleyRequestQueue.add(mediaAlbumRequest);

    }

    /**
     * page_id is captured so the response is stored under the page it was requested for.
     */
    private Response.Listener<MediaAlbum[]> resultMediaAlbum(final String page_id) {
        return new Response.Listener<MediaAlbum[]>() {
            @Override
            public void onResponse(MediaAlbum[] result) {
                // FragmentOverview also receives page_id, so it can tell which page the albums
                // belong to. FragmentMediaAlbums receives the list only.
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store albums
                DataController.getInstance().setPageMediaAlbums(page_id, Arrays.asList(result));
                // run on listener
                if (listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).onMediaAlbumsResult(page_id, Arrays.asList(result));
                }
                else if (listener.getClass() == FragmentMediaAlbums.class) {
                    ((FragmentMediaAlbums) listener).onMediaAlbumsResult(Arrays.asList(result));
                }
            }
        };
    }

    public void getMediaAlbum(String module_id, String page_id, String album_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;
        GsonRequest<MediaAlbum> mediaAlbumRequest = new GsonRequest<>(url, MediaAlbum.class, headers, resultGetMediaAlbum(), resultErrorListener(url));
        volleyRequestQueue.add(mediaAlbumRequest);
    }

    private Response.Listener<MediaAlbum> resultGetMediaAlbum() {
        return new Response.Listener<MediaAlbum>() {
            @Override
            public void onResponse(MediaAlbum result) {
                // A single album is not stored in DataController; it goes only to the matching
                // listener.
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");
                // run on listener
                if (listener.getClass() == ActMediaAlbumEditor.class) {
                    ((ActMediaAlbumEditor) listener).onMediaAlbumResult(result);
                }
                else if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onMediaAlbumResult(result);
                }

            }
        };
    }

    public void addMediaAlbum(String module_id, final String page_id, MediaAlbum album) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/";

        // A new album sends community_id, page_id and the fixed type "SOCIE". The update body in
        // updateMediaAlbum sends none of these and sends image_id instead.
        PostBodyMediaAlbum postBodyMediaAlbum = new PostBodyMediaAlbum();
        postBodyMediaAlbum.community_id = community_id;
        postBodyMediaAlbum.page_id = page_id;
        postBodyMediaAlbum.type = "SOCIE";
        postBodyMediaAlbum.editBy = album.getEditBy();
        postBodyMediaAlbum.groups = album.getGroups();
        postBodyMediaAlbum.title = album.getTitle();
        postBodyMediaAlbum.summary = album.getSummary();

        // Only an exception thrown while building or queuing the request is caught here. It is
        // logged, and no listener callback fires. Network and HTTP failures go to
        // resultErrorListener instead.
        try {
            GsonRequest<KeyId> mediaAlbumRequest = new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBodyMediaAlbum, onAddMediaAlbumResult(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    /**
     * The returned KeyId holds the new album's id, but it is not passed on. The editor is only
     * told that the add succeeded.
     */
    private Response.Listener<KeyId> onAddMediaAlbumResult() {
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId result) {
                Log.i(TAG, "Media Album added");
                if (listener.getClass() == ActMediaAlbumEditor.class) {
                    ((ActMediaAlbumEditor) listener).onAddMediaAlbumResult();
                }
            }
        };
    }

    public void updateMediaAlbum(String module_id, String page_id, final MediaAlbum album) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album.get_id();

        PostBodyMediaAlbum postBodyMediaAlbum = new PostBodyMediaAlbum();
        postBodyMediaAlbum.image_id = album.getImage_id();
        postBodyMediaAlbum.editBy = album.getEditBy();
        postBodyMediaAlbum.groups = album.getGroups();
        postBodyMediaAlbum.title = album.getTitle();
        postBodyMediaAlbum.summary = album.getSummary();

        try {
            // The response body is parsed as a plain Object and never read. Only success or
            // failure matters to the listeners.
            GsonRequest<Object> mediaAlbumRequest = new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBodyMediaAlbum, resultUpdateMediaAlbum(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMediaAlbum() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Media Album updated!");
                if (listener.getClass() == ActMediaAlbumEditor.class) {
                    ((ActMediaAlbumEditor) listener).onUpdateMediaAlbumResult();
                }
                else if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onUpdateMediaAlbumResult();
                }
            }
        };
    }

    /**
     * Same album URL as updateMediaAlbum, but the PATCH body holds only image_id. Title, summary,
     * groups and editBy are therefore not sent by this call.
     */
    public void updateMediaAlbumCover(String module_id, String page_id, String album_id, String image_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        PostBodyImageId postBodyImageId = new PostBodyImageId();
        postBodyImageId.image_id = image_id;

        try {
            GsonRequest<Object> mediaAlbumRequest = new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBodyImageId, resultUpdateMediaAlbumCover(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMediaAlbumCover() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Media Album Cover updated!");
                if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onUpdateMediaAlbumCoverResult();
                }
                else if (listener.getClass() == ActPhotoViewer.class) {
                    ((ActPhotoViewer) listener).onUpdateMediaAlbumCoverResult();
                }
            }
        };
    }

    public void deleteMediaAlbum(String module_id, String page_id, String album_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id;

        try {
            // DELETE sends a null body and expects no content back, so the success callback
            // receives a Void result.
            GsonRequest<Void> mediaAlbumRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, resultDeleteMediaAlbum(), resultErrorListener(url));
            volleyRequestQueue.add(mediaAlbumRequest);
        } catch (Exception ex) {
            Log.e(TAG, "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<Void> resultDeleteMediaAlbum() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Album deleted");
                // run on listener
                if (listener.getClass() == ActDetailMediaAlbum.class)
                    ((ActDetailMediaAlbum) listener).onAlbumDeletedResult();
            }
        };
    }


    public void getMediaAlbumItems(String module_id, String page_id, final String album_id, String feed_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos";
        // Adds the feed filter only when feed_id is present. The base URL has no query string, so
        // "?" starts the query.
        if(feed_id != null)
            url += "?feedId=" + feed_id;
        GsonRequest<MediaItem[]> mediaItemRequest = new GsonRequest<>(url, MediaItem[].class, headers, resultMediaAlbumItems(album_id), resultErrorListener(url));
        volleyRequestQueue.add(mediaItemRequest);
    }

    /**
     * album_id keys the stored items, so items of different albums are kept apart.
     */
    private Response.Listener<MediaItem[]> resultMediaAlbumItems(final String album_id) {
        return new Response.Listener<MediaItem[]>() {
            @Override
            public void onResponse(MediaItem[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store mediaAlbumItems
                DataController.getInstance().setMediaAlbumItems(album_id, Arrays.asList(result));
                // run on listener
                if(listener.getClass() == ActDetailMediaAlbum.class)
                    ((ActDetailMediaAlbum)listener).onMediaAlbumItemsResult(Arrays.asList(result));
            }
        };
    }


    public void getPages() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pages/";
        GsonRequest<Page[]> pagesRequest = new GsonRequest<>(url, Page[].class, headers, resultPages(), resultErrorListener(url));
        volleyRequestQueue.add(pagesRequest);
    }

    private Response.Listener<Page[]> resultPages() {
        return new Response.Listener<Page[]>() {
            @Override
            public void onResponse(Page[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store pages
                DataController.getInstance().setPages(Arrays.asList(result));

                // The pages are stored before the splash screen is told, because onPagesResult
                // takes no arguments.
                if(listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen)listener).onPagesResult();
            }
        };
    }


    public void getPageFeeds(String module_id, String page_id, String type) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/feeds";
        url = UtilServer.addUrlQueryParam(url, "type", type);
        GsonRequest<Feed[]> feedsRequest = new GsonRequest<>(url, Feed[].class, headers, resultPageFeeds(page_id), resultErrorListener(url));
        volleyRequestQueue.add(feedsRequest);

    }

    private Response.Listener<Feed[]> resultPageFeeds(final String page_id) {
        return new Response.Listener<Feed[]>() {
            @Override
            public void onResponse(Feed[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store feeds
                DataController.getInstance().addStoredPageFeeds(page_id, Arrays.asList(result));
                // run on listener
                if (listener.getClass() == FragmentSocialMedia.class) {
                    ((FragmentSocialMedia) listener).onFeedsResult(Arrays.asList(result));
                }
                else if (listener.getClass() == FragmentMediaAlbums.class) {
                    ((FragmentMediaAlbums) listener).onFeedsResult(Arrays.asList(result));
                }

            }
        };
    }


    /**
     * Unlike the startup event load, this request has no 30-item limit. Both bounds come from the
     * caller.
     */
    public void getEvents(String module_id, Date fromDate, Date untilDate) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/events/";

        url = UtilServer.addUrlParamFromUntil(url, fromDate, untilDate);
        url = UtilServer.addUrlSortParams(url, "beginDate");

        GsonRequest<Event[]> eventRequest = new GsonRequest<>(url, Event[].class, headers, resultEvent(), resultErrorListener(url));
        volleyRequestQueue.add(eventRequest);
    }

    private Response.Listener<Event[]> resultEvent() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store events
                DataController.getInstance().setEvents(Arrays.asList(result));
                // run on listener
                if (listener.getClass() == FragmentEventsWeek.class)
                    ((FragmentEventsWeek) listener).onEventsResult(Arrays.asList(result));
                else if (listener.getClass() == FragmentEventsMonth.class)
                    ((FragmentEventsMonth) listener).onEventsResult(Arrays.asList(result));
            }
        };
    }

    public void getPageItemsNews(String module_id, final String page_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/news/";
        GsonRequest<News[]> newsRequest = new GsonRequest<>(url, News[].class, headers, resultPageItemsNews(page_id), resultErrorListener(url));
        volleyRequestQueue.add(newsRequest);
    }

    private Response.Listener<News[]> resultPageItemsNews(final String page_id) {
        return new Response.Listener<News[]>() {
            @Override
            public void onResponse(News[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store news
                DataController.getInstance().addStoredPage(page_id, Arrays.asList(result));
                // run on listener
                if(listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen)listener).onModuleNewsResult();
                else if(listener.getClass() == FragmentNews.class)
                    ((FragmentNews)listener).onNewsResult(Arrays.asList(result));
            }
        };
    }

    public void getNewsItem(String module_id, final String page_id, final String news_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/news/" + news_id;
        GsonRequest<News> newsItemRequest = new GsonRequest<>(url, News.class, headers, resultGetNewsItem(page_id), resultErrorListener(url));
        volleyRequestQueue.add(newsItemRequest);
    }

    private Response.Listener<News> resultGetNewsItem(final String page_id) {
        return new Response.Listener<News>() {
            @Override
            public void onResponse(News result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");
                // store news item
                DataController.getInstance().setPageNewsItem(page_id, result);
                // run on listener
                if(listener.getClass() == ActDetailNews.class)
                    ((ActDetailNews)listener).onNewsItemResult();
            }
        };
    }


    public void getDocuments(String module_id, final String page_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/";
        GsonRequest<Document[]> documentsRequest = new GsonRequest<>(url, Document[].class, headers, resultDocuments(page_id), resultErrorListener(url));
        volleyRequestQueue.add(documentsRequest);
    }

    private Response.Listener<Document[]> resultDocuments(final String page_id) {
        return new Response.Listener<Document[]>() {
            @Override
            public void onResponse(Document[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);
                // store documents
                DataController.getInstance().setPageDocuments(page_id, Arrays.asList(result));

                // The splash screen is told without data and reads the documents from
                // DataController. FragmentDocuments receives the list directly.
                if(listener.getClass() == ActSplashscreen.class)
                    ((ActSplashscreen)listener).onDocumentsResult();
                else if(listener.getClass() == FragmentDocuments.class)
                    ((FragmentDocuments)listener).onDocumentsResult(Arrays.asList(result));


            }
        };
    }

    public void getDocument(String module_id, final String page_id, final String document_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/" + document_id;
        GsonRequest<Document> documentRequest = new GsonRequest<>(url, Document.class, headers, resultGetDocument(page_id), resultErrorListener(url));
        volleyRequestQueue.add(documentRequest);
    }

    private Response.Listener<Document> resultGetDocument(final String page_id) {
        return new Response.Listener<Document>() {
            @Override
            public void onResponse(Document result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched");

                // store document
                DataController.getInstance().setPageDocument(page_id, result);

                if(listener.getClass() == ActDetailDocument.class)
                    ((ActDetailDocument)listener).onDocumentResult();

            }
        };
    }

    public void getFile(String module_id, String page_id, String document_id, final String file_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/" + document_id + "/files/" + file_id;
        GsonRequest<File> fileRequest = new GsonRequest<>(url, File.class, headers, resultGetFile(), resultErrorListener(url));
        volleyRequestQueue.add(fileRequest);
    }


}
