/*
 * Drives one screen of the app under Robolectric: launch builds the intent from system properties,
 * runs the activity to resumed, then loops in 100 ms steps, each sleeping in real time and then
 * advancing the main looper by the same amount. On each step it prints new toasts, started intents
 * and the describe text when that changes, stopping early once the screen finishes. Afterwards it
 * draws the decor view into a bitmap for the PNG and destroys the screen unless it finished by
 * itself.
 */
package com.torleren.metapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelvador.classsdk.VHClass;
import com.torleren.metapp.roar.FunctionActivity;
import com.torleren.metapp.roar.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts a screen of the app as the React Native side does, with its extras from system
 * properties (screen=test|function, mClassId, pwd, nickname, layout, state, title), runs it for
 * -Dseconds, prints what it shows whenever that changes, then writes -Dscreenshot (a PNG) and
 * leaves the screen. Run it by name (see README); it is no test of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenLauncher {

    @Test
    public void launch() throws Exception {
        // Any other value, or none, opens TestActivity.
        Class<? extends Activity> screen = "function".equals(System.getProperty("screen")) ? FunctionActivity.class : TestActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (String extra : new String[]{"mClassId", "pwd", "nickname", "layout", "state", "title"}) {
            // Only properties that are set become extras, each as a String, so an unset one is
            // absent from the intent rather than empty.
            if (System.getProperty(extra) != null) intent.putExtra(extra, System.getProperty(extra));
        }
        // as a device would, MediaPlayer finds a video of the record's length at the url it is given
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                Integer.parseInt(VHClass.getInstance().getInfo().record.duration) * 1000, 0));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        Activity activity = controller.get();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
        String shown = "";
        int toasts = 0;
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            // Sleeping lets work on other threads advance in real time, and idling the main looper
            // runs the tasks posted to it within the same 100 ms of its clock.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Comparing counts prints each toast once; if several arrive in one step only the
            // latest text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Each call takes one started intent off the queue, so several started in one step are
            // printed over the following steps.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // An implicit intent has no component, so its action is printed instead.
                System.out.println("started: " + (started.getComponent() == null ? started.getAction() : started.getComponent().getClassName())
                        + " flags 0x" + Integer.toHexString(started.getFlags()));
            }
            String now = describe(activity);
            // The assignment inside the print keeps shown at the last printed text, so only
            // changes are printed.
            if (!now.equals(shown)) System.out.println(shown = now);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap rejects a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A screen that finished itself is not driven through pause, stop and destroy again.
        if (!activity.isFinishing()) controller.pause().stop().destroy();
        Thread.sleep(500);
        System.out.println("screen left" + (activity.isFinishing() ? " (it finished)" : ""));
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder("screen: " + activity.getClass().getSimpleName() + " " + activity.getIntent().getExtras());
        TextView title = activity.findViewById(R.id.roarTitle);
        // A screen without the roarTitle view is described by its class and extras alone.
        if (title == null) return text.toString();
        text.append("\n  title: ").append(title.getText()).append("\n  tabs:");
        TabHost tabs = activity.findViewById(R.id.tabhost);
        for (String tag : new String[]{"Tag1", "Tag2"}) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tag);
            if (spec != null) text.append(" ").append(shadowOf(spec).getIndicatorLabel());
        }
        text.append("\n  discussion/document area ").append(visible(activity, R.id.contentDiscussDoc))
                .append(", document ").append(visible(activity, R.id.containerDoc));
        int[] containers = {R.id.container, R.id.containerDoc, R.id.discuss};
        String[] names = {"container", "containerDoc", "discuss"};
        for (int i = 0; i < containers.length; i++) {
            Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(containers[i]);
            text.append("\n  ").append(names[i]).append(": ").append(fragment == null ? "-" : fragment.getClass().getSimpleName());
            TextView state = fragment == null || fragment.getView() == null ? null : (TextView) fragment.getView().findViewById(R.id.liveState);
            if (state != null) text.append(" (").append(state.getText()).append(")");
        }
        ListView chat = activity.findViewById(R.id.chatList);
        // The chat list is optional; when present, each adapter item becomes one line.
        for (int i = 0; chat != null && i < chat.getAdapter().getCount(); i++) {
            text.append("\n  chat: ").append(chat.getAdapter().getItem(i));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may have been dismissed, so only one still showing is named.
        if (dialog != null && dialog.isShowing()) text.append("\n  dialog: ").append(dialog.getClass().getSimpleName());
        return text.toString();
    }

    private static String visible(Activity activity, int id) {
        // INVISIBLE and GONE are both reported as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
