/*
 * Starts a local ClassPlatform once per JVM and points the SDK at it through the classsdk.base_url
 * system property. It also gives the tests helpers: waiting on the main looper, recording
 * callbacks, joining a class, chatting as a second user, and sending a request to an API path that
 * does not exist. Tests drive teacher messages and read server-side state through the static
 * platform field. Most helpers block through await, which pumps the main looper, because the SDK
 * delivers its callbacks there.
 */
package com.pelvador.classsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import platform.ClassPlatform;

/**
 * The class platform stand-in for the tests, and ways to wait for what the SDK posts.
 */
public final class Platform {
    /**
     * Set by start(); tests send teacher lines and read socket and mic state through it.
     */
    public static ClassPlatform platform;

    public static synchronized void start() {
        // Skips when a base URL is already set, in which case platform stays null and the SDK uses
        // that URL.
        if (platform != null || System.getProperty("classsdk.base_url") != null) return;
        try {
            // Built from the stub file with port 0; the address it actually serves is read back
            // from baseUrl() below.
            platform = new ClassPlatform(0, new File("stubs/platform.json"));
            platform.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set after start returns, so the SDK reads the running server's address.
        System.setProperty("classsdk.base_url", platform.baseUrl());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                // Idling the main looper runs the callbacks the SDK posted there; without it, a
                // condition waiting on them would never turn true.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep are rethrown as AssertionError;
            // fail's own error is not an Exception and passes straight through.
            throw new AssertionError(e);
        }
    }

    /** Records what reaches a callback, in order, as "onSuccess", "onError 50 msg" and the like. */
    public static class Calls implements VHClass.RequestCallback, VHClass.JSONCallback, VHClass.ClassInfoCallback,
            VHClass.InterstitialInfoCallback, ClassCallback {
        public final List<String> calls = new ArrayList<>();
        /**
         * Class messages are kept apart from calls, so tests can clear or filter them on their
         * own.
         */
        public final List<com.pelvador.classsdk.service.MessageServer.MsgInfo> messages = new ArrayList<>();

        @Override public void onSuccess() { calls.add("onSuccess"); }
        @Override public void onSuccess(String data) { calls.add("onSuccess " + data); }
        @Override public void onSuccess(ClassInfo.Webinar web) { calls.add("onSuccess " + web.subject); }
        @Override public void onSuccess(InterstitialInfo info) { calls.add("onSuccess " + info.account_id); }
        @Override public void onError(int code, String msg) { calls.add("onError " + code + " " + msg); }
        @Override public void onMessageReceived(com.pelvador.classsdk.service.MessageServer.MsgInfo msgInfo) { messages.add(msgInfo); }
        /**
         * Events are recorded by number only, for example "onEvent 65536", which join waits for.
         */
        @Override public void onEvent(int what, String msg) { calls.add("onEvent " + what); }

        /** Waits for the first call and returns it. */
        public String awaitFirst() {
            await(() -> !calls.isEmpty());
            return calls.get(0);
        }
    }

    /** The first call that a request gets when the platform has no such API path. */
    public static String firstAtMissingPath(Consumer<Calls> request) {
        String base = Constant.BASE_URL;
        // Replaces the /api/sdk/ segment with /none/, so the request goes to a path the platform
        // lacks.
        Constant.BASE_URL = base.replace("/api/sdk/", "/none/");
        Calls missing = new Calls();
        try {
            request.accept(missing);
            // The wait stays inside try, so the base URL is restored only after the answer has
            // arrived, and finally restores it even when the wait fails.
            return missing.awaitFirst();
        } finally {
            Constant.BASE_URL = base;
        }
    }

    /** Joins the class as another user, whose app then says text in the chat. */
    public static void chatAs(String classId, String nickName, final String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put("webinar_id", classId);
        params.put("device_no", "device-" + nickName);
        params.put("nick_name", nickName);
        params.put("password", "123456");
        final List<String> said = new ArrayList<>();
        // Joins through the raw API rather than VHClass, so the SDK's own join state is untouched.
        VHAPI.post("webinar/join", "", params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                said.add(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The join answer carries a message token and the chat publish_url; the text
                    // is posted there as event msg with a JSON data field.
                    JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                    RequestBody body = new FormBody.Builder().add("token", data.getJSONObject("message").getString("token"))
                            .add("event", "msg").add("data", new JSONObject().put("text", text).toString()).build();
                    // The publish runs synchronously on the callback's thread, and its response
                    // body is recorded.
                    said.add(VHAPI.getOkHttpClient().newCall(new Request.Builder().url(data.getJSONObject("chat").getString("publish_url"))
                            .post(body).build()).execute().body().string());
                } catch (JSONException e) {
                    said.add(e.toString());
                }
            }
        });
        await(() -> !said.isEmpty());
        // The platform's success body must match exactly, otherwise the first recorded entry is an
        // error string.
        assertEquals("{\"code\":200,\"msg\":\"success\"}", said.get(0));
    }

    /** Joins a class as nickName; the SDK's message server is connected when it returns. */
    public static Calls join(String classId, String nickName) {
        Calls joined = new Calls();
        // The callback is added before joining, so no class event is missed.
        VHClass.getInstance().addClassCallback(joined);
        VHClass.getInstance().joinClass(classId, "device-" + nickName, nickName, "123456", joined);
        assertEquals("onSuccess", joined.awaitFirst());
        // Also waits for event 65536, so callers get a joined class whose message server is
        // connected.
        await(() -> joined.calls.contains("onEvent 65536"));
        return joined;
    }
}
