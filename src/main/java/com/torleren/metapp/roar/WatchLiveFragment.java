/*
 * Live viewing screen. On view creation it builds a WatchLive that renders into the layout's
 * VHVideoPlayerView, starts pulling the stream, and shows state names or error text in a label.
 * The host activity drives full screen, the hand-raise button, screen-share restarts and refusing
 * the mic through public methods. The stream is stopped and released when the view is destroyed.
 */
package com.torleren.metapp.roar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.WatchLive;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;
import com.torleren.metapp.R;

/**
 * 直播观看
 */
public class WatchLiveFragment extends Fragment {
    private WatchLive watchLive;
    private TextView stateView;
    private View handView;
    private int normalHeight;

    public static WatchLiveFragment newInstance() {
        return new WatchLiveFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watch_live, container, false);
        // The inflated height is kept so that leaving full screen can restore it.
        normalHeight = view.getLayoutParams().height;
        stateView = view.findViewById(R.id.liveState);
        handView = view.findViewById(R.id.liveHand);
        handView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of raising a hand is shown as a toast through Toaster.
                VHClass.getInstance().hand(new Toaster("已举手"));
            }
        });
        // The hand button starts shown or hidden according to the class info's openhand value.
        switchHand(VHClass.getInstance().getInfo().openhand);
        watchLive = new WatchLive.Builder()
                .videoPlayer((VHVideoPlayerView) view.findViewById(R.id.liveVideo))
                .listener(new VHPlayerListener() {
                    @Override
                    public void onStateChanged(Constants.State state) {
                        stateView.setText(state.name());
                    }

                    @Override
                    public void onEvent(int event, String msg) {
                    }

                    @Override
                    public void onError(int errorCode, int innerCode, String msg) {
                        stateView.setText(msg);
                    }
                })
                .build();
        watchLive.start();
        return view;
    }

    /**
     * @param status "0" 全屏,"1" 退出全屏
     */
    public void fullScreens(String status) {
        // the activity keeps calling a live fragment that the RTC fragment or the class end removed
        if (getView() == null) return;
        ViewGroup.LayoutParams params = getView().getLayoutParams();
        // Only "0" means full screen; any other value restores the original height.
        params.height = "0".equals(status) ? ViewGroup.LayoutParams.MATCH_PARENT : normalHeight;
        getView().setLayoutParams(params);
    }

    /**
     * 举手开启("1")时显示举手按钮
     */
    public void switchHand(String status) {
        // Any value other than "1", including null, hides the button.
        handView.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
    }

    /**
     * 老师共享桌面:重新拉流
     */
    public void openShareScreen() {
        if (getView() == null) return;
        // Stopping before starting makes the stream be pulled again from scratch once the teacher
        // starts sharing.
        watchLive.stop();
        watchLive.start();
    }

    public void sendRefuseCmd() {
        VHClass.getInstance().sendRefuseCmd(new Toaster("已拒绝上麦"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stop comes before release, so the stream ends before its resources are freed.
        watchLive.stop();
        watchLive.release();
    }

    /**
     * Shared callback for SDK requests. On success it shows the fixed text it was built with; on
     * failure it shows the message it receives.
     */
    private class Toaster implements VHClass.RequestCallback {
        private final String success;

        Toaster(String success) {
            this.success = success;
        }

        @Override
        public void onSuccess() {
            Toast.makeText(getContext(), success, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(int code, String msg) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
