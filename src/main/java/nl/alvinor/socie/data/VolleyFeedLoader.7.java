package nl.alvinor.socie.data;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActDetailMoment;
import nl.alvinor.socie.ActMembershipNotificationsSettings;
import nl.alvinor.socie.ActMessageEditor;
import nl.alvinor.socie.ActPhotoViewer;
import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.ActUserMembershipEdit;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.RecyclerAdapterMediaItems;
import nl.alvinor.socie.fragment.FragmentCommentBar;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentMoments;
import nl.alvinor.socie.fragment.FragmentOverview;
import nl.alvinor.socie.fragment.FragmentPhoto;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.CommentCount;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.post.PostBodyComment;
import nl.alvinor.socie.model.post.PostBodyFollower;
import nl.alvinor.socie.model.post.PostBodyMoment;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.util.UtilServer;

/**
 * Builds and queues Volley requests for moments, comments, photos, tickets and followers in one
 * community. Each result goes to the single listener object. The listener's runtime class picks
 * the callback, and a listener of any other class gets no callback.
 */
public class VolleyFeedLoader {

    /**
     * Static, so every instance shares one queue. It must be non-null before any request method
     * runs, or the add call throws a NullPointerException.
     */
    private static RequestQueue volleyRequestQueue;

    private String TAG = "VolleyFeedLoader";
    private Object listener;
    private Context context;
    private String community_id;
    private Map<String, String> headers;

    private Response.Listener<String> onUploadPhotoResult() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Upload Image success");
                // This is an exact class match, so a subclass of one of these screens is not
                // matched and the result is dropped after logging. A null listener throws here.
                if (listener.getClass() == FragmentCommentBar.class) {
                    ((FragmentCommentBar) listener).onUploadPhotoResult(response);
                } else if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onUploadPhotoResult(response);
                } else if (listener.getClass() == ActDetailMediaAlbum.class) {
                    ((ActDetailMediaAlbum) listener).onUploadPhotoResult(response);
                } else if (listener.getClass() == ActUserMembershipEdit.class) {
                    ((ActUserMembershipEdit) listener).onUploadPhotoResult(response);
                }
            }
        };
    }

    /**
     * On success, only an ActPhotoViewer listener is told.
     */
    public void deletePhoto(final String photo_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/pictures/" + photo_id;

        try {
            // The catch covers only building and queueing the request. Network and server failures
            // arrive later through resultErrorListener(url).
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeletePhoto(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultDeletePhoto() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Photo deleted");
                if (listener.getClass() == ActPhotoViewer.class) {
                    ((ActPhotoViewer) listener).onPhotoDeletedResult();
                }
            }
        };
    }

    public void getMoments(final String module_id, int offset, int limit) {
        // offset and limit are passed through unchanged for UtilServer to add to the URL.
        String url = UtilServer.addUrlParamLimit(UtilServer.getHost() + "communities/" +  community_id + "/modules/" + module_id + "/moments/", offset, limit);

        // Read requests are not wrapped in try/catch, so an exception while queueing reaches the
        // caller.
        volleyRequestQueue.add(new GsonRequest<>(url, Moment[].class, headers, resultGetMoments(module_id), resultErrorListener(url)));
    }

    private Response.Listener<Moment[]> resultGetMoments(final String module_id) {
        return new Response.Listener<Moment[]>() {
            @Override
            public void onResponse(Moment[] moments) {
                Log.d(TAG, moments.getClass().getSimpleName() + " fetched: " + moments.length);
                // The list is cached before any listener is told. FragmentOverview receives only
                // module_id and depends on the cache already holding this page.
                DataController.getInstance().setMoments(module_id, Arrays.asList(moments));

                if (listener.getClass() == FragmentOverview.class) {
                    ((FragmentOverview) listener).onMomentsResult(module_id);
                } else if (listener.getClass() == FragmentMoments.class) {
                    ((FragmentMoments) listener).onMomentsResult(Arrays.asList(moments));
                }
            }
        };
    }

    /**
     * The response goes to ActDetailMoment or ActMessageEditor, and any other listener gets
     * nothing.
     */
    public void getMoment(final String module_id, String moment_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;

        volleyRequestQueue.add(new GsonRequest<>(url, Moment.class, headers, resultGetMoment(), resultErrorListener(url)));
    }

    private Response.Listener<Moment> resultGetMoment() {
        return new Response.Listener<Moment>() {
            @Override
            public void onResponse(Moment moment) {
                Log.d(TAG, moment.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActDetailMoment.class) {
                    ((ActDetailMoment) listener).onMomentResult(moment);
                } else if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onMomentResult(moment);
                }
            }
        };
    }

    /**
     * The new moment's key comes back only to ActMessageEditor.
     */
    public void addMoment(String module_id, String group_id, String body, List<KeyId> images) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/";
        PostBodyMoment postBody = new PostBodyMoment();
        // Needs a current user membership; a null membership throws before any request is built.
        postBody.membership_id = DataController.getInstance().getUserMembership().get_id();
        postBody.community_id = community_id;
        postBody.module_id = module_id;
        // With no group, group_id keeps its default value in the body.
        if (group_id != null)
            postBody.group_id = group_id;

        postBody.body = body;
        postBody.images = images;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBody,
                    onAddMomentResult(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KeyId> onAddMomentResult(){
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i(TAG, "Moment added");
                if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onAddMomentResult(keyId);
                }
            }
        };
    }

    public void updateMoment(Moment moment) {
        // Module and id come from the moment itself, so both must be set on it.
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + moment.getModule_id() + "/moments/" +  moment.get_id();
        PostBodyMoment postBody = new PostBodyMoment();

        // A missing or empty group becomes "" rather than null, so the PATCH body always sets
        // group_id, even when there is no group.
        if (moment.getGroup_id() != null && moment.getGroup_id().length() > 0) {
            postBody.group_id = moment.getGroup_id();
        } else {
            postBody.group_id = "";
        }
        postBody.body = moment.getBody();
        // Body and images are sent as they are on the moment, null or not.
        postBody.images = moment.getImages();

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBody,
                    resultUpdateMoment(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateMoment() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Moment updated!");

                if (listener.getClass() == ActMessageEditor.class) {
                    ( (ActMessageEditor) listener ).onUpdateMomentResult();
                }
            }
        };
    }

    /**
     * On success, only an ActDetailMoment listener is told.
     */
    public void deleteMoment(String module_id, String moment_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeleteMoment(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultDeleteMoment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Moment deleted");
                if (listener.getClass() == ActDetailMoment.class) {
                    ((ActDetailMoment) listener).onMomentDeletedResult();
                }
            }
        };
    }

    /**
     * The single comment is delivered only to ActMessageEditor.
     */
    public void getComment(String comment_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments/" + comment_id;

        volleyRequestQueue.add(new GsonRequest<>(url, Comment.class, headers, resultGetComment(), resultErrorListener(url)));
    }

    private Response.Listener<Comment> resultGetComment() {
        return new Response.Listener<Comment>() {
            @Override
            public void onResponse(Comment comment) {
                Log.d(TAG, comment.getClass().getSimpleName() + " fetched");

                if (listener.getClass() == ActMessageEditor.class) {
                    ((ActMessageEditor) listener).onCommentResult(comment);
                }
            }
        };
    }

    /**
     * Results reach only a FragmentComments listener.
     */
    public void getComments(String key, String id) {
        // key and id go into the query string as given, e.g. key "moment_id" and id "abc" give
        // ".../comments?moment_id=abc". Both must already be valid query text.
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments?" + key + "=" + id;

        volleyRequestQueue.add(new GsonRequest<>(url, Comment[].class, headers, resultComments(), resultErrorListener(url)));
    }

    private Response.Listener<Comment[]> resultComments() {
        return new Response.Listener<Comment[]>() {
            @Override
            public void onResponse(Comment[] comments) {
                Log.d(TAG, comments.getClass().getSimpleName() + " fetched: " + comments.length);

                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onCommentsResult(Arrays.asList(comments));
                }
            }
        };
    }

    /**
     * textView may be null; the count then goes to the listener instead.
     */
    public void getCommentCount(String key, final String idValue, final TextView textView) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments/count?" + key + "=" + idValue;
        volleyRequestQueue.add(new GsonRequest<>(url, CommentCount.class, headers, resultCommentCount(idValue, textView), resultErrorListener(url)));
    }

    /**
     * idValue and textView are captured per request, so each count response updates the item and
     * view it was requested for, even when several are in flight.
     */
    private Response.Listener<CommentCount> resultCommentCount(final String idValue, final TextView textView) {
        return new Response.Listener<CommentCount>() {
            @Override
            public void onResponse(CommentCount count) {
                Log.d(TAG, count.getClass().getSimpleName() + " fetched");

                // Unlike the other callbacks, this uses instanceof, so subclasses match. Order
                // matters: FragmentOverview wins first, then any non-null textView, so a
                // FragmentPhoto or MediaItemHolder only gets the count when textView is null.
                if (listener instanceof FragmentOverview) {
                    ((FragmentOverview) listener).onCommentCountResult(idValue, count);
                } else if (textView != null) {
                    // The view is switched to the icon font before the text is set, so the string
                    // resource renders as a glyph. With a count of 5 the view shows the comment
                    // glyph followed by " 5".
                    textView.setTypeface(FontAwesomeHelper.getInstance(context).getTypeface());
                    textView.setText(R.string.fa_comment);
                    textView.append(" " + String.valueOf(count.getCount()));
                    textView.setVisibility(View.VISIBLE);
                } else if(listener instanceof FragmentPhoto){
                    ((FragmentPhoto) listener).onCommentCountResult(idValue, count);
                } else if (listener instanceof RecyclerAdapterMediaItems.MediaItemHolder) {
                    RecyclerAdapterMediaItems.MediaItemHolder holder = (RecyclerAdapterMediaItems.MediaItemHolder) listener;
                    holder.onCommentCountResult(idValue, count);
                }
            }
        };
    }

    /**
     * The new comment's key comes back only to FragmentCommentBar.
     */
    public void addComment(String module_id, String group_id, String key, String id, String body, List<KeyId> images) {
        String url = UtilServer.getHost() + "communities/" +  community_id + "/comments";
        PostBodyComment postBody = new PostBodyComment();
        postBody.community_id = community_id;
        postBody.membership_id = DataController.getInstance().getUserMembership().get_id();
        if (group_id != null)
            postBody.group_id = group_id;
        postBody.module_id = module_id;
        postBody.body = body;
        postBody.images = images;
        // Keys match case-insensitively. An unknown key is only logged; the comment is still
        // posted with no news, moment, photo or document id.
        if (key.equalsIgnoreCase("news_id")) {
            postBody.news_id = id;
        } else if (key.equalsIgnoreCase("moment_id")) {
            postBody.moment_id = id;
        } else if (key.equalsIgnoreCase("photo_id")) {
            postBody.photo_id = id;
        } else if (key.equalsIgnoreCase("document_id")) {
            postBody.document_id = id;
        } else {
            Log.e(TAG, "No key found for id");
        }

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBody,
                    onAddCommentResult(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KeyId> onAddCommentResult(){
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i(TAG, "Comment added");

                if (listener.getClass() == FragmentCommentBar.class) {
                    ((FragmentCommentBar) listener).onAddCommentResult(keyId);
                }
            }
        };
    }

    public void updateComment(Comment comment) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments/" +  comment.get_id();
        PostBodyComment postBody = new PostBodyComment();
        if (comment.getGroup_id() != null && comment.getGroup_id().length() > 0) {
            postBody.group_id = comment.getGroup_id();
        } else {
            postBody.group_id = "";
        }
        postBody.body = comment.getBody();
        // Same rules as updateMoment: group_id is always set, and body and images are copied as
        // they are.
        postBody.images = comment.getImages();

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBody,
                    resultUpdateComment(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultUpdateComment() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i(TAG, "Comment updated!");

                if (listener.getClass() == ActMessageEditor.class) {
                    ( (ActMessageEditor) listener ).onUpdateCommentResult();
                }
            }
        };
    }

    /**
     * On success, only a FragmentComments listener is told.
     */
    public void deleteComment(String comment_id) {
        String url = UtilServer.getHost() + "communities/" +  community_id + "/comments/" + comment_id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeleteComment(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultDeleteComment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.d(TAG, "Comment deleted");
                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onCommentDeletedResult();
                }
            }
        };
    }

    public void addTicket(String module_id, String page_id, String type, String body, String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tickets";
        PostBodyTicket postBody = new PostBodyTicket();
        postBody.ticketMembership_id = DataController.getInstance().getUserMembership().get_id();
        postBody.community_id = community_id;
        postBody.module_id = module_id;
        // page_id is copied only when non-null.
        if (page_id != null)
            postBody.page_id = page_id;
        postBody.type = type;
        // A null or empty body is not copied, so the field keeps its default.
        if (body != null && body.length() > 0)
            postBody.body = body;

        // As with comments, an unknown key is logged and the ticket is still sent without a target
        // id.
        if (key.equalsIgnoreCase("membership_id")) {
            postBody.membership_id = id;
        } else if (key.equalsIgnoreCase("moment_id")) {
            postBody.moment_id = id;
        } else if(key.equalsIgnoreCase("comment_id")) {
            postBody.comment_id = id;
        } else if(key.equalsIgnoreCase("album_id")) {
            postBody.album_id = id;
        } else if(key.equalsIgnoreCase("photo_id")) {
            postBody.photo_id = id;
        } else {
            Log.e(TAG, "No key found for id");
        }

        try {
            // The response is typed Void, so only success or failure matters and no body is read.
            volleyRequestQueue.add(new GsonRequest<Void>(Request.Method.POST, url, Void.class, headers, postBody,
                    onAddTicketResult(), resultErrorListener(url)));
        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> onAddTicketResult(){
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void result) {
                Log.i(TAG, "Ticket added");

                if (listener.getClass() == ActTicket.class) {
                    ((ActTicket) listener).onAddTicketResult();
                }
            }
        };
    }

    public void getFollowers(String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/followers";
        // The current user's membership id is always appended, so the server is asked only about
        // followers for this member.
        url += "?" + key + "=" + id + "&membership_id=" + DataController.getInstance().getUserMembership().get_id();

        volleyRequestQueue.add(new GsonRequest<>(url, Follower[].class, headers, resultFollower(), resultErrorListener(url)));
    }

    private Response.Listener<Follower[]> resultFollower() {
        return new Response.Listener<Follower[]>() {
            @Override
            public void onResponse(Follower[] result) {
                Log.d(TAG, result.getClass().getSimpleName() + " fetched: " + result.length);

                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onFollowerResult(Arrays.asList(result));
                } else if (listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).onFollowerResult(Arrays.asList(result));
                }
            }
        };
    }

    public void setFollower(String module_id, String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/followers";
        PostBodyFollower postBody = new PostBodyFollower();
        postBody.module_id = module_id;
        postBody.membership_id = DataController.getInstance().getUserMembership().get_id();

        // A null key is allowed. The follower is then posted with only module_id and membership_id
        // set.
        if (key != null) {
            if (key.equalsIgnoreCase("news_id")) {
                postBody.news_id = id;
            } else if (key.equalsIgnoreCase("moment_id")) {
                postBody.moment_id = id;
            } else if (key.equalsIgnoreCase("photo_id")) {
                postBody.photo_id = id;
            } else if (key.equalsIgnoreCase("document_id")) {
                postBody.document_id = id;
            } else {
                Log.e(TAG, "No key found for id");
            }
        }
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBody,
                    onSetFollowerResult(module_id), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * module_id is captured at request time. ActMembershipNotificationsSettings needs it to tell
     * which module's response this is, while FragmentComments gets only the new follower id.
     */
    private Response.Listener<KeyId> onSetFollowerResult(final String module_id){
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i(TAG, "Following");
                if (listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onSetFollowerResult(keyId.get_id());
                } else if (listener.getClass() == ActMembershipNotificationsSettings.class) {
                    ((ActMembershipNotificationsSettings) listener).onSetFollowerResult(module_id, keyId.get_id());
                }
            }
        };
    }

    public void deleteFollower(String follower_id){
        String url = UtilServer.getHost() + "communities/" + community_id + "/followers/" + follower_id;
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    onDeleteFollowerResult(), resultErrorListener(url)));

        } catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

}
