/*
 * Puts a live or VOD player behind VHPlayer and drives playback through a LocalDispatch.
 * innerListener passes inner player events to the dispatcher. dispatchListener posts dispatcher
 * callbacks to the main looper, where -260 starts the inner player on the chosen URL, -261 goes to
 * the outer listener, 3 becomes error -1, and other events go to LivePlayer.dealEvent. Playback
 * normally starts with startPlay(url, urlcdns); pause and stop both stop the dispatcher and pause
 * the player. Methods for one player type check it and otherwise do nothing or return 0 or false.
 */
package com.pelvador.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.pelvador.player.stream.LivePlayer;
import com.pelvador.player.stream.play.IVHAudioPlayer;
import com.pelvador.player.stream.play.IVHVideoPlayer;
import com.pelvador.player.vod.VodPlayer;
import com.pelvador.player.vod.VodPlayerView;

public class MPlayer implements VHPlayer {
    public static final int PLAYER_TYPE_LIVE = 1;
    public static final int PLAYER_TYPE_VOD = 2;
    /**
     * Fixed by the constructor; it chooses the inner player and gates the methods that apply to
     * one type.
     */
    private int playerType = PLAYER_TYPE_LIVE;
    /**
     * Set to each URL the dispatcher starts through -260.
     */
    public String currentUrl = "";

    /**
     * Dispatcher callbacks and this class's calls to the outer listener are posted here, so they
     * run on the main thread.
     */
    private Handler dispatch = new Handler(Looper.getMainLooper());
    private VHPlayerListener outListener;
    private VHPlayerInnerListener innerListener;
    public LocalDispatch mDispatcher;
    public VHPlayer mPlayer;
    private DispatchListener dispatchListener;

    public MPlayer(Context context, int type) {
        playerType = type;
        mDispatcher = new LocalDispatch();
        // Inner player events are passed to the dispatch switch through setPlayEvent.
        innerListener = new VHPlayerInnerListener() {
            @Override
            public void onEvent(int event, String msg) {
                mDispatcher.setPlayEvent(event, msg);
            }
        };
        dispatchListener = new DispatchListener() {
            @Override
            public void onStop() {
                dispatch.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlayer.stop();
                    }
                });
            }

            @Override
            public void onEvent(final int event, final String msg, final String url) {
                dispatch.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (event) {
                            case -260://开启切换
                                sendEvent(event, msg);
                                currentUrl = url;//记录当前地址
                                mPlayer.startPlay(url);
                                break;
                            case -261://切换信息
                                sendEvent(event, msg);
                                break;
                            case 3://错误转化
                                // Only the inner player is stopped after this error; the
                                // dispatcher is not stopped here.
                                sendError(-1, msg);
                                mPlayer.stop();

                                break;
                            default:
                                // For VOD, any other event is dropped.
                                if (mPlayer instanceof LivePlayer) {
                                    ((LivePlayer) mPlayer).dealEvent(event, msg);
                                }
                                break;
                        }
                    }
                });
            }
        };
        mDispatcher.setDispatchListener(dispatchListener);
        switch (playerType) {
            case PLAYER_TYPE_LIVE:
                mPlayer = new LivePlayer.Builder().build();
                // Live starts with the rtmp_url stream type and VOD with hls_domainname;
                // setStreamType can change it before the next start.
                mDispatcher.mCurrentStreamType = "rtmp_url";//默认的
                ((LivePlayer) mPlayer).setInnerListener(innerListener);
                break;
            case PLAYER_TYPE_VOD:
                // Only the VOD player is built with the context.
                mPlayer = VodPlayer.newInstance(context);
                mDispatcher.mCurrentStreamType = "hls_domainname";
                ((VodPlayer) mPlayer).setInnerListener(innerListener);
                ((VodPlayer) mPlayer).setHasDispatch(true);
                break;
        }
    }

    /**
     * Last dispatch URL for which the VOD seek limit was reset; it is only updated for VOD.
     */
    private String curDispatchUrl = "";

    /**
     * 播放接口
     *
     * @param url     切换的主地址
     * @param urlcdns 备份地址
     */

    public void startPlay(String url, String urlcdns) {
        // For VOD, a different URL resets the max seek to 0 before dispatch starts; live skips
        // this step.
        if (curDispatchUrl != url && mPlayer instanceof VodPlayer) {
            ((VodPlayer) mPlayer).setMaxSeek(0);//每次设置地址之前重置位置
            curDispatchUrl = url;
        }
        mDispatcher.onStart(url, urlcdns);
    }


    /**
     * 设置调用的流类型
     *
     * @param type
     */
    public void setStreamType(String type) {
        mDispatcher.mCurrentStreamType = type;
    }


    /**
     * 设置分辨率信息，仅在播放中生效
     *
     * @param dpi 分辨率
     */
    public void setDefinition(String dpi) {
        // Only while playing: pause also stops the dispatcher, which is then restarted with the
        // new resolution; otherwise the call is ignored.
        if (mPlayer.isPlaying()) {
            pause();
            mDispatcher.onStart(dpi);
        }
    }

    public void pushMsgInfo() {
        mDispatcher.pushMsgInfo();
    }

    @Override
    public void setVideoPlayer(IVHVideoPlayer videoPlayer) {
        // Video and audio players are set only for live playback.
        if (playerType == PLAYER_TYPE_LIVE)
            mPlayer.setVideoPlayer(videoPlayer);

    }

    @Override
    public void setAudioPlayer(IVHAudioPlayer audioPlayer) {
        if (playerType == PLAYER_TYPE_LIVE)
            mPlayer.setAudioPlayer(audioPlayer);
    }

    @Override
    public Constants.State getState() {
        return mPlayer.getState();
    }

    @Override
    public void setDisplay(SurfaceView surfaceView) {
        // Goes to either player; the VodPlayerView overload below applies only to VOD.
        mPlayer.setDisplay(surfaceView);
    }

    public void setDisplay(VodPlayerView surfaceView) {
        if (mPlayer instanceof VodPlayer)
            ((VodPlayer) mPlayer).setDisplay(surfaceView);
    }

    @Override
    public void startPlay(final String url) {
        // Plays the URL directly, bypassing the dispatcher.
        mPlayer.startPlay(url);
    }

    @Override
    public void stop() {
        // stop only pauses, so the dispatcher keeps its addresses and a live resume can restart
        // it.
        pause();
    }

    @Override
    public void pause() {
        mDispatcher.stop();
        mPlayer.pause();
    }


    @Override
    public void resume() {
        if (playerType == PLAYER_TYPE_LIVE) {
            // Live resumes by restarting the dispatcher, and only while it holds a dispatch URL;
            // VOD resumes the inner player.
            if (mDispatcher.resumeAble()) {
                mDispatcher.onStart();
            }
        } else
            mPlayer.resume();

    }

    public boolean resumeAble() {
        return mDispatcher.resumeAble();
    }

    @Override
    public void release() {
        // Order: dispatcher events still queued for the main looper dropped, player released,
        // listener dropped, then dispatcher reset and its switch deleted. This MPlayer cannot be
        // used afterwards.
        dispatch.removeCallbacksAndMessages(null);
        mPlayer.release();
        outListener = null;
        mDispatcher.release();
    }

    @Override
    public void seekto(long targetPos) {
        if (playerType == PLAYER_TYPE_VOD)
            mPlayer.seekto(targetPos);
    }

    @Override
    public void setLogParam(String logParam) {
        mPlayer.setLogParam(logParam);
    }

    @Override
    public float setSpeed(float speed) {
        if (playerType == PLAYER_TYPE_VOD) {
            // VOD speed is clamped to 0.25 to 2, e.g. 3 becomes 2 and 0.1 becomes 0.25; live speed
            // is passed on unchanged.
            if (speed < 0.25)
                speed = 0.25f;
            else if (speed > 2)//播放倍数
                speed = 2f;
        }
        return mPlayer.setSpeed(speed);
    }


    @Override
    public long getPosition() {
        // Position, buffer position and duration are 0 for live.
        if (playerType == PLAYER_TYPE_VOD)
            return mPlayer.getPosition();
        else
            return 0;
    }

    public long getBufferPosition() {
        // The cast holds because the VOD type always builds a VodPlayer.
        if (playerType == PLAYER_TYPE_VOD)
            return ((VodPlayer) mPlayer).getBufferedPosition();
        else
            return 0;
    }

    @Override
    public long getDuration() {
        if (playerType == PLAYER_TYPE_VOD)
            return mPlayer.getDuration();
        else
            return 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setListener(VHPlayerListener listener) {
        // Kept for the posted error and event calls, and also given to the inner player.
        outListener = listener;
        mPlayer.setListener(outListener);
    }

    /**
     * 设置是否可自由拖动进度，仅点播有效
     *
     * @param free 是否可自由拖动
     */
    public void setFreeSeekAble(boolean free) {
        if (mPlayer instanceof VodPlayer)
            ((VodPlayer) mPlayer).setFreeSeekAble(free);

    }

    public boolean isFreeSeekAble() {
        // Stays false for live.
        boolean canSeek = false;
        if (mPlayer instanceof VodPlayer)
            canSeek = ((VodPlayer) mPlayer).isFreeSeekAble();
        return canSeek;
    }

    public int getRealityBufferTime() {
        // Returns 0 for VOD.
        if (playerType == PLAYER_TYPE_LIVE)
            return ((LivePlayer) mPlayer).getRealityBufferTime();
        else
            return 0;
    }

    /**
     * outListener is checked when the task is posted, and again in run(), since release may have
     * dropped it meanwhile.
     */
    private void sendError(final int error, final String msg) {
        if (outListener != null) {
            dispatch.post(new Runnable() {
                @Override
                public void run() {
                    if (outListener != null)
                        outListener.onError(error, 0, msg);
                }
            });
        }
    }

    private void sendEvent(final int event, final String msg) {
        // Same double check of outListener as sendError.
        if (outListener != null) {
            dispatch.post(new Runnable() {
                @Override
                public void run() {
                    if (outListener != null)
                        outListener.onEvent(event, msg);
                }
            });
        }
    }


    private void changeState(final Constants.State state) {
        if (outListener != null)
            dispatch.post(new Runnable() {
                @Override
                public void run() {
                    if (outListener != null)
                        outListener.onStateChanged(state);
                }
            });
    }

    /**
     * 以下均为直播适用
     **/
    public void setmConnectTimeout(int mConnectTimeout) {
        // These live setters do nothing for VOD.
        if (playerType == PLAYER_TYPE_LIVE)
            ((LivePlayer) mPlayer).setmConnectTimeout(mConnectTimeout);
    }

    public void setmBufferSeconds(int mBufferSeconds) {
        if (playerType == PLAYER_TYPE_LIVE)
            ((LivePlayer) mPlayer).setmBufferSeconds(mBufferSeconds);
    }

    public void setmDecodeMode(int mDecodeMode) {
        if (playerType == PLAYER_TYPE_LIVE)
            ((LivePlayer) mPlayer).setmDecodeMode(mDecodeMode);
    }

    public void setmStreamType(int mStreamType) {
        if (playerType == PLAYER_TYPE_LIVE)
            ((LivePlayer) mPlayer).setmStreamType(mStreamType);
    }

    public void setmReconnectTimes(int mReconnectTimes) {
        if (playerType == PLAYER_TYPE_LIVE)
            ((LivePlayer) mPlayer).setmReconnectTimes(mReconnectTimes);
    }

}
