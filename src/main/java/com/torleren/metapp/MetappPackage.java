/*
 * React Native package that gives the JS side this app's own native modules; MainApplication lists
 * it next to the main package.
 */
package com.torleren.metapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 本应用的原生模块:AliyunRp、SoftMenuBar
 */
public class MetappPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new AliyunRpModule(reactContext), new SoftMenuBarModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exported, only modules.
        return Collections.emptyList();
    }
}
