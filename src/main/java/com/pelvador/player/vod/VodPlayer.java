/*
 * On-demand player that wraps one MediaPlayer at a time. startPlay builds a fresh player, wires
 * its callbacks and prepares it asynchronously, and playback starts by itself once preparation
 * ends. The prepared flag guards the calls that need a prepared player, and the state field
 * follows the Constants.State lifecycle. State changes are posted to the outside listener on the
 * main looper; errors are posted there too unless they go to the inner dispatch listener. maxSeek
 * and freeSeekAble limit seeking to what has already been played.
 */
package com.pelvador.player.vod;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayer;
import com.pelvador.player.VHPlayerInnerListener;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.stream.play.IVHAudioPlayer;
import com.pelvador.player.stream.play.IVHVideoPlayer;

/**
 * 点播播放器,基于 MediaPlayer
 */
public class VodPlayer implements VHPlayer {
    private static final String TAG = "VodPlayer";
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    private VHPlayerListener mListener;
    private VHPlayerInnerListener innerListener;
    /**
     * Handler on the main looper, so listener callbacks run on the UI thread whichever thread
     * raised them.
     */
    private Handler mDispatch = new Handler(Looper.getMainLooper());
    private Constants.State state = Constants.State.NONE;
    /**
     * True only between onPrepared and the next stop or release. Position, duration, seeking,
     * speed, pause and resume all check it first.
     */
    private boolean prepared = false;
    private boolean hasDispatch = false;
    private boolean freeSeekAble = false;
    private long maxSeek = 0;           // 已播放到的最远位置
    private int bufferPercent = 0;

    private VodPlayer() {
    }

    /**
     * The context is not used; each call builds an independent player.
     */
    public static VodPlayer newInstance(Context context) {
        return new VodPlayer();
    }

    public void setInnerListener(VHPlayerInnerListener innerListener) {
        this.innerListener = innerListener;
    }

    /**
     * 有调度时,播放错误交给调度处理
     */
    public void setHasDispatch(boolean hasDispatch) {
        this.hasDispatch = hasDispatch;
    }

    public void setMaxSeek(long maxSeek) {
        this.maxSeek = maxSeek;
    }

    public void setFreeSeekAble(boolean freeSeekAble) {
        this.freeSeekAble = freeSeekAble;
    }

    public boolean isFreeSeekAble() {
        return freeSeekAble;
    }

    public long getBufferedPosition() {
        // Computes the buffered share of the duration in long arithmetic. For example, 600000 ms
        // at 25 percent gives 150000 ms.
        return getDuration() * bufferPercent / 100;
    }

    @Override
    public void setVideoPlayer(IVHVideoPlayer videoPlayer) {
        // MediaPlayer renders to the display surface itself.
    }

    @Override
    public void setAudioPlayer(IVHAudioPlayer audioPlayer) {
        // MediaPlayer plays its own audio.
    }

    @Override
    public Constants.State getState() {
        return state;
    }

    @Override
    public void setDisplay(SurfaceView surfaceView) {
        // The holder is kept so that startPlay can attach it to a player created later.
        mHolder = surfaceView.getHolder();
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(mHolder);
        }
    }

    @Override
    public void startPlay(String url) {
        // Releasing first frees any previous MediaPlayer and resets prepared and state before the
        // new player is built.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Playback begins as soon as preparation ends, so no separate start call is
                // needed.
                mp.start();
                changeState(Constants.State.START);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercent = percent;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    changeState(Constants.State.BUFFER);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    changeState(Constants.State.START);
                }
                return false;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Marking the whole duration as played lets a finished video be seeked anywhere,
                // even without free seeking.
                maxSeek = getDuration();
                changeState(Constants.State.END);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                sendError("播放失败:" + what + "," + extra);
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(url);
            if (mHolder != null) {
                mMediaPlayer.setDisplay(mHolder);
            }
            // IDLE is reported only after the data source is set. If setDataSource throws, state
            // stays NONE and only an error is sent.
            changeState(Constants.State.IDLE);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "startPlay:" + e);
            sendError("播放失败");
        }
    }

    @Override
    public void stop() {
        if (prepared) {
            mMediaPlayer.stop();
            // A stopped MediaPlayer must be prepared again, so clearing prepared makes resume and
            // seek do nothing until startPlay runs again.
            prepared = false;
            changeState(Constants.State.STOP);
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mMediaPlayer.pause();
            // Pause reports STOP as well, because Constants.State has no separate paused value.
            changeState(Constants.State.STOP);
        }
    }

    @Override
    public void resume() {
        if (prepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            changeState(Constants.State.START);
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            prepared = false;
            state = Constants.State.NONE;
        }
    }

    /**
     * 不可自由拖动时,最远只能拖到已播放过的位置
     */
    @Override
    public void seekto(long targetPos) {
        if (!prepared) {
            return;
        }
        if (!freeSeekAble) {
            // Example: with maxSeek 30000, position 45000 and target 90000, maxSeek becomes 45000
            // and the seek goes to 45000. A target of 20000 is kept as it is.
            maxSeek = Math.max(maxSeek, getPosition());
            targetPos = Math.min(targetPos, maxSeek);
        }
        mMediaPlayer.seekTo((int) targetPos);
    }

    @Override
    public void setLogParam(String logParam) {
        // MediaPlayer has no monitor log to take it.
    }

    @Override
    public float setSpeed(float speed) {
        if (prepared) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        // The requested speed is returned even when the player is not prepared and nothing was
        // applied.
        return speed;
    }

    @Override
    public long getPosition() {
        return prepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return prepared && mMediaPlayer.isPlaying();
    }

    @Override
    public void setListener(VHPlayerListener listener) {
        mListener = listener;
    }

    private void sendError(final String msg) {
        if (hasDispatch && innerListener != null) {
            // With dispatch on, the error becomes inner event 3. It is delivered synchronously on
            // the calling thread and is not also sent to the outside listener.
            innerListener.onEvent(3, msg);
        } else if (mListener != null) {
            mDispatch.post(new Runnable() {
                @Override
                public void run() {
                    // Without dispatch, errors reach the outside listener as code -1 with inner
                    // code 0.
                    mListener.onError(-1, 0, msg);
                }
            });
        }
    }

    private void changeState(final Constants.State newState) {
        // state changes at once, so getState is current, while the listener hears about it later
        // on the main thread. Each post carries its own newState, so quick changes arrive in
        // order.
        state = newState;
        if (mListener != null) {
            mDispatch.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onStateChanged(newState);
                }
            });
        }
    }
}
