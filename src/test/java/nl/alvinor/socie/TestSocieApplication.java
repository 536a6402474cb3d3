/*
 * Starts the app under Robolectric by putting SoLoader in test mode before the app's own startup,
 * then initializes Fresco with buffer memory chunks and native code turned off.
 */
package nl.alvinor.socie;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application: SocieApplication with Fresco adapted to the JVM host (no native code).
 */
public class TestSocieApplication extends SocieApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate(), so any SoLoader use during the app's startup already runs
        // in test mode.
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
