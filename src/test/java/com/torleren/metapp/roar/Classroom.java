/*
 * Test helper that opens TestActivity with the extras the React Native side passes and offers
 * lookups and waits on its fragments; joined is the usual entry, and close takes the screen
 * through pause, stop and destroy.
 */
package com.torleren.metapp.roar;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pelvador.classsdk.Platform;
import com.torleren.metapp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Opens the classroom screen as the React Native side starts it.
 */
final class Classroom {
    final ActivityController<TestActivity> controller;
    final TestActivity activity;

    Classroom(String classId, String pwd, String layout, String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra("mClassId", classId).putExtra("pwd", pwd).putExtra("nickname", "小明")
                .putExtra("layout", layout).putExtra("state", state).putExtra("title", "数学");
        // setup takes the activity through create, start and resume before the constructor
        // returns.
        controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        activity = controller.get();
    }

    /** Opens the class and waits until it is joined and its fragments are up. */
    static Classroom joined(String classId, String layout, String state) {
        Classroom room = new Classroom(classId, "123456", layout, state);
        // A discuss fragment with a created view is the condition taken for a joined class.
        Platform.await(() -> room.fragment(R.id.discuss) != null && room.fragment(R.id.discuss).getView() != null);
        return room;
    }

    Fragment fragment(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** A view of the fragment in the container. */
    <T extends View> T view(int containerId, int viewId) {
        Fragment fragment = fragment(containerId);
        // Null when the container holds no fragment or its view is not created yet; the cast is
        // unchecked, so a wrong type fails at the caller.
        return fragment == null || fragment.getView() == null ? null : (T) fragment.getView().findViewById(viewId);
    }

    void awaitLive(String state) {
        Platform.await(() -> view(R.id.container, R.id.liveState) != null && state.equals(((TextView) view(R.id.container, R.id.liveState)).getText().toString()));
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another one does not
        // satisfy the wait.
        Platform.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void close() {
        controller.pause().stop().destroy();
    }
}
