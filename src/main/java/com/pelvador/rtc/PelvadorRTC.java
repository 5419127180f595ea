/*
 * Wraps one Room, at most one local Stream, a shared EglBase and an audio manager behind the
 * IPelvadorRTC calls. The constructor builds the Room, the EglBase and the audio manager. Local
 * streams are made from the Room's peer connection factory and that EglBase. A local stream must
 * be created before publish has any effect. enterRoom starts audio routing and leaveRoom stops it,
 * both on the main thread. release runs leaveRoom and then disposes the stream, the room and the
 * EglBase, in that order.
 */
package com.pelvador.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelvador.vhallrtc.client.FinishCallback;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;
import com.pelvador.vhallrtc.common.AppRTCAudioManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;

public class PelvadorRTC implements IPelvadorRTC {
    protected Context mContext;
    /**
     * Bound to the main looper, so the audio manager is started and stopped on the main thread
     * whichever thread calls enterRoom or leaveRoom.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    protected EglBase mRootEglBase;
    protected Room mRoom;
    protected Stream mLocalStream;
    private AppRTCAudioManager audioManager;
    private final static String TAG = "PelvadorRTC";

    public PelvadorRTC(Context context, boolean isDebug) {
        if (context == null)
            throw new IllegalArgumentException("context should not be null");
        mContext = context;
        // One EglBase is passed to every local stream; only release() frees it.
        mRootEglBase = EglBase.create();
        mRoom = new Room(mContext, null,isDebug);
        audioManager = AppRTCAudioManager.create(context);
    }

    @Override
    public void setDataReport(JSONObject params) {
        mRoom.setReportLogData(params);
    }

    @Override
    public Stream createLocalStream(JSONObject pelvadorLiveParams, String streamId) {
        // Only one local stream is held, so a second call stops the old stream's stats and
        // disposes it before replacing it.
        if (mLocalStream != null) {
            mLocalStream.stopStats();
            mLocalStream.dispose();
            mLocalStream = null;
        }
        mLocalStream = new Stream(mContext, mRootEglBase, mRoom.getPeerConnectionFactory(),
                pelvadorLiveParams, streamId);
        return mLocalStream;
    }

    @Override
    public Stream createLocalStream(int frameRes, String streamId,int numSpatialLayers) {
        JSONObject pelvadorLiveParams = new JSONObject();
        try {
            // Frame rate and stream type are fixed here; the caller picks only resolution and
            // layers. For example, (frameRes, "s1", 2) gives videoFps 15, audio-and-video type,
            // frameResolutionType frameRes and numSpatialLayers 2.
            pelvadorLiveParams.put("videoFps", 15);
            pelvadorLiveParams.put("streamType", Stream.PelvadorStreamType.PelvadorStreamTypeAudioAndVideo.getValue());
            pelvadorLiveParams.put("frameResolutionType", frameRes);
            pelvadorLiveParams.put("numSpatialLayers", numSpatialLayers);

        } catch (JSONException e) {
            // On failure the trace is printed and the partly filled object is still passed on.
            e.printStackTrace();
        }
        return createLocalStream(pelvadorLiveParams, streamId);
    }

    @Override
    public void enterRoom(String encryToken, String pelvadorRoomid) {
        // A null or empty token skips the connect, but the audio manager is still started.
        if (!TextUtils.isEmpty(encryToken))
            mRoom.connectWithEncodedToken(encryToken, pelvadorRoomid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                audioManager.start(null);
            }
        });
    }

    public void setDefaultAudioDevice(AppRTCAudioManager.AudioDevice device){
        audioManager.setDefaultAudioDevice(device);
    }

    @Override
    public void subscribeStream(Stream stream) {
        if (stream != null) {
            mRoom.subscribe(stream);
        }
    }

    @Override
    public void unsubscribeStream(Stream stream) {
        if (stream != null) {
            mRoom.unsubscribe(stream);
        }
    }

    @Override
    public void switchDualStream(Stream stream, int encode, FinishCallback callback) {
        if (stream != null) {
            mRoom.switchDualStream(stream, encode,callback);
        }
    }

    @Override
    public void publish() {
        if (mLocalStream != null) {
            mRoom.publish(mLocalStream);  // push stream
        }
    }

    @Override
    public void unpublish() {
        if (mLocalStream != null) {
            // Stats stop here, but the stream is kept so it can be published again; the room is
            // told to unpublish even with no local stream.
            mLocalStream.stopStats();
        }
        mRoom.unpublish();
    }

    @Override
    public void leaveRoom() {
        // Unpublishing comes before leaving, so the local stream is withdrawn while the connection
        // is still open.
        unpublish();
        mRoom.leave();
        handler.post(new Runnable() {
            @Override
            public void run() {
                audioManager.stop();
            }
        });
    }

    @Override
    public void release() {
        // The EglBase is released last, after the stream and room that were built with it.
        leaveRoom();
        if (mLocalStream != null) {
            mLocalStream.dispose();
        }
        mRoom.dispose();
        mRootEglBase.release();
    }

    @Override
    public void setListener(Room.RoomDelegate listener) {
        mRoom.setRoomDeleagte(listener);
    }
}
