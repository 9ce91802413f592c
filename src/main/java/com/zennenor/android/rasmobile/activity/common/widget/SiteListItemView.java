/*
 * A horizontal site row built in code with four direct children: two texts and then two buttons.
 * The getters hand the children to the code that fills and wires the row.
 */
package com.zennenor.android.rasmobile.activity.common.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A site row: two lines of text, a left and a right button, all direct children of the row.
 * The right text is the right button's word.
 */
public class SiteListItemView extends LinearLayout {
    private final TextView text1;
    private final TextView text2;
    private final Button buttonLeft;
    private final Button buttonRight;

    public SiteListItemView(Context context) {
        super(context);
        text1 = new TextView(context);
        text2 = new TextView(context);
        buttonLeft = new Button(context);
        buttonRight = new Button(context);
        // Zero width with weight 1 makes the two texts share the width left after the buttons
        // equally.
        addView(text1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(text2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Buttons keep their default wrap-content size.
        addView(buttonLeft);
        addView(buttonRight);
    }

    public TextView getText1() {
        return text1;
    }

    public TextView getText2() {
        return text2;
    }

    public Button getButtonLeft() {
        return buttonLeft;
    }

    public Button getButtonRight() {
        return buttonRight;
    }

    public void setTextRight(String text) {
        buttonRight.setText(text);
    }
}
