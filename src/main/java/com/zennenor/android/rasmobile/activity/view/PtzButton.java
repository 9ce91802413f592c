/*
 * A row of two equal-width buttons that forward clicks to a Touchable.Listener, calling onListen
 * or onTalk. The mode changes only the listen label, prefixing it with the NVR string in NVR mode,
 * and is kept for getType. The talk button is the same in both modes.
 */
package com.zennenor.android.rasmobile.activity.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pacom.android.apdrmobile.R;
import com.zennenor.android.rasmobile.activity.widget.Touchable;

/**
 * Listen and talk buttons over the video, for the camera's audio or the recorder's (NVR).
 */
public class PtzButton extends LinearLayout {
    public enum Mode {
        Camera, NVR
    }

    private final Button listen;
    private final Button talk;
    private Mode type = Mode.Camera;
    private Touchable.Listener listener = null;

    public PtzButton(Context context) {
        super(context);
        listen = new Button(context);
        listen.setText(R.string.RS_LISTEN);
        talk = new Button(context);
        talk.setText(R.string.RS_TALK);
        listen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are dropped.
                if (listener != null) {
                    listener.onListen();
                }
            }
        });
        talk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTalk();
                }
            }
        });
        addView(listen, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(talk, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setType(Mode mode) {
        // Switching back to Camera restores the plain listen label.
        type = mode;
        listen.setText(mode == Mode.NVR ? getContext().getString(R.string.RS_NVR) + " " + getContext().getString(R.string.RS_LISTEN)
                : getContext().getString(R.string.RS_LISTEN));
    }

    public Mode getType() {
        return type;
    }

    public void setOnTouchableButtonListener(Touchable.Listener touchListener) {
        listener = touchListener;
    }
}
