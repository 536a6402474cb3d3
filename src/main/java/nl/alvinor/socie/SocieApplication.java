/*
 * Sets up the whole application: Crashlytics crash reporting through Fabric starts only outside
 * debug mode, Fresco image loading is initialised on every run, and Fresco's caches are cleared
 * when the system reports low memory.
 */
package nl.alvinor.socie;

import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.fabric.sdk.android.Fabric;

import nl.alvinor.socie.util.UtilServer;

public class SocieApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        if(!UtilServer.inDebugMode()) {
            Fabric.with(this, new Crashlytics());
        }

        Fresco.initialize(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Release memory used by Fresco
        Fresco.getImagePipeline().clearCaches();
    }
}
