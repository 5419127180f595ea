/*
 * An ImageView that shows live video. init allocates one ARGB bitmap and one pixel buffer of the
 * stream size, play converts each I420 frame into that buffer on the calling thread, and the
 * bitmap is then handed to the view on the main thread. Frames whose size differs from the init
 * size are dropped.
 */
package com.pelvador.player.stream.play.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvador.player.stream.play.IVHVideoPlayer;

/**
 * 直播视频显示:把解码出的 I420 帧转成位图显示
 */
public class VHVideoPlayerView extends ImageView implements IVHVideoPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Bitmap mBitmap;
    private int[] mPixels;

    public VHVideoPlayerView(Context context) {
        super(context);
    }

    public VHVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(int width, int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mPixels = new int[width * height];
    }

    @Override
    public boolean isReady() {
        return mBitmap != null;
    }

    @Override
    public void play(byte[] data, int width, int height) {
        // Local copies keep this frame working on the same buffers even if release clears the
        // fields meanwhile.
        final Bitmap bitmap = mBitmap;
        int[] pixels = mPixels;
        if (bitmap == null || pixels == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            return;
        }
        int uStart = width * height;
        // I420 stores the full Y plane first, then quarter-size U and V planes. For a 4x2 frame, U
        // starts at 8 and V starts at 10.
        int vStart = uStart + uStart / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each chroma sample covers a 2x2 block of pixels. For a 4x2 frame, pixel (3,1)
                // uses chroma index 0*2+1 = 1.
                int c = (y / 2) * (width / 2) + x / 2;
                int luma = data[y * width + x] & 0xff;
                int u = (data[uStart + c] & 0xff) - 128;
                int v = (data[vStart + c] & 0xff) - 128;
                pixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }

    private static int clamp(float value) {
        // The cast truncates before clamping, so 300.7 gives 255 and -12.3 gives 0.
        return Math.max(0, Math.min(255, (int) value));
    }

    @Override
    public void release() {
        mBitmap = null;
        mPixels = null;
    }
}
