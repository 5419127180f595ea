package com.torleren.metapp;

import com.pelvador.classsdk.Platform;

/**
 * The app under Robolectric (robolectric.properties): the class platform stand-in is started
 * before MainApplication initialises the SDK, unless -Dclasssdk.base_url points elsewhere.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        Platform.start();
        super.onCreate();
    }
}
