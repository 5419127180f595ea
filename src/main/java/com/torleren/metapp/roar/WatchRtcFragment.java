/*
 * Shows a single text view and joins an RTC room through a WatchRTC built for this view. When the
 * room reports a connection, it creates a local stream with the joined user's id, publishes it and
 * updates the text. The WatchRTC is released when the view is destroyed.
 */
package com.torleren.metapp.roar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.WatchRTC;
import com.pelvador.vhallrtc.client.Room;

import org.json.JSONObject;

import com.torleren.metapp.R;

/**
 * 上麦互动:进入房间后推本地流
 */
public class WatchRtcFragment extends Fragment {
    private static final int FRAME_RESOLUTION = 2;
    private WatchRTC watchRTC;

    public static WatchRtcFragment newInstance() {
        return new WatchRtcFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final TextView stateView = (TextView) inflater.inflate(R.layout.fragment_watch_rtc, container, false);
        watchRTC = new WatchRTC(getContext(), new Room.RoomDelegate() {
            @Override
            public void onDidConnect(Room room, JSONObject roomInfo) {
                // Runs only after the room has connected, so the stream is created and published
                // inside that room; the join id is read from the VHClass singleton at that moment.
                watchRTC.createLocalStream(FRAME_RESOLUTION, VHClass.getInstance().getJoinId(), 1);
                watchRTC.publish();
                stateView.setText("已上麦");
            }
        });
        return stateView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView builds a new WatchRTC, so this release ends the one that belongs to
        // the destroyed view.
        watchRTC.release();
    }
}
