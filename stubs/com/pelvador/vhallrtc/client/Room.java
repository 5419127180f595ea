/*
 * Stand-in for the RTC engine's room (a media engine that can't be had here). It holds no
 * connection: connectWithEncodedToken reports onDidConnect to the delegate on the main thread,
 * publish/subscribe keep the streams in lists, leave empties them.
 */
package com.pelvador.vhallrtc.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Room {

    public interface RoomDelegate {
        void onDidConnect(Room room, JSONObject roomInfo);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object peerConnectionFactory = new Object();
    private RoomDelegate delegate;
    private JSONObject reportLogData;
    public String roomId;
    public Stream published;
    public final List<Stream> subscribed = new ArrayList<>();

    public Room(Context context, RoomDelegate delegate, boolean isDebug) {
        this.delegate = delegate;
    }

    public void setRoomDeleagte(RoomDelegate delegate) {
        this.delegate = delegate;
    }

    public void setReportLogData(JSONObject params) {
        reportLogData = params;
    }

    public Object getPeerConnectionFactory() {
        return peerConnectionFactory;
    }

    public void connectWithEncodedToken(String token, final String roomId) {
        this.roomId = roomId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put("room_id", roomId).put("report", reportLogData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    delegate.onDidConnect(Room.this, info);
                }
            }
        });
    }

    public void publish(Stream stream) {
        published = stream;
    }

    public void unpublish() {
        published = null;
    }

    public void subscribe(Stream stream) {
        subscribed.add(stream);
    }

    public void unsubscribe(Stream stream) {
        subscribed.remove(stream);
    }

    public void switchDualStream(Stream stream, int encode, FinishCallback callback) {
        callback.onFinish(subscribed.contains(stream) ? 0 : -1, stream.streamId);
    }

    public void leave() {
        unpublish();
        subscribed.clear();
        roomId = null;
    }

    public void dispose() {
        leave();
        delegate = null;
    }
}
