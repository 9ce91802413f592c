/*
 * Carries a disconnect reason code and message from the native core, and implements Parcelable so
 * it can be written to a Parcel and rebuilt from one.
 */
package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Why a device closed the connection: the native reason code and its message.
 */
@JNIimplement
public class RDisconnectInfo implements Parcelable {
    @JNIimplement
    private int _reason;
    @JNIimplement
    private String _message;

    @JNIimplement
    public RDisconnectInfo(int reason, String message) {
        _reason = reason;
        _message = message;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reason is written before the message, and createFromParcel reads them in that same
        // order; changing one without the other swaps or corrupts the fields.
        dest.writeInt(_reason);
        dest.writeString(_message);
    }

    public static final Parcelable.Creator<RDisconnectInfo> CREATOR = new Parcelable.Creator<RDisconnectInfo>() {
        @Override
        public RDisconnectInfo createFromParcel(Parcel src) {
            return new RDisconnectInfo(src.readInt(), src.readString());
        }

        @Override
        public RDisconnectInfo[] newArray(int size) {
            return new RDisconnectInfo[size];
        }
    };
}
