/*
 * A dialog that cannot be cancelled and offers two buttons. Allow calls the listener's onAllow and
 * refuse calls its onRefuse. Clicks before a listener is set do nothing, and neither button closes
 * the dialog itself.
 */
package com.torleren.metapp.roar.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torleren.metapp.R;

/**
 * 上麦邀请:上麦或拒绝
 */
public class CheckInterDialog extends Dialog {
    private ClickCheckListener mListener;

    public interface ClickCheckListener {
        void onAllow();

        void onRefuse();
    }

    public CheckInterDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_check_inter);
        // Back presses cannot close it, so the user has to answer with one of the two buttons.
        setCancelable(false);
        findViewById(R.id.interAllow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onAllow();
            }
        });
        findViewById(R.id.interRefuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onRefuse();
            }
        });
    }

    public void setClickCheckListener(ClickCheckListener listener) {
        mListener = listener;
    }
}
