package com.torleren.metapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.torleren.metapp.roar.FunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    private final List<Object> resolved = new ArrayList<>();

    /** A promise (each settles once) that records its value. */
    private PromiseImpl promise() {
        return new PromiseImpl(args -> resolved.add(args[0]), args -> resolved.add("rejected"));
    }

    /** A ReactApplicationContext whose current activity is the function screen, opened as RN opens it. */
    private ReactApplicationContext reactContext() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("layout", "3").putExtra("state", "1");
        Activity activity = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(activity);
        return context;
    }

    @Test
    public void hostListsTheMainPackageAndTheAppsModules() throws Exception {
        assertNotNull(MainApplication.device);
        ReactNativeHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<ReactPackage> packages = (List<ReactPackage>) getPackages.invoke(host);
        assertEquals(MainReactPackage.class, packages.get(0).getClass());
        List<String> names = new ArrayList<>();
        for (NativeModule module : packages.get(1).createNativeModules(reactContext())) names.add(module.getName());
        assertEquals("[AliyunRp, SoftMenuBar]", names.toString());
    }

    @Test
    public void softMenuBarResolvesTheRealAndTheVisibleScreenHeight() {
        ReactApplicationContext context = reactContext();
        SoftMenuBarModule module = new SoftMenuBarModule(context);
        module.checkScreenDevice(promise());
        module.screenHeigh(promise());
        Activity activity = context.getCurrentActivity();
        Point real = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        assertEquals("[" + real.y + ", " + visible.height() + "]", resolved.toString());
    }

    @Test
    public void aliyunRpAnswersNotAuditedWithoutTheVerificationService() {
        AliyunRpModule module = new AliyunRpModule(reactContext());
        module.startAliyunRp("https://verify.example/t", promise());
        module.startFaceAliyunRp("https://verify.example/t", promise());
        assertEquals("[AUDIT_NOT, AUDIT_NOT]", resolved.toString());
    }
}
