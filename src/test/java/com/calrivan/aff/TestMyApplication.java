package com.calrivan.aff;

import com.facebook.soloader.SoLoader;

/**
 * Host set-up for Robolectric, which uses this class in place of MyApplication: native libraries
 * can't be loaded on the JVM, so SoLoader is put in test mode before Fresco starts.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
