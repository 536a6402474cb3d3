/*
 * Checks where the splash screen leads from the stored login state. With no login it opens the
 * start screen and finishes itself. With a login but no chosen community it reaches the
 * memberships list. With a stored community and membership it reaches the main screen.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;

public class LaunchTest extends AppTestCase {

    @Test
    public void storedLoginWithoutSelectionOpensMemberships() {
        // The last two arguments stay null: a login with no community or membership chosen yet.
        storeLogin("anna@example.org", "Secret123", null, null);
        Activity splash = launch(ActSplashscreen.class);
        Activity next = followTo(splash, ActUserMemberships.class);
        assertTrue(next instanceof ActUserMemberships);
    }

    @Test
    public void noStoredLoginOpensStart() {
        Activity splash = launch(ActSplashscreen.class);
        // A first start has no community image stored: the splash shows its own until then.
        assertTrue(((SimpleDraweeView) splash.findViewById(R.id.imgSplash)).getHierarchy().hasPlaceholderImage());
        Activity next = follow(splash);
        assertTrue(next instanceof ActStart);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedSelectionOpensMain() {
        // Unlike the first test, a community and membership are stored, so the splash goes on to
        // ActMain.
        storeLogin("anna@example.org", "Secret123", "c1", "m1");
        Activity splash = launch(ActSplashscreen.class);
        Activity main = followTo(splash, ActMain.class);
        assertTrue(main instanceof ActMain);
    }
}
