/*
 * Chains two document sources for class playback. The remote source is asked first, and the local
 * source is asked for the same class, with the caller's callback, only after the remote source
 * reports loaded. A remote failure goes straight to the caller, and the local source is never
 * reached.
 */
package com.pelvador.classsdk.data;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.service.MessageServer;

import java.util.List;

/**
 * 回放文档:先下载(remote),再解析下载的文件(local)
 */
public class PlaybackDocumentRepository implements PlaybackDocumentDataSource {

    private static PlaybackDocumentRepository INSTANCE;
    private final PlaybackDocumentDataSource mLocalDataSource;
    private final PlaybackDocumentDataSource mRemoteDataSource;

    private PlaybackDocumentRepository(PlaybackDocumentDataSource local, PlaybackDocumentDataSource remote) {
        mLocalDataSource = local;
        mRemoteDataSource = remote;
    }

    /**
     * The first call fixes both sources. Later calls return that same instance and ignore their
     * arguments.
     */
    public static PlaybackDocumentRepository getInstance(PlaybackDocumentDataSource local, PlaybackDocumentDataSource remote) {
        if (INSTANCE == null) {
            INSTANCE = new PlaybackDocumentRepository(local, remote);
        }
        return INSTANCE;
    }

    @Override
    public void getDocumentList(ClassInfo classInfo, final LoadDocumentCallback callback) {
        mRemoteDataSource.getDocumentList(classInfo, new LoadDocumentCallback() {
            @Override
            public void onLoaded(ClassInfo info, List<MessageServer.MsgInfo> documents) {
                // The list the remote side delivered is not passed on; the caller gets whatever
                // the local source loads for the returned info.
                mLocalDataSource.getDocumentList(info, callback);
            }

            @Override
            public void onDataNotAvailable(String msg) {
                callback.onDataNotAvailable(msg);
            }
        });
    }
}
