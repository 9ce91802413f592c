/*
 * Groups the listen and talk callbacks under one outer class that holds no state.
 */
package com.zennenor.android.rasmobile.activity.widget;

/**
 * A control the user touches to listen to or talk through a device.
 */
public class Touchable {
    public interface Listener {
        void onListen();

        void onTalk();
    }
}
