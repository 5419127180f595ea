/*
 * Downloads the class's message file from classInfo.record.msg_url into the cache directory and
 * reports the outcome through a Handler on the thread that called getDocumentList. On success it
 * stores the downloaded path in classInfo.record.doc_local_url and returns that ClassInfo with a
 * null list; that field is the path the local source reads from.
 */
package com.pelvador.classsdk.data.remote;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.utils.FileUtil;

import java.io.File;

public class PlaybackDocumentRemoteDataSource implements PlaybackDocumentDataSource {

    private static PlaybackDocumentRemoteDataSource INSTANCE;

    private PlaybackDocumentRemoteDataSource() {

    }

    public static PlaybackDocumentRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PlaybackDocumentRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void getDocumentList(ClassInfo classInfo, LoadDocumentCallback callback) {
        String fileName = FileUtil.getFileName(classInfo.record.msg_url);
        if (TextUtils.isEmpty(fileName)) {
            callback.onDataNotAvailable("无文档！");
            return;
        }
        File localFile = new File(FileUtil.getCacheDir(), fileName);
        // An earlier cached copy under the same name is removed so the download starts from
        // scratch.
        if (localFile.exists()) {
            localFile.delete();
        }
        // The no-argument Handler binds to the calling thread's Looper, so this method needs a
        // thread that has one.
        FileUtil.downloadFile(localFile.getAbsolutePath(), classInfo.record.msg_url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 is reported as failure and 1 as success; any other value is ignored and
                // the callback is not called.
                switch (msg.what) {
                    case 0:
                        callback.onDataNotAvailable("下载失败！");
                        break;
                    case 1:
                        classInfo.record.doc_local_url = localFile.getAbsolutePath();
                        callback.onLoaded(classInfo, null);
                        break;
                }
            }
        });

    }


}
