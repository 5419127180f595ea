package com.pelvador.classsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvador.classsdk.service.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentViewTest {
    private final DocumentView view = new DocumentView(RuntimeEnvironment.getApplication());

    private void step(String message) {
        view.setStep(MessageServer.getMsgFromStr(null, message));
    }

    private static List<Integer> ids(List<MessageServer.MsgInfo> steps) {
        List<Integer> ids = new ArrayList<>();
        for (MessageServer.MsgInfo m : steps) ids.add(m.step.id);
        return ids;
    }

    @Test
    public void documentStepsFollowTheirPage() {
        step("{\"type\":\"flipOver\",\"doc\":\"d\",\"page\":1}");
        step("{\"type\":\"doc_add\",\"data\":{\"type\":1,\"id\":1,\"pageID\":\"d/1\"}}");
        step("{\"type\":\"doc_add\",\"data\":{\"type\":1,\"id\":2,\"pageID\":\"d/2\"}}");
        // one anchor with an id is kept: a new anchor replaces it
        step("{\"type\":\"doc_add\",\"data\":{\"type\":7,\"id\":3,\"pageID\":\"d/1\",\"sPoint\":[1,1]}}");
        step("{\"type\":\"doc_add\",\"data\":{\"type\":7,\"id\":4,\"pageID\":\"d/1\",\"sPoint\":[2,2]}}");
        assertEquals("[1, 4]", ids(view.msgInfos).toString());
        step("{\"type\":\"doc_del\",\"data\":{\"id\":1}}");
        assertEquals("[4]", ids(view.msgInfos).toString());
        // a step for another page waits for that page
        step("{\"type\":\"flipOver\",\"doc\":\"d\",\"page\":2}");
        assertEquals("d/2", view.currentKey);
        assertEquals("[2]", ids(view.msgInfos).toString());
        step("{\"type\":\"doc_delAll\"}");
        assertEquals(0, view.map.get("d/2").size());
    }

    @Test
    public void boardStepsAndTheFadingHighlight() {
        step("{\"type\":\"change_showtype\",\"showType\":1}");
        assertEquals(DocumentView.DRAW_MODE_WHITEBOARD, view.mDrawMode);
        step("{\"type\":\"board_add\",\"data\":{\"type\":1,\"id\":1}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":15,\"id\":2}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":22,\"id\":3,\"sPoint\":[0,0],\"tPoint\":[9,9]}}");
        step("{\"type\":\"board_del\",\"data\":{\"id\":1}}");
        assertEquals("[2, 3]", ids(view.boardInfos).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("the highlight is gone after 3 s", "[3]", ids(view.boardInfos).toString());
        step("{\"type\":\"board_delAll\"}");
        assertEquals(0, view.boardInfos.size());
    }
}
