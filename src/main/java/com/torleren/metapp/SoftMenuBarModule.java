package com.torleren.metapp;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Exposes window measurements to JavaScript as "SoftMenuBar".
 */
public class SoftMenuBarModule extends ReactContextBaseJavaModule {
    private static final int PORTRAIT = 0x00000000;
    private static final int LANDSCAPE = 0x00000001;
    private static volatile Point[] mRealSizes = new Point[2];
    private final ReactApplicationContext reactContext;

    public SoftMenuBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void checkScreenDevice(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        // With no activity attached (in the background or during a reload) there is no screen to
        // measure.
        if (currentActivity == null) {
            promise.reject("E_NO_ACTIVITY", "no current activity");
            return;
        }
        // The real screen height in pixels, system bars included, for JS to compare with screenHeigh.
        int orientation = currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
        if (mRealSizes[orientation] == null) {
            mRealSizes[orientation] = new Point();
            currentActivity.getWindowManager().getDefaultDisplay().getRealSize(mRealSizes[orientation]);
        }
        promise.resolve(mRealSizes[orientation].y);
    }
    @ReactMethod
    public void screenHeigh(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        // With no activity attached (in the background or during a reload) there is no screen to
        // measure.
        if (currentActivity == null) {
            promise.reject("E_NO_ACTIVITY", "no current activity");
            return;
        }


        //获取窗口可见区域的高
        Rect outRect1 = new Rect();
        // The visible frame leaves out areas covered by system bars or the keyboard. The resolved
        // height is in pixels and shrinks when these are shown.
        currentActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);

        promise.resolve(outRect1.height());
    }

    @Override
    public String getName() {
        return "SoftMenuBar";
    }
}
