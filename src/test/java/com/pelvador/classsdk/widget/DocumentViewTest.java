/*
 * Drives DocumentView directly with messages parsed by MessageServer.getMsgFromStr and checks its
 * state fields and what it draws. Document steps are kept in map under "doc/page" keys, msgInfos
 * holds the current page's steps and currentKey names that page; whiteboard steps go to
 * boardInfos, and change_showtype switches mDrawMode. msg passes the current VHClass info to the
 * parser, and only pagesLoadFromThePlatform joins a class first so page images can load. The
 * drawing test renders with native graphics and samples pixels at the points the steps give.
 */
package com.pelvador.classsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.pelvador.classsdk.Platform;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.service.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentViewTest {
    /**
     * JUnit builds a new test object for each test, so every test starts with a fresh view.
     */
    private final DocumentView view = new DocumentView(RuntimeEnvironment.getApplication());

    private static MessageServer.MsgInfo msg(String message) {
        return MessageServer.getMsgFromStr(VHClass.getInstance().getInfo(), message);
    }

    private void step(String message) {
        view.setStep(msg(message));
    }

    /**
     * Step ids keep the asserts short, e.g. "[1, 4]".
     */
    private static List<Integer> ids(List<MessageServer.MsgInfo> steps) {
        List<Integer> ids = new ArrayList<>();
        for (MessageServer.MsgInfo m : steps) ids.add(m.step.id);
        return ids;
    }

    @Test
    public void documentStepsFollowTheirPage() {
        step("{\"type\":\"flipOver\",\"doc\":\"d\",\"page\":1}");
        step("{\"type\":\"doc_add\",\"data\":{\"type\":1,\"id\":1,\"pageID\":\"d/1\"}}");
        // This step belongs to d/2, so it is stored under that key but not shown while d/1 is
        // current.
        step("{\"type\":\"doc_add\",\"data\":{\"type\":1,\"id\":2,\"pageID\":\"d/2\"}}");
        // one anchor with an id is kept: a new anchor replaces it
        step("{\"type\":\"doc_add\",\"data\":{\"type\":7,\"id\":3,\"pageID\":\"d/1\",\"sPoint\":[1,1]}}");
        step("{\"type\":\"doc_add\",\"data\":{\"type\":7,\"id\":4,\"pageID\":\"d/1\",\"sPoint\":[2,2]}}");
        // Step 2 waits under d/2 and anchor 3 has been replaced by anchor 4, leaving [1, 4] on
        // d/1.
        assertEquals("[1, 4]", ids(view.msgInfos).toString());
        step("{\"type\":\"doc_del\",\"data\":{\"id\":1}}");
        assertEquals("[4]", ids(view.msgInfos).toString());
        // a step for another page waits for that page
        step("{\"type\":\"flipOver\",\"doc\":\"d\",\"page\":2}");
        assertEquals("d/2", view.currentKey);
        // The stored step 2 is shown once its page is current.
        assertEquals("[2]", ids(view.msgInfos).toString());
        step("{\"type\":\"doc_delAll\"}");
        // doc_delAll empties the current page's list but keeps its key in the map.
        assertEquals(0, view.map.get("d/2").size());
        // a replayed list starts the pages over
        view.setSteps("d", Arrays.asList(msg("{\"type\":\"flipOver\",\"doc\":\"d\",\"page\":3}"),
                msg("{\"type\":\"doc_add\",\"data\":{\"type\":1,\"id\":5,\"pageID\":\"d/3\"}}")));
        // setSteps replaces the map: only d/3 is left, and it is current with step 5.
        assertEquals("[d/3] [5]", view.map.keySet() + " " + ids(view.msgInfos));
    }

    @Test
    public void boardStepsAndTheFadingHighlight() {
        step("{\"type\":\"flipOver\",\"doc\":\"d\",\"page\":1}");
        step("{\"type\":\"doc_add\",\"data\":{\"type\":15,\"id\":9,\"pageID\":\"d/1\"}}");
        step("{\"type\":\"change_showtype\",\"showType\":1}");
        // showType 1 selects whiteboard mode.
        assertEquals(DocumentView.DRAW_MODE_WHITEBOARD, view.mDrawMode);
        step("{\"type\":\"board_add\",\"data\":{\"type\":1,\"id\":1}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":15,\"id\":2}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":22,\"id\":3,\"sPoint\":[0,0],\"tPoint\":[9,9]}}");
        step("{\"type\":\"board_del\",\"data\":{\"id\":1}}");
        assertEquals("[2, 3]", ids(view.boardInfos).toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Board step 2 is the type 15 one; after 3000 ms it is removed and step 3 stays.
        assertEquals("the highlight is gone after 3 s", "[3]", ids(view.boardInfos).toString());
        // The type 15 document step on d/1 is kept but its type becomes TYPE_PATH.
        assertEquals("the document's turned into a path", DocumentView.TYPE_PATH, view.map.get("d/1").get(0).step.type);
        step("{\"type\":\"board_delAll\"}");
        assertEquals(0, view.boardInfos.size());
        view.setWhtieBoardSteps("board", Arrays.asList(msg("{\"type\":\"board_add\",\"data\":{\"type\":1,\"id\":6}}")));
        view.setWhtieBoardSteps("d", Arrays.asList(msg("{\"type\":\"board_add\",\"data\":{\"type\":1,\"id\":7}}")));
        // The list for key "board" replaced boardInfos; the one for key "d" left them as [6].
        assertEquals("[6]", ids(view.boardInfos).toString());
        step("{\"type\":\"board_init\"}");
        assertEquals(0, view.boardInfos.size());
    }

    @Test
    public void pagesLoadFromThePlatform() {
        // Joining gives the view a doc server to load page bitmaps from.
        Platform.join("1001", "小明");
        try {
            // back to the document before any page was shown: the class's current page
            step("{\"type\":\"change_showtype\",\"showType\":1}");
            step("{\"type\":\"change_showtype\",\"showType\":0}");
            // Polled because the page bitmap loads asynchronously.
            Platform.await(() -> view.mSaveDucumentBitmap != null);
            Bitmap first = view.mSaveDucumentBitmap;
            // With no page turned yet, returning to document mode shows doc1/1, a 640 px wide
            // bitmap.
            assertEquals("doc1/1 640", view.currentKey + " " + first.getWidth());
            // a page that loads while the whiteboard shows waits for the document mode
            step("{\"type\":\"flipOver\",\"doc\":\"doc1\",\"page\":2}");
            step("{\"type\":\"change_showtype\",\"showType\":1}");
            Platform.await(() -> view.mSaveDucumentBitmap != first);
            // The view's drawable is 1280 px wide, unlike the 640 px first page, and the saved
            // document bitmap has changed content.
            assertEquals(1280, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
            assertNotEquals(first.getPixel(9, 9), view.mSaveDucumentBitmap.getPixel(9, 9));
        } finally {
            VHClass.getInstance().leaveClass();
        }
    }

    /** R, G or B for the strongest channel of a drawn pixel, "." for white. */
    private static String look(Bitmap drawn, int x, int y) {
        int p = drawn.getPixel(x, y);
        // All three channels above 240 count as white.
        if (Color.red(p) > 240 && Color.green(p) > 240 && Color.blue(p) > 240) return ".";
        // A channel must beat the others by more than 60 to name the pixel; anything else is "?".
        return Color.red(p) > Color.green(p) + 60 && Color.red(p) > Color.blue(p) + 60 ? "R"
                : Color.green(p) > Color.blue(p) + 60 ? "G" : Color.blue(p) > Color.green(p) + 60 ? "B" : "?";
    }

    @Test
    public void shapesAreDrawnWhereTheStepsSay() {
        step("{\"type\":\"change_showtype\",\"showType\":1}");
        // Colours are plain RGB ints without an alpha byte.
        int red = 0xFF0000, green = 0x00FF00, blue = 0x0000FF;
        // a highlight first: its blur must not reach the shapes after it
        step("{\"type\":\"board_add\",\"data\":{\"type\":15,\"id\":8,\"color\":" + red + ",\"lineSize\":8,\"points\":[[1100,650],[1200,650]]}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":1,\"id\":1,\"color\":" + red + ",\"lineSize\":6,\"points\":[[100,100],[300,100],[300,200]]}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":22,\"id\":2,\"color\":" + green + ",\"sPoint\":[500,300],\"tPoint\":[400,200]}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":20,\"id\":3,\"color\":" + blue + ",\"sPoint\":[600,200],\"tPoint\":[800,400]}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":4,\"id\":4,\"color\":" + red + ",\"fs\":60,\"fb\":1,\"ft\":\"W\",\"sPoint\":[900,100]}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":30,\"id\":5,\"color\":" + green + ",\"sPoint\":[100,500],\"tPoint\":[300,500]}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":31,\"id\":6,\"color\":" + blue + ",\"sPoint\":[100,600],\"tPoint\":[300,600]}}");
        step("{\"type\":\"board_add\",\"data\":{\"type\":7,\"id\":7,\"color\":" + red + ",\"sPoint\":[1000,500]}}");
        // Measuring and laying out at 1280x720 gives a canvas where step coordinates land on the
        // same pixels, e.g. (200,100) is the middle of the path segment from (100,100) to
        // (300,100).
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 720);
        Bitmap drawn = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Each row holds two points on the shape and one off it; the rectangle from (500,300) to
        // (400,200) has edges at y 200 and x 400, while (450,250) inside stays white.
        int[][] at = {
                {200, 100}, {300, 150}, {200, 150},     // path: both segments, not inside
                {450, 200}, {400, 250}, {450, 250},     // rectangle: edges, not inside
                {700, 200}, {600, 300}, {700, 300},     // oval: top and left, not the centre
                {200, 500}, {294, 500}, {200, 505},     // arrow: shaft and head, beside the shaft
                {294, 602}, {106, 602}, {200, 605},     // double arrow: both heads
                {1008, 508}, {1030, 508}};              // anchor: the point drawable, tinted
        StringBuilder seen = new StringBuilder();
        for (int[] p : at) seen.append(look(drawn, p[0], p[1]));
        // the text's outline, in the 60 px below sPoint
        int text = 0;
        // Counts red pixels in a 100 by 70 box below (900,100); more than 20 means the text was
        // drawn.
        for (int x = 900; x < 1000; x++) for (int y = 100; y < 170; y++) if (look(drawn, x, y).equals("R")) text++;
        assertEquals("RR.GG.BB.GG.BB.R. text", seen + (text > 20 ? " text" : " no text"));
    }
}
