/*
 * Application entry point. It serves the React Native host with the app's packages and, on process
 * start, fixes a device id and initialises the class SDK with the key and secret read from string
 * resources.
 */
package com.torleren.metapp;

import android.app.Application;
import android.provider.Settings;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.pelvador.classsdk.VHClass;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MainApplication extends Application implements ReactApplication {

    /**
     * 设备号,加入课堂时作为 device_no
     */
    public static String device = "";

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads the bundled JS instead of using a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new MainReactPackage(), new MetappPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            // Without an ANDROID_ID a random UUID is used, and it changes on every process start.
            device = UUID.randomUUID().toString();
        }
        VHClass.getInstance().init(this, getString(R.string.class_app_key), getString(R.string.class_app_secret));
    }
}
