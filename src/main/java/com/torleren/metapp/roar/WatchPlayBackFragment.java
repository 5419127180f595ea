/*
 * Playback viewing screen. It builds a WatchVod on the layout's VodPlayerView, wires the play
 * button and seek bar to it, and forwards document playback events to the DocumentFragment in the
 * doc container. It also polls the position once a second. Listeners and class info are set before
 * start, and on teardown the poll is removed before the player is stopped and released.
 */
package com.torleren.metapp.roar;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.WatchVod;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.vod.VodPlayerView;
import com.torleren.metapp.R;

import java.util.List;

/**
 * 回放观看,文档回放交给讲台的 DocumentFragment
 */
public class WatchPlayBackFragment extends Fragment {
    private WatchVod watchVod;
    private Button playView;
    private SeekBar seekBar;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, normally
     * the main thread, so the poll can touch views.
     */
    private final Handler handler = new Handler();
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Max, progress and the buffered mark are all in the player's milliseconds, narrowed
            // to int for the SeekBar. The runnable reposts itself every 1000 ms until it is
            // removed.
            seekBar.setMax((int) watchVod.getDuration());
            seekBar.setProgress((int) watchVod.getPosition());
            seekBar.setSecondaryProgress((int) watchVod.getBufferPosition());
            handler.postDelayed(this, 1000);
        }
    };

    public static WatchPlayBackFragment newInstance() {
        return new WatchPlayBackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_playback, container, false);
        playView = view.findViewById(R.id.vodPlay);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles on the player's current playing flag, not on its label.
                if (watchVod.isPlaying()) {
                    watchVod.pause();
                } else {
                    watchVod.resume();
                }
            }
        });
        seekBar = view.findViewById(R.id.vodSeek);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeking happens only when the drag ends, so moving the thumb does not seek on
                // every step.
                watchVod.seekto(bar.getProgress());
            }
        });
        watchVod = new WatchVod(getContext());
        watchVod.setDisplay((VodPlayerView) view.findViewById(R.id.vodView));
        watchVod.setListener(new VHPlayerListener() {
            @Override
            public void onStateChanged(Constants.State state) {
                // Any state other than START, including BUFFER, shows the play label.
                playView.setText(state == Constants.State.START ? "暂停" : "播放");
            }

            @Override
            public void onEvent(int event, String msg) {
            }

            @Override
            public void onError(int errorCode, int innerCode, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        watchVod.setDocEventCallback(new WatchVod.DocumentEventCallback() {
            @Override
            public void onEvent(String key, List<MessageServer.MsgInfo> mlist) {
                DocumentFragment document = getDocumentFragment();
                // Whole step lists arrive after a seek, and they are dropped when no
                // DocumentFragment is in the container.
                if (document != null) document.setSteps(key, mlist);
            }

            @Override
            public void onEvent(MessageServer.MsgInfo msgInfo) {
                DocumentFragment document = getDocumentFragment();
                if (document != null) document.drawDocument(msgInfo);
            }
        });
        watchVod.setClassInfo(VHClass.getInstance().getInfo());
        watchVod.start();
        handler.post(progress);
        return view;
    }

    /**
     * 讲台里的文档(仅布局 "3" 有)
     */
    private DocumentFragment getDocumentFragment() {
        // Returns null when there is no fragment manager or the container holds some other
        // fragment, so document events are simply skipped.
        Fragment fragment = getFragmentManager() == null ? null : getFragmentManager().findFragmentById(R.id.containerDoc);
        return fragment instanceof DocumentFragment ? (DocumentFragment) fragment : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the poll first keeps it from reading a player that is being released.
        handler.removeCallbacks(progress);
        watchVod.stop();
        watchVod.release();
    }
}
