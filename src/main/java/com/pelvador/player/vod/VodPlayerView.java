/*
 * A plain SurfaceView for on-demand video. The playback fragment passes it to WatchVod.setDisplay,
 * and its two constructors allow creation in code or from a layout.
 */
package com.pelvador.player.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 点播画面
 */
public class VodPlayerView extends SurfaceView {

    public VodPlayerView(Context context) {
        super(context);
    }

    public VodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
