/*
 * A vertical list of check boxes built once in the constructor: one per alarm output channel,
 * checked from the status array at that channel's index, and an optional beep box. Toggling a
 * channel box writes back into the caller's status array and reports the change to the listener.
 */
package com.zennenor.android.rasmobile.activity.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pacom.android.apdrmobile.R;

/**
 * A switch per alarm output, with its state by output number, and one for the beep.
 */
public class AlarmOutDialog extends LinearLayout {
    public interface Listener {
        void onAlarmOutChanged(int channel, boolean turnOn);

        void onBeepChanged(boolean turnOn);
    }

    public AlarmOutDialog(Context context, int[] channels, final boolean[] status, boolean beep, final Listener listener) {
        super(context);
        setOrientation(VERTICAL);
        if (channels != null) {
            for (final int channel : channels) {
                CheckBox box = new CheckBox(context);
                box.setText(context.getString(R.string.RS_ALARM_OUT) + " " + channel);
                box.setTag(channel);
                // A box starts unchecked when status is null or too short for the channel number;
                // channel 3 with a status of length 3 is unchecked.
                box.setChecked(status != null && channel < status.length && status[channel]);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // The shared status array is updated before the listener hears of the
                        // change, so the listener already sees the new value there.
                        if (status != null && channel < status.length) {
                            status[channel] = checked;
                        }
                        listener.onAlarmOutChanged(channel, checked);
                    }
                });
                addView(box);
            }
        }
        // The beep box always starts unchecked and has no state array; only the listener learns of
        // its changes.
        if (beep) {
            CheckBox box = new CheckBox(context);
            box.setText(R.string.RS_BEEP);
            box.setTag("beep");
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    listener.onBeepChanged(checked);
                }
            });
            addView(box);
        }
    }
}
