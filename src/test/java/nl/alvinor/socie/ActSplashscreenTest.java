/*
 * Checks that the splash screen shows the no-internet dialog when the server address points at a
 * local port where nothing listens. The property is set before the activity is built and cleared
 * in finally, so later tests never see this address.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import nl.alvinor.socie.util.UtilServer;

@RunWith(RobolectricTestRunner.class)
public class ActSplashscreenTest {

    @Test
    public void serverDownShowsNoConnectionDialog() throws Exception {
        int port;
        // Port 0 makes the OS choose a free port. The try-with-resources closes the socket at
        // once, so the port is known but unbound, and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(UtilServer.SERVER_PROPERTY, "http://127.0.0.1:" + port + "/");
        try {
            Robolectric.buildActivity(ActSplashscreen.class).setup();
            long deadline = System.currentTimeMillis() + 20000;
            // The answer comes back on other threads, so the loop keeps running main-looper tasks
            // until a dialog appears or 20 seconds pass; on timeout, assertNotNull reports the
            // failure.
            while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            TextView message = dialog.findViewById(android.R.id.message);
            assertEquals(dialog.getContext().getString(R.string.dialog_no_internet), message.getText().toString());
        } finally {
            System.clearProperty(UtilServer.SERVER_PROPERTY);
        }
    }
}
