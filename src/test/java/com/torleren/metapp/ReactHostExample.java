package com.torleren.metapp;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.torleren.metapp.roar.FunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Does the React Native host's part for the app's native modules, as JavaScript would: takes the
 * packages of MainApplication's ReactNativeHost, creates their modules with a
 * ReactApplicationContext whose current activity is the launched function screen, calls each
 * @ReactMethod (each String argument -Darg, "x" by default) and prints what it returns or what its
 * promise gets. Run it by name (see README); it is no test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {

    @SuppressWarnings("unchecked")
    static List<ReactPackage> packages() throws Exception {
        ReactNativeHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        return (List<ReactPackage>) getPackages.invoke(host);
    }

    /** A context whose current activity is the function screen, opened as RN opens it. */
    static ReactApplicationContext reactContext() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunctionActivity.class).putExtra("layout", "3").putExtra("state", "1");
        Activity activity = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(activity);
        return context;
    }

    /** Calls a module's method with the given String arguments; gives what it returns or what its promise got. */
    static List<Object> call(NativeModule module, String name, String... strings) throws Exception {
        List<Object> got = new ArrayList<>();
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(name)) continue;
            List<Object> args = new ArrayList<>(Arrays.asList(strings));
            if (method.getParameterCount() > args.size()) args.add(new PromiseImpl(a -> got.add(a[0]), a -> got.add("rejected " + a[1])));
            Object returned = method.invoke(module, args.toArray());
            if (returned != null) got.add(returned);
        }
        return got;
    }

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = reactContext();
        for (ReactPackage reactPackage : packages()) {
            if (reactPackage instanceof TurboReactPackage) {
                System.out.println(reactPackage.getClass().getSimpleName() + ": React Native's own modules, made by the JS runtime");
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                Method[] methods = module.getClass().getMethods();
                Arrays.sort(methods, Comparator.comparing(Method::getName));
                for (Method method : methods) {
                    if (!method.isAnnotationPresent(ReactMethod.class)) continue;
                    String[] strings = new String[(int) Arrays.stream(method.getParameterTypes()).filter(t -> t != Promise.class).count()];
                    Arrays.fill(strings, System.getProperty("arg", "x"));
                    System.out.println(module.getName() + "." + method.getName() + Arrays.toString(strings) + " -> " + call(module, method.getName(), strings));
                }
            }
        }
    }
}
