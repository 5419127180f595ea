/*
 * Loads playback documents from a JSON file already on disk, at the path in
 * classInfo.record.doc_local_url. Entries of the cuepoint array whose event is flashMsg become
 * MsgInfo objects via MessageServer.getMsgFromStr, are stamped with their created_at and are
 * returned in file order. The callback runs synchronously on the calling thread, and read or parse
 * errors end in onDataNotAvailable.
 */
package com.pelvador.classsdk.data.local;

import android.text.TextUtils;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.classsdk.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackDocumentLocalDataSource implements PlaybackDocumentDataSource {
    private static PlaybackDocumentLocalDataSource INSTANCE;

    private PlaybackDocumentLocalDataSource() {

    }

    /**
     * Creates the single instance lazily on first call; later calls return the same object.
     */
    public static PlaybackDocumentLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlaybackDocumentLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void getDocumentList(ClassInfo classInfo, LoadDocumentCallback callback) {
        try {
            String jsonText = FileUtil.readFile2String(classInfo.record.doc_local_url);

            if (TextUtils.isEmpty(jsonText)) {
                callback.onDataNotAvailable("无内容！");
                return;
            }

            // strip a leading byte order mark
            if (jsonText.startsWith("\uFEFF"))
                jsonText = jsonText.substring(1);


            List<MessageServer.MsgInfo> documents = new ArrayList<>();
            JSONObject object = new JSONObject(jsonText);
            // getJSONArray throws JSONException when cuepoint is absent or not an array, which
            // lands in the catch below.
            JSONArray arr = object.getJSONArray("cuepoint");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    // optString yields an empty string for a missing event, so such entries are
                    // skipped rather than failing.
                    if (obj.optString("event").equals("flashMsg")) {
                        String contentStr = obj.optString("content");
                        MessageServer.MsgInfo msgInfo = MessageServer.getMsgFromStr(classInfo, contentStr);
                        // optInt gives 0 when created_at is missing or not numeric.
                        msgInfo.created_at = obj.optInt("created_at");
                        documents.add(msgInfo);
                    }
                }
                // ClassInfo is passed as null here; the list may be empty if no entry is a
                // flashMsg.
                callback.onLoaded(null, documents);
            } else
                callback.onDataNotAvailable("无内容！");
        } catch (JSONException je) {
            // Parse and read failures print a stack trace and reach onDataNotAvailable.
            je.printStackTrace();
            callback.onDataNotAvailable(je.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onDataNotAvailable(e.getMessage());
        }

    }

}
