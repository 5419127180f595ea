/*
 * Stand-in for the identity-verification SDK (a sign-in/verification service that can't be had
 * here). No verification is ever done: every audit answers AUDIT_NOT.
 */
package com.alibaba.security.rp;

import android.app.Activity;
import android.content.Context;

public class RPSDK {

    public enum AUDIT {
        AUDIT_PASS, AUDIT_FAIL, AUDIT_NOT
    }

    public interface RPCompletedListener {
        void onAuditResult(AUDIT audit, String code);
    }

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static void start(String verifyToken, Activity activity, RPCompletedListener listener) {
        listener.onAuditResult(AUDIT.AUDIT_NOT, sContext == null ? "not initialized" : "no verification service");
    }

    public static void startVerifyByNative(String verifyToken, Activity activity, RPCompletedListener listener) {
        start(verifyToken, activity, listener);
    }
}
