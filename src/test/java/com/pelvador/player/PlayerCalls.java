package com.pelvador.player;

import com.pelvador.classsdk.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * Records a player listener's calls as "START", "-260 480p", "error -1 msg".
 */
public class PlayerCalls implements VHPlayerListener {
    public final List<String> calls = new ArrayList<>();

    @Override public void onStateChanged(Constants.State state) { calls.add(state.name()); }
    @Override public void onEvent(int event, String msg) { calls.add(event + " " + msg); }
    @Override public void onError(int errorCode, int innerCode, String msg) { calls.add("error " + errorCode + " " + msg); }

    /** Waits until a call starting with the prefix has come, and returns it. */
    public String await(String prefix) {
        Platform.await(() -> calls.stream().anyMatch(c -> c.startsWith(prefix)));
        return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().get();
    }
}
