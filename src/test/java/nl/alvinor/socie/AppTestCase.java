package nl.alvinor.socie;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Interpolator;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.server.StubServer;
import nl.alvinor.socie.util.UtilServer;

/**
 * Base of the job tests: a fresh server replacement with its seed data per test, the app pointed at
 * it, and the app's singletons reset. Volley answers on its own threads, so waits idle the main
 * looper until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestCase.FadeEnds.class)
public abstract class AppTestCase {

    /**
     * Host fix: Robolectric's Interpolator never reaches its end, so a scroll view's scrollbar fade
     * (started about 2 s of looper time after its window shows) invalidates it on every frame; as
     * each frame advances the looper clock, idling the main looper then never ends. Fades end at once.
     */
    @Implements(Interpolator.class)
    public static class FadeEnds {
        @Implementation
        protected Interpolator.Result timeToValues(int msec, float[] values) {
            return Interpolator.Result.FREEZE_END;
        }
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        allowPatch();
        resetStatic(SocieAuthHandler.class, "instance");
        resetStatic(DataController.class, "dataController");
        resetStatic(VolleyFeedLoader.class, "volleyRequestQueue");
        server = StubServer.start();
        System.setProperty(UtilServer.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        // A test that paused frame drawing must not leave it paused for the next test class.
        ShadowChoreographer.setPaused(false);
        System.clearProperty(UtilServer.SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    /** Stores a login the way ActLogin does, and optionally the chosen community and membership. */
    protected void storeLogin(String email, String password, String communityId, String membershipId) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("AUTH_USERNAME", email)
                .putString("AUTH_PASSWORD", password)
                .putString("community_id", communityId)
                .putString("membership_id", membershipId)
                .commit();
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the activity starts another one, then creates and shows that one. */
    protected static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(next[0]);
    }

    /** Follows started activities from the given one until one of the wanted class is shown. */
    protected static <T extends Activity> T followTo(Activity from, Class<T> wanted) {
        Activity current = from;
        for (int i = 0; i < 10 && !wanted.isInstance(current); i++) {
            current = follow(current);
        }
        assertNotNull(current);
        return wanted.cast(current);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The JVM's HttpURLConnection refuses PATCH, which Android's accepts and Volley uses; TRACE,
     * which the app never sends, gives its place to PATCH.
     */
    private static void allowPatch() throws Exception {
        Field field = HttpURLConnection.class.getDeclaredField("methods");
        field.setAccessible(true);
        String[] methods = (String[]) field.get(null);
        for (int i = 0; i < methods.length; i++) {
            if ("TRACE".equals(methods[i])) {
                methods[i] = "PATCH";
            }
        }
    }
}
