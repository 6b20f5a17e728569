/*
 * Runs the app's own start-up under Robolectric, then rebuilds Fresco's image pipeline so that it
 * works without native code.
 */
package com.calrivan.aff;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * Host set-up for Robolectric, which uses this class in place of MyApplication: native libraries
 * can't be loaded on the JVM, so SoLoader is put in test mode before Fresco starts, and Fresco is
 * then started again with Java-heap memory chunks, as its default chunks need its native library.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        // Clears the Fresco set-up left by super.onCreate(), so the initialize call below builds
        // its pipeline from the new config.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
