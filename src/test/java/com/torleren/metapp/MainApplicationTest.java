/*
 * Checks the app's native React modules as ReactHostExample creates them from MainApplication's
 * packages: the package order and module names, the screen heights one module resolves from the
 * current activity or rejects without one, and how the other module maps each audit answer. Each
 * test builds a fresh context through reactContext and reads results through call, which returns
 * what a method returned or what its promise received.
 */
package com.torleren.metapp;

import static com.torleren.metapp.ReactHostExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import com.alibaba.security.rp.RPSDK;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** The app's modules as the host creates them from MainApplication's packages. */
    private List<NativeModule> modules(ReactApplicationContext context) throws Exception {
        List<ReactPackage> packages = ReactHostExample.packages();
        // Index 0 must be React Native's own package, so index 1 is taken as the app's package; a
        // different order fails here before any module is created.
        assertEquals(MainReactPackage.class, packages.get(0).getClass());
        return packages.get(1).createNativeModules(context);
    }

    @Test
    public void hostListsTheMainPackageAndTheAppsModules() throws Exception {
        assertNotNull(MainApplication.device);
        List<String> names = new ArrayList<>();
        for (NativeModule module : modules(ReactHostExample.reactContext())) names.add(module.getName());
        assertEquals("[AliyunRp, SoftMenuBar]", names.toString());
    }

    @Test
    public void softMenuBarResolvesTheRealAndTheVisibleScreenHeight() throws Exception {
        ReactApplicationContext context = ReactHostExample.reactContext();
        NativeModule module = modules(context).get(1);
        Activity activity = context.getCurrentActivity();
        Point real = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        // Expected values are read from the same activity's display and decor view; call wraps the
        // resolved value in a list, so a height of 1920 prints as [1920].
        assertEquals("[" + real.y + "]", call(module, "checkScreenDevice").toString());
        assertEquals("[" + visible.height() + "]", call(module, "screenHeigh").toString());
        // with no activity, as in the background, both are rejected
        List<Object> got = new ArrayList<>();
        Promise promise = (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> got.add(method.getName() + " " + args[1]));
        // Built on the activity but never resumed with it, this context has no current activity.
        SoftMenuBarModule unattached = new SoftMenuBarModule(new ReactApplicationContext(activity));
        unattached.checkScreenDevice(promise);
        unattached.screenHeigh(promise);
        assertEquals("[reject no current activity, reject no current activity]", got.toString());
    }

    @Test
    public void aliyunRpTestsAndMapsEachAuditAnswer() throws Exception {
        NativeModule module = modules(ReactHostExample.reactContext()).get(0);
        assertEquals("[AliyunRp test:x]", call(module, "test", "x").toString());
        List<Object> got = new ArrayList<>();
        try {
            for (RPSDK.AUDIT answer : new RPSDK.AUDIT[]{RPSDK.AUDIT.AUDIT_NOT, RPSDK.AUDIT.AUDIT_PASS, RPSDK.AUDIT.AUDIT_FAIL}) {
                RPSDK.setAnswer(answer);
                got.addAll(call(module, "startAliyunRp", "https://verify.example/t"));
                got.addAll(call(module, "startFaceAliyunRp", "https://verify.example/t"));
            }
        } finally {
            // Resets the answer even when a call throws, so later tests do not start from
            // AUDIT_FAIL.
            RPSDK.setAnswer(RPSDK.AUDIT.AUDIT_NOT);
        }
        assertEquals("[AUDIT_NOT, AUDIT_NOT, AUDIT_PASS, AUDIT_PASS, AUDIT_FAIL, AUDIT_FAIL]", got.toString());
    }
}
