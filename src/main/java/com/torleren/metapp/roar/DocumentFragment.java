/*
 * Shows the class document or whiteboard through one DocumentView. It starts from the SDK's
 * default document, then applies single steps from live messages, or whole step lists rebuilt
 * after a playback seek.
 */
package com.torleren.metapp.roar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.WatchVod;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.classsdk.widget.DocumentView;
import com.torleren.metapp.R;

import java.util.List;

/**
 * 讲台:文档与白板
 */
public class DocumentFragment extends Fragment {
    private DocumentView documentView;

    public static DocumentFragment newInstance() {
        return new DocumentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        documentView = (DocumentView) inflater.inflate(R.layout.fragment_document, container, false);
        documentView.setStep(VHClass.getInstance().getDefaultDocument());
        return documentView;
    }

    public void drawDocument(MessageServer.MsgInfo msgInfo) {
        // Calls made before the view is created are dropped.
        if (documentView != null) documentView.setStep(msgInfo);
    }

    /**
     * 与 change_showtype 消息相同:0 文档,1 白板
     */
    public void switchDocumentMode(String status) {
        MessageServer.MsgInfo msgInfo = new MessageServer.MsgInfo();
        msgInfo.event = 19;
        // Builds the same message that a show-type change would carry, with event 19. A
        // non-numeric status throws NumberFormatException.
        msgInfo.showType = Integer.parseInt(status);
        drawDocument(msgInfo);
    }

    /**
     * 回放 seek 后重建的文档或白板步骤
     */
    public void setSteps(String key, List<MessageServer.MsgInfo> steps) {
        if (documentView == null) return;
        // The whiteboard key goes to the whiteboard setter; every other key is treated as a
        // document.
        if (WatchVod.BOARD_KEY.equals(key)) {
            documentView.setWhtieBoardSteps(key, steps);
        } else {
            documentView.setSteps(key, steps);
        }
    }
}
