/*
 * Defines an asynchronous lookup of a class's playback documents, answered through
 * LoadDocumentCallback with either the loaded data or a failure message.
 */
package com.pelvador.classsdk.data;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.service.MessageServer;

import java.util.List;

public interface PlaybackDocumentDataSource {

    interface LoadDocumentCallback {
        void onLoaded(ClassInfo classInfo,List<MessageServer.MsgInfo> documents);
        void onDataNotAvailable(String msg);
    }

    void getDocumentList(ClassInfo classInfo, LoadDocumentCallback callback);
}
