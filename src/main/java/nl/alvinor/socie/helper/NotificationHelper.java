/*
 * Builds and posts push notifications from incoming message data, and turns stored notification
 * objects into localized text and into intents that open the referenced content. The constructor
 * must run first: it looks up the system notification service and, on Android 8.0 and up,
 * registers the channel that each built notification is posted to. createNotification reads the
 * pushed key-value map and resolves its text through the same private string builders used for
 * Notification objects. It then posts the notification with a tap intent that restarts the app at
 * the splash screen, carrying the community, membership and notification ids. The static methods
 * share no state and need no instance.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Map;
import java.util.Random;

import nl.alvinor.socie.ActDetailDocument;
import nl.alvinor.socie.ActDetailMediaAlbum;
import nl.alvinor.socie.ActDetailMoment;
import nl.alvinor.socie.ActDetailNews;
import nl.alvinor.socie.ActPhotoViewer;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.R;
import nl.alvinor.socie.model.Notification;

/**
 * Helper class for work with notifications
 */
public class NotificationHelper {
    /**
     * Message keys are compared case-insensitively, so a payload key of "new_content" also selects
     * the new-content branch.
     */
    private static final String KEY_NEW_CONTENT = "NEW_CONTENT";
    private static final String KEY_NEW_COMMENT = "NEW_COMMENT";
    /**
     * Channel id shared by the constructor, which registers it, and by the builder in
     * createNotification, which posts to it.
     */
    private static final String CHANNEL_ID = "socie";
    private final NotificationManager nm;
    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Create channel if version >= 8.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name comes from a string resource; default importance lets notifications
            // make sound but does not make them pop up over other apps.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_chanel_mame), NotificationManager.IMPORTANCE_DEFAULT);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Create push notification
     *
     * @param data     extra data for notification
     */
    public void createNotification(Map<String, String> data) {
        // All values are read as plain strings from the push payload; a missing key yields null
        // and is passed on as null.
        String community_id = data.get("community_id");
        String notification_id = data.get("notification_id");
        String membership_id = data.get("membership_id");
        String community = data.get("community");
        String membership = data.get("membership");
        // Can be null when the payload has a message key with no matching handler, in which case
        // the notification has no body text.
        String message = getLocalizedMessage(context, data);

        Intent intent = new Intent(context, ActSplashscreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A unique action per call makes each intent differ under Intent.filterEquals. The
        // PendingIntent below is then a new one, rather than an earlier one whose extras
        // FLAG_UPDATE_CURRENT would overwrite, so older notifications keep opening with their own
        // ids.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("community_id", community_id);
        intent.putExtra("membership_id", membership_id);
        intent.putExtra("notification_id", notification_id);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The logo is read from the files stored for this community id and is used as the large
        // icon only when it is a bitmap with positive width and height.
        FileHelper fileHelper = new FileHelper(context, community_id);
        Bitmap logo = fileHelper.getBitmap("logo_SQR500");

        // The expanded view shows the community as title, the full message as body and the
        // membership value as summary line.
        NotificationCompat.BigTextStyle bigtextStyle = new NotificationCompat.BigTextStyle();
        bigtextStyle.setBigContentTitle(community);
        bigtextStyle.bigText(message);
        bigtextStyle.setSummaryText(membership);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_notification);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            builder.setLargeIcon(logo);
        }
        builder.setContentTitle(community);
        builder.setContentText(message);
        builder.setTicker(message);
        builder.setStyle(bigtextStyle);
        builder.setContentIntent(pendingIntent);
        // Notifications are grouped per membership, and none marks itself as the group
        // summary.
        builder.setGroup(membership_id);
        builder.setGroupSummary(false);
        builder.setShowWhen(true);
        builder.setAutoCancel(true);

        // A random id from 0 to Integer.MAX_VALUE - 1 means each post normally adds a new
        // notification rather than replacing an earlier one; together with the membership id as
        // tag it identifies the notification to the manager.
        int id = new Random().nextInt(Integer.MAX_VALUE);
        nm.notify(membership_id, id, builder.build());
    }

    /**
     * Get a localised messageValue based on the notification item.
     *
     * @param context      application context
     * @param notification notification object
     * @return message
     */
    public static String getLocalizedMessage(Context context, Notification notification) {
        if (notification != null) {
            // Without an object reference the stored message text is returned unchanged.
            if (notification.getObjectReference() == null) {
                return notification.getMessage();
            }
            // The message key picks the template: NEW_CONTENT is split further by module type
            // (NEWS, DOCUMENTS, MEDIA, MOMENTS), and NEW_COMMENT uses the comment templates. For
            // example, key NEW_CONTENT with module type EVENTS matches no branch and ends at the
            // log below.
            Notification.ObjectReference ref = notification.getObjectReference();
            if (ref.getMessageKey() != null) {
                if (ref.getMessageKey().equalsIgnoreCase(KEY_NEW_CONTENT)) {
                    if (ref.getModuleType().equalsIgnoreCase("NEWS")) {
                        return getMessageNews(context, ref.getModuleName(), ref.getContentTitle());
                    } else if (ref.getModuleType().equalsIgnoreCase("DOCUMENTS")) {
                        return getMessageDocument(context, ref.getModuleName(), ref.getContentTitle());
                    } else if (ref.getModuleType().equalsIgnoreCase("MEDIA")) {
                        return getMessageMedia(context, ref.getModuleName(), ref.getContentTitle());
                    } else if (ref.getModuleType().equalsIgnoreCase("MOMENTS")) {
                        return getMessageMoment(context, ref.getModuleName(), ref.getSenderName());
                    }
                } else if (ref.getMessageKey().equalsIgnoreCase(KEY_NEW_COMMENT)) {
                    return getMessageCommentBy(context, ref.getContentTitle(), ref.getSenderName());
                }
            }
            // Reached for a null or unknown key or an unlisted module type; the notification id is
            // logged and null is returned.
            Log.e("No message handler", notification.get_id());
        }
        return null;
    }

    /**
     * Get a localised messageValue based on parsed data from a push notification.
     *
     * @param context context for string resources
     * @param data    the parsed message as data map
     * @return localised messageValue
     */
    private static String getLocalizedMessage(Context context, Map<String, String> data) {
        if (data != null) {
            // Same dispatch as the Notification overload, but the fields come from the payload
            // map; without a messageKey entry the plain "message" value is returned.
            if (data.get("messageKey") == null) {
                return data.get("message");
            }
            if (data.get("messageKey").equalsIgnoreCase(KEY_NEW_CONTENT)) {
                if (data.get("moduleType").equalsIgnoreCase("NEWS")) {
                    return getMessageNews(context, data.get("moduleName"), data.get("contentTitle"));
                } else if (data.get("moduleType").equalsIgnoreCase("DOCUMENTS")) {
                    return getMessageDocument(context, data.get("moduleName"), data.get("contentTitle"));
                } else if (data.get("moduleType").equalsIgnoreCase("MEDIA")) {
                    return getMessageMedia(context, data.get("moduleName"), data.get("contentTitle"));
                } else if (data.get("moduleType").equalsIgnoreCase("MOMENTS")) {
                    return getMessageMoment(context, data.get("moduleName"), data.get("senderName"));
                }
            } else if (data.get("messageKey").equalsIgnoreCase(KEY_NEW_COMMENT)) {
                return getMessageCommentBy(context, data.get("contentTitle"), data.get("senderName"));
            }
            // Logs the payload's notification id for keys or module types without a template, then
            // returns null.
            Log.e("No messageValue handler", data.get("notification_id"));
        }
        return null;
    }

    /**
     * The news, document and media templates all receive the content title as first format
     * argument and the module name as second, which is the reverse of the parameter order.
     */
    private static String getMessageNews(Context context, String moduleName, String contentTitle) {
        return context.getString(R.string.notification_new_news, contentTitle, moduleName);
    }

    private static String getMessageDocument(Context context, String moduleName, String contentTitle) {
        return context.getString(R.string.notification_new_document, contentTitle, moduleName);
    }

    private static String getMessageMedia(Context context, String moduleName, String contentTitle) {
        return context.getString(R.string.notification_new_media, contentTitle, moduleName);
    }

    /**
     * Moments pass the sender name instead of a content title, followed by the module name.
     */
    private static String getMessageMoment(Context context, String moduleName, String senderName) {
        return context.getString(R.string.notification_new_moment, senderName, moduleName);
    }

    private static String getMessageCommentBy(Context context, String contentTitle, String senderName) {
        // Picks one of four templates by which values are present: neither gives
        // notification_new_comment, title only gives notification_new_comment_on, sender only
        // gives notification_new_comment_by, and both give notification_new_comment_by_on with the
        // sender first.
        if (contentTitle == null && senderName == null) {
            return context.getString(R.string.notification_new_comment);
        }
        if (senderName == null) {
            return context.getString(R.string.notification_new_comment_on, contentTitle);
        }
        if (contentTitle == null) {
            return context.getString(R.string.notification_new_comment_by, senderName);
        }
        return context.getString(R.string.notification_new_comment_by_on, senderName, contentTitle);
    }

    /**
     * Parse the given notification into an intent to open the corresponding object.
     *
     * @param activity     source activity launching the intent
     * @param notification notification object
     * @return Intent or null if no intent could be created.
     */
    public static Intent getIntentForReference(Activity activity, Notification notification) {
        // Referenced ids are checked in the fixed order news, document, album, moment, photo, and
        // the first non-null id decides the screen. For example, a reference carrying both a news
        // id and a document id opens the news detail.
        if (notification != null && notification.getObjectReference() != null) {
            if (notification.getObjectReference().getNews_id() != null) {
                Intent intent = new Intent(activity, ActDetailNews.class);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.getObjectReference().getModule_id());
                bundle.putString("page_id", notification.getObjectReference().getPage_id());
                bundle.putString("news_id", notification.getObjectReference().getNews_id());
                intent.putExtras(bundle);
                return intent;
            }
            if (notification.getObjectReference().getDocument_id() != null) {
                Intent intent = new Intent(activity, ActDetailDocument.class);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.getObjectReference().getModule_id());
                bundle.putString("page_id", notification.getObjectReference().getPage_id());
                bundle.putString("document_id", notification.getObjectReference().getDocument_id());
                intent.putExtras(bundle);
                return intent;
            }
            if (notification.getObjectReference().getAlbum_id() != null) {
                Intent intent = new Intent(activity, ActDetailMediaAlbum.class);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.getObjectReference().getModule_id());
                bundle.putString("page_id", notification.getObjectReference().getPage_id());
                bundle.putString("album_id", notification.getObjectReference().getAlbum_id());
                intent.putExtras(bundle);
                return intent;
            }
            // Moment and photo intents carry fewer extras: moments get no page_id, and photos get
            // only the photo id, under the key image_id.
            if (notification.getObjectReference().getMoment_id() != null) {
                Intent intent = new Intent(activity, ActDetailMoment.class);
                Bundle bundle = new Bundle();
                bundle.putString("module_id", notification.getObjectReference().getModule_id());
                bundle.putString("moment_id", notification.getObjectReference().getMoment_id());
                intent.putExtras(bundle);
                return intent;
            }
            if (notification.getObjectReference().getPhoto_id() != null) {
                Intent intent = new Intent(activity, ActPhotoViewer.class);
                Bundle bundle = new Bundle();
                bundle.putString("image_id", notification.getObjectReference().getPhoto_id());
                intent.putExtras(bundle);
                return intent;
            }
        }
        // Returned for a null notification, a missing reference, or a reference without any of the
        // five ids.
        return null;
    }
}
