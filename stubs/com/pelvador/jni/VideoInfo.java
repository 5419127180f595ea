/*
 * Stand-in for the native live decoder's hardware-decoded frame (see PelvadorLiveApi).
 */
package com.pelvador.jni;

public class VideoInfo {
    public byte[] data;
    public int width;
    public int height;
}
