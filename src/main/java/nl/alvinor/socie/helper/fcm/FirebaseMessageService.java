package nl.alvinor.socie.helper.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import nl.alvinor.socie.helper.NotificationHelper;

/**
 * Receives push messages and shows them as a notification. The message's data (community_id,
 * membership_id, notification_id, ...) is handed to NotificationHelper, whose notification opens
 * the splash screen for that community.
 */
public class FirebaseMessageService
    extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        Map<String, String> data = remoteMessage.getData();
        Log.d("FirebaseMessageService", "Message received: " + (data != null ? data.size() : 0) + " data fields");

        // A message without data carries no reference to open, so nothing is shown.
        if (data != null && data.size() > 0) {
            new NotificationHelper(this).createNotification(data);
        }
    }
}
