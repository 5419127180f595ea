/*
 * Stand-in for the identity-verification SDK (a sign-in/verification service that can't be had
 * here). No verification is ever done: every audit answers AUDIT_NOT, unless a test sets another
 * answer with setAnswer.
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
    private static AUDIT sAnswer = AUDIT.AUDIT_NOT;

    public static void initialize(Context context) {
        sContext = context;
    }

    /** For tests only: the answer every following audit gets. */
    public static void setAnswer(AUDIT answer) {
        sAnswer = answer;
    }

    public static void start(String verifyToken, Activity activity, RPCompletedListener listener) {
        listener.onAuditResult(sAnswer, sContext == null ? "not initialized" : "no verification service");
    }

    public static void startVerifyByNative(String verifyToken, Activity activity, RPCompletedListener listener) {
        start(verifyToken, activity, listener);
    }
}
