/*
 * Stand-in for WebRTC's shared EGL context (a GPU resource that can't be had here); it only
 * records whether it was released.
 */
package org.webrtc;

public class EglBase {
    public boolean released = false;

    public static EglBase create() {
        return new EglBase();
    }

    public void release() {
        released = true;
    }
}
