/*
 * Builds a horizontal row of a title text and a video button, and forwards button clicks to a
 * listener that may be set or replaced at any time after construction. setText and getText act
 * only on the inner text view.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pacom.android.apdrmobile.R;

/**
 * The watch screen's title: the site's name and a video button that leads home.
 */
public class TitleView extends LinearLayout {
    public interface OnTitleVideoListener {
        void onVideoClicked();
    }

    private final TextView text;
    private OnTitleVideoListener listener = null;

    public TitleView(Context context) {
        super(context);
        text = new TextView(context);
        // Zero width with weight 1 lets the title take all the space the button does not use,
        // which pushes the button to the right end.
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button video = new Button(context);
        video.setText(R.string.RS_VIDEO);
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so clicks before one is set do
                // nothing.
                if (listener != null) {
                    listener.onVideoClicked();
                }
            }
        });
        addView(video);
    }

    public void setText(String title) {
        text.setText(title);
    }

    public CharSequence getText() {
        return text.getText();
    }

    public void setOnTitleVideoListener(OnTitleVideoListener titleListener) {
        listener = titleListener;
    }
}
