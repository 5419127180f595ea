/*
 * Plays a live stream by driving the native PelvadorLiveApi and handling the callbacks it delivers
 * through PelvadorLiveObs. startPlay registers the observer, passes a JSON parameter string built
 * from the configured timeout, reconnect, buffer, decoder and stream settings, and then starts
 * receiving. After that, notifyEvent, notifyVideoData and notifyAudioData arrive with events,
 * frames and audio data. Events go either to an inner listener or to dealEvent, which turns them
 * into state changes, renderer and audio setup, and listener callbacks posted to a main-looper
 * Handler. A video player must be set through Builder or setVideoPlayer before init, event 12 or
 * video data arrive, because those paths dereference it.
 */
package com.pelvador.player.stream;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.pelvador.jni.PelvadorLiveApi;
import com.pelvador.jni.PelvadorLiveObs;
import com.pelvador.jni.VideoInfo;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayer;
import com.pelvador.player.VHPlayerInnerListener;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.stream.play.IVHAudioPlayer;
import com.pelvador.player.stream.play.IVHVideoPlayer;
import com.pelvador.player.stream.play.impl.VHAudioPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayer implements PelvadorLiveObs.LiveCallback, VHPlayer {
    private final static String TAG = "LivePlayer";
    private PelvadorLiveObs mObs;//对接实时直播播放底层回调
    protected IVHAudioPlayer mAudioPlayer = null;
    protected IVHVideoPlayer mVideoPlayer = null;
    private VHPlayerListener mListener = null;
    private VHPlayerInnerListener innerListener;
    /**
     * Bound to the main looper in the constructor, so every listener callback runs on the UI
     * thread.
     */
    private Handler mDispatch;
    private PelvadorLiveApi mAPI = null;
    private String url = "";
    public boolean mPlaying = false;
    private int mConnectTimeout = 5000;//默认观看连接超时
    private int mReconnectTimes = 0; //默认观看重连次数0
    private int mBufferSeconds = 6;//默认观看缓冲时间
    private int mDecodeMode = 1;//视频解码方式
    private int mStreamType = 1;//播放流类型
    /**
     * Last known frame size, written by event 12 and by notifyVideoData, which compares against it
     * to decide whether the renderer needs initialising again.
     */
    private int videoWith=0;
    private int videoHeight=0;

    /**
     * Written on whichever thread delivers the callback, while the listener learns of each value
     * later through changeState; getState reads the field directly.
     */
    private Constants.State state = Constants.State.NONE;

    /**
     * Private, so instances come only from Builder; it installs a default VHAudioPlayer but leaves
     * the video player null.
     */
    private LivePlayer() {
        mAPI = PelvadorLiveApi.getPlayInstance();
        mObs = new PelvadorLiveObs(this);
        mDispatch = new Handler(Looper.getMainLooper());
        mAudioPlayer = new VHAudioPlayer();
    }

    /**
     * Moves the state to IDLE without notifying the listener; mVideoPlayer must already be set.
     */
    public void init(int width, int height) {
        mVideoPlayer.init(width, height);
        state = Constants.State.IDLE;
    }

    /**
     * An audio player that is already ready is released before init, so a new format replaces the
     * old setup instead of initialising on top of it.
     */
    public void decodeAudio(int sampleRate, int channel, int sampleBit) {
        if (mAudioPlayer.isReady()) {
            mAudioPlayer.release();
            mAudioPlayer.init( sampleRate,channel,sampleBit);
        } else {
            mAudioPlayer.init( sampleRate,channel,sampleBit);
        }
    }

    public void setInnerListener(VHPlayerInnerListener innerListener) {
        this.innerListener = innerListener;
    }

    /**
     * Translates native event codes into state changes, errors and listener events; codes not
     * listed are ignored.
     */
    public void dealEvent(int code, String result) {
        switch (code) {
            // Code 2 reports START and then, by falling through, BUFFER, so the listener receives
            // both state changes in that order.
            case 2:
                state = Constants.State.START;
                changeState(state);
                // fall through: 随后进入缓冲状态
            case 4:
                state = Constants.State.BUFFER;
                changeState(state);
                break;
            case 5:
                state = Constants.State.START;
                changeState(state);
                break;
            // Codes 3 and 7 are reported as errors -1 and -2 and then receiving stops, so STOP is
            // posted after the error.
            case 3:
                sendError(-1,result);
                stopPlay();
                break;
            case 7:
                sendError(-2,result);
                stopPlay();
                break;
            // result is JSON, and optInt yields 0 for a missing key, so the renderer can be
            // initialised at 0x0. Storing the size here keeps notifyVideoData from initialising
            // again for frames of the same size, and the raw JSON is forwarded as event -265.
            case 12://视频信息
                //解析获取宽高
                try {
                    JSONObject obj = new JSONObject(result);
                    videoWith = obj.optInt("width");
                    videoHeight = obj.optInt("height");
                    mVideoPlayer.init(videoWith, videoHeight);
                    sendEvent(-265,result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Codes 10 and 23 only forward the payload, as events -262 and -274.
            case 10:
                sendEvent(-262,result);
                break;
            case 23:
                sendEvent(-274,result);
                break;
            case 13:
                //result 音频信息
                try {
                    JSONObject obj = new JSONObject(result);
                    int bitsPerSample = obj.optInt("bitsPerSample");
                    int numOfChannels = obj.optInt("numOfChannels");
                    int samplesPerSecond = obj.optInt("samplesPerSecond");
                    // Converts the reported values before init: 16 bits becomes 2 and any other
                    // width 3, and one channel becomes 4 and any other count 12. For example,
                    // {bitsPerSample:16, numOfChannels:2, samplesPerSecond:44100} leads to
                    // init(44100, 12, 2).
                    bitsPerSample=bitsPerSample==16?2:3;
                    numOfChannels=numOfChannels==1?4:12;
                    if (mAudioPlayer.isReady()) {
                        mAudioPlayer.release();
                        mAudioPlayer.init(samplesPerSecond,numOfChannels,bitsPerSample);
                    } else {
                        mAudioPlayer.init(samplesPerSecond,numOfChannels,bitsPerSample);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyEvent(int code, String result) {
        if (innerListener!=null){
            innerListener.onEvent(code, result);
        }else {
            dealEvent(code,result);
        }
    }
    @Override
    public void notifyVideoData(byte[] data, int with, int height) {
        // Frames that arrive before the renderer is ready are dropped.
        if (mVideoPlayer.isReady()) {
            // videoWith and videoHeight hold the size that event 12 reported or the last frame
            // had, so the renderer is initialised again only when the size changes.
            if(with!=videoWith||height!=videoHeight){//尺寸变化时重新初始化
                mVideoPlayer.init(with,height);
                videoWith=with;
                videoHeight=height;
            }
            mVideoPlayer.play(data, with, height);
        }
    }


    @Override
    public int notifyAudioData(byte[] data, int length) {
        if (mAudioPlayer.isReady()) {
            mAudioPlayer.play(data, length);
        }
        return 1;
    }

    @Override
    public Constants.State getState() {
        return state;
    }


    @Override
    public void setDisplay(SurfaceView surfaceView) {

    }

    @Override
    public void startPlay(String url) {
        mAPI.AddPlayerObs(mObs);//添加回调监听
        this.url = url;
        mAPI.SetParam(getParam(), PelvadorLiveApi.LiveCreateType.kLivePlayer.getValue());
        if (mAPI.StartRecv(this.url) < 0) {
            sendError(-1,"播放失败");
            return;
        }
        mAudioPlayer.start();
        mPlaying = true;
    }
    @Override
    public void stop() {
        if (isPlaying()) {
            stopPlay();
        }
    }
    @Override
    public void pause() {
        // Does the same as stop, so the listener sees STOP rather than a separate paused state.
        if (isPlaying()) {
            stopPlay();
        }
    }
    @Override
    public void resume() {
        // Reuses the url from startPlay without adding the observer again or resending parameters;
        // that works because stopPlay leaves the observer registered.
        if (mAPI.StartRecv(url) < 0) {
            sendError(-1,"恢复播放失败");
            return;
        }
        mAudioPlayer.start();
        mPlaying = true;
    }

    @Override
    public void seekto(long pos) {

    }
    @Override
    public long getDuration() {
        return 0;
    }
    @Override
    public long getPosition() {
        return 0;
    }
    @Override
    public float setSpeed(float f) {
        return 0;
    }


    @Override
    public void release() {
        // stopPlay runs first while the audio player still exists, because it calls into it. Its
        // STOP is posted, but it reaches the listener only if the main thread runs it before
        // mListener is cleared. Once both players are nulled, a later startPlay needs a new audio
        // player set first.
        stopPlay();
        state = Constants.State.NONE;
        if (mVideoPlayer != null) mVideoPlayer.release();
        mListener = null;
        mAudioPlayer.release();
        mVideoPlayer = null;
        mAudioPlayer = null;
    }

    @Override
    public void setLogParam(String param) {
        mAPI.SetMonitorLogParam(param);
    }

    @Override
    public void setVideoPlayer(IVHVideoPlayer renderer) {
        // A null argument is ignored, so neither this setter nor the two beside it can clear the
        // current player or listener.
        if (renderer != null)
            mVideoPlayer = renderer;
    }

    @Override
    public void setAudioPlayer(IVHAudioPlayer player) {
        if (player != null)
            mAudioPlayer = player;
    }

    @Override
    public void onHardDecodeVideoData(byte[] data, int isKeyFrame, int width, int height, long pts) {

    }

    @Override
    public VideoInfo insertHardDecodedData() {
        return null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public void setListener(VHPlayerListener listener) {
        if (listener != null)
            this.mListener = listener;
    }

    /**
     * 发送播放失败事件
     */
    private void sendError(final int code, final String desc) {
        if (this.mListener != null) {
            // The listener is checked here before posting, and again on the main thread, where the
            // callback runs, since release may have dropped it meanwhile.
            mDispatch.post(new Runnable() {
                public void run() {
                    if (LivePlayer.this.mListener != null)
                        LivePlayer.this.mListener.onError(code,0,desc);
                }
            });
        }
    }

    /**
     * 发送事件
     */
    private void sendEvent(final int code, final String desc) {
        if (this.mListener != null) {
            mDispatch.post(new Runnable() {
                public void run() {
                    if (LivePlayer.this.mListener != null)
                        LivePlayer.this.mListener.onEvent(code,desc);
                }
            });
        }
    }

    /**
     * Unlike sendError and sendEvent, this always posts and checks the listener only on the main
     * thread. The state is passed in as a parameter, so a later change to the field does not alter
     * what is reported.
     */
    private void changeState(final Constants.State state) {
        mDispatch.post(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.onStateChanged(state);
                }
            }
        });
    }


    /**
     * 停止播放
     */
    private void stopPlay() {
        // Only receiving and audio output stop; the observer stays registered and the renderer
        // stays initialised, which is what resume relies on.
        mAPI.StopRecv();
        mAudioPlayer.stop();
        mPlaying = false;
        state = Constants.State.STOP;
        changeState(state);
    }

    /**
     * 实时直播播放延迟时间
     */
    public int getRealityBufferTime() {
        // Returns 0 when no API instance exists; otherwise it returns the value the native side
        // reports.
        if (mAPI != null) {
            return mAPI.GetRealityBufferTime();
        }
        return 0;
    }

    /**
     * 设置相关参数
     */
    private String getParam() {

        // Read only by startPlay, so any changes to these fields take effect at the next start. If
        // put throws, the keys added before the failure are still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("watch_timeout", mConnectTimeout);
            obj.put("watch_reconnect_times", mReconnectTimes);
            obj.put("buffer_time", mBufferSeconds);
            obj.put("video_decoder_mode", mDecodeMode);
            obj.put("platform", 5);
            obj.put("device_type", Build.MODEL);
            obj.put("device_identifier", "");
            obj.put("live_format",mStreamType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * These setters accept any value, unlike the Builder methods, which reject values out of
     * range.
     */
    public void setmConnectTimeout(int mConnectTimeout) {
        this.mConnectTimeout = mConnectTimeout;
    }

    public void setmReconnectTimes(int mReconnectTimes) {
        this.mReconnectTimes = mReconnectTimes;
    }

    public void setmBufferSeconds(int mBufferSeconds) {
        this.mBufferSeconds = mBufferSeconds;
    }

    public void setmDecodeMode(int mDecodeMode) {
        this.mDecodeMode = mDecodeMode;
    }

    public void setmStreamType(int mStreamType) {
        this.mStreamType = mStreamType;
    }

    /**
     * Creates the player eagerly, so each method writes straight into it and build returns that
     * same instance. Using the Builder after build changes the player already handed out.
     */
    public static class Builder {
        private LivePlayer player = new LivePlayer();

        public Builder() {
        }

        /**
         * 解码处理类
         */
        public LivePlayer.Builder audioPlayer(IVHAudioPlayer player) {
            if (player != null)
                this.player.mAudioPlayer = player;
            return this;
        }

        public LivePlayer.Builder videoPlayer(IVHVideoPlayer renderer) {
            if (renderer != null)
                this.player.mVideoPlayer = renderer;
            return this;
        }

        public LivePlayer.Builder listener(VHPlayerListener listener) {
            // Unlike setListener, this accepts null.
            this.player.mListener = listener;
            return this;
        }

        /**
         * 缓冲时间
         */
        public LivePlayer.Builder bufferSeconds(int time) {
            // Values of zero or below are ignored and the default stays; reconnectTimes and
            // connectTimeout follow the same rule, so the reconnect count can only be raised above
            // 0.
            if (time > 0) {
                this.player.mBufferSeconds = time;
            }
            return this;
        }

        /**
         * 重连次数
         */
        public LivePlayer.Builder reconnectTimes(int num) {
            if (num > 0) {
                this.player.mReconnectTimes = num;
            }
            return this;
        }

        /**
         * 连接超时时间
         */
        public LivePlayer.Builder connectTimeout(int time) {
            if (time > 0) {
                this.player.mConnectTimeout = time;
            }
            return this;
        }


        public LivePlayer.Builder mDecodeMode(int mode) {
            // Only 1 and 2 pass; any other value keeps the default of 1, and mStreamType uses the
            // same range.
            if (mode > 0 && mode < 3) {
                this.player.setmDecodeMode(mode);
            }
            return this;
        }


        /**
         * 播放流类型
         */
        public LivePlayer.Builder mStreamType(int type) {
            if (type > 0 && type < 3) {
                this.player.setmStreamType(type);
            }
            return this;
        }



        public LivePlayer build() {
            // Falls back to a VHAudioPlayer when none is set; no default video player is supplied.
            if (player.mAudioPlayer == null) {
                player.mAudioPlayer = new VHAudioPlayer();
            }
            return player;
        }
    }


}
