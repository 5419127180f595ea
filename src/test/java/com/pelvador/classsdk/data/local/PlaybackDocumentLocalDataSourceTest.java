/*
 * Feeds PlaybackDocumentLocalDataSource a temporary message file through
 * ClassInfo.record.doc_local_url and checks what its callback receives. load writes the text as
 * UTF-8, records each loaded message as "event@created_at doc/page" or records the failure
 * message, and returns the list right after getDocumentList, so it relies on the callback having
 * run by the time that call returns.
 */
package com.pelvador.classsdk.data.local;

import static org.junit.Assert.assertEquals;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.service.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackDocumentLocalDataSourceTest {

    private static List<String> load(String fileText) throws Exception {
        File file = File.createTempFile("msg", ".json");
        Files.write(file.toPath(), fileText.getBytes(StandardCharsets.UTF_8));
        ClassInfo info = new ClassInfo();
        info.record.doc_local_url = file.getAbsolutePath();
        final List<String> results = new ArrayList<>();
        PlaybackDocumentLocalDataSource.getInstance().getDocumentList(info, new PlaybackDocumentDataSource.LoadDocumentCallback() {
            @Override
            public void onLoaded(ClassInfo classInfo, List<MessageServer.MsgInfo> documents) {
                for (MessageServer.MsgInfo m : documents) results.add(m.event + "@" + m.created_at + " " + m.doc + "/" + m.page);
            }

            @Override
            public void onDataNotAvailable(String msg) {
                results.add(msg);
            }
        });
        return results;
    }

    @Test
    public void onlyFlashMessagesWithTheCuePointTime() throws Exception {
        // The content is JSON escaped to sit inside another JSON string; its own created_at of 99
        // differs from the cue point's.
        String flip = "{\\\"type\\\":\\\"flipOver\\\",\\\"doc\\\":\\\"d1\\\",\\\"page\\\":2,\\\"created_at\\\":99}";
        // The text starts with a byte order mark, and only the flashMsg entry is kept; its time is
        // the cue point's 5, not the 99 inside content, giving "[6@5 d1/2]".
        assertEquals("[6@5 d1/2]", load("\uFEFF{\"cuepoint\":[{\"event\":\"flashMsg\",\"created_at\":5,\"content\":\"" + flip
                + "\"},{\"event\":\"cmd\",\"created_at\":6,\"content\":\"" + flip + "\"}]}").toString());
        // An empty file reports the data source's no-content message.
        assertEquals("[无内容！]", load("").toString());
        // A file without a cuepoint key reports the org.json exception message for the missing
        // key.
        assertEquals("[No value for cuepoint]", load("{\"points\":[]}").toString());
    }
}
