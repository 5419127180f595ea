/*
 * Registers a React Native module named "AliyunRp" that hands verification flows from JavaScript
 * to RPSDK. The SDK is initialised when the module is built. Each start method opens a flow over
 * the current activity with a URL from JavaScript. It turns each of the three known audit values
 * into a string that resolves the promise.
 */
package com.torleren.metapp;

import com.alibaba.security.rp.RPSDK;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class AliyunRpModule extends ReactContextBaseJavaModule {
    public AliyunRpModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Initialised with the application context, not an activity, and before either start
        // method can run.
        RPSDK.initialize(reactContext.getApplicationContext());
    }

    @Override
    public String getName() {
        return "AliyunRp";
    }

    @ReactMethod
    public String test(String v) {
        // Echoes its argument with a prefix, e.g. "x" gives "AliyunRp test:x".
        return "AliyunRp test:" + v;
    }

    @ReactMethod
    public void startAliyunRp(String url, final Promise promise) {
        // The activity is read at call time, so the flow is shown over whichever screen is in
        // front when JavaScript calls.
        RPSDK.start(url, getReactApplicationContext().getCurrentActivity(), new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String s) {
                System.out.println(audit);
                // JavaScript gets the enum's name as a plain string rather than the enum.
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    // 认证通过。
                    promise.resolve("AUDIT_PASS");
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    // 认证不通过。
                    promise.resolve("AUDIT_FAIL");
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                    // 未认证。
                    promise.resolve("AUDIT_NOT");
                }
            }
        });
    }

    @ReactMethod
    public void startFaceAliyunRp(String url, final Promise promise) {
        // Takes the same URL and maps results the same way as startAliyunRp; only the RPSDK entry
        // point differs.
        RPSDK.startVerifyByNative(url, getReactApplicationContext().getCurrentActivity(), new RPSDK.RPCompletedListener() {
            @Override
            public void onAuditResult(RPSDK.AUDIT audit, String s) {
                System.out.println(audit);
                // 处理审核结果
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    // 认证通过。
                    promise.resolve("AUDIT_PASS");
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                    // 认证不通过。
                    promise.resolve("AUDIT_FAIL");
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                    // 未认证。
                    promise.resolve("AUDIT_NOT");
                }
            }
        });
    }
}
