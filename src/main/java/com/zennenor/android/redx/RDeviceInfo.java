/*
 * Public fields that the native core fills by name, with getters for Java callers. Defaults mark
 * data not yet filled: a zeroed six-byte MAC, empty model and product names, and deviceType -1.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * What a device reports about itself when it is scanned or connected.
 */
@JNIimplement
public class RDeviceInfo {
    @JNIimplement
    public int adminPort;
    @JNIimplement
    public int port;
    @JNIimplement
    public int searchPort;
    @JNIimplement
    public int audioPort;
    /**
     * getMacAddress returns this same array, so changes a caller makes to it show here too.
     */
    @JNIimplement
    public byte[] macAddress = new byte[6];
    @JNIimplement
    public String modelName = "";
    @JNIimplement
    public int gateway;
    @JNIimplement
    public int subnetMask;
    @JNIimplement
    public boolean unity;
    @JNIimplement
    public boolean supportPush;
    @JNIimplement
    public int cameraCount;
    /**
     * Kept as an RString so the native core can fill it in place; read it with toString().
     */
    @JNIimplement
    public RString productName = new RString();
    /**
     * Stays -1 until written, which sets it apart from the zero that the other int fields start
     * with.
     */
    @JNIimplement
    public int deviceType = -1;
    @JNIimplement
    public boolean supportTfa;
    @JNIimplement
    public boolean usedVrns;

    public int getAdminPort() { return adminPort; }

    public int getPort() { return port; }

    public int getSearchPort() { return searchPort; }

    public int getAudioPort() { return audioPort; }

    public byte[] getMacAddress() { return macAddress; }

    public String getModelName() { return modelName; }

    public int getGateway() { return gateway; }

    public int getSubnetMask() { return subnetMask; }

    public boolean isUnity() { return unity; }

    public boolean isSupportPush() { return supportPush; }

    public int getCameraCount() { return cameraCount; }

    public RString getProductName() { return productName; }

    public int getDeviceType() { return deviceType; }

    public boolean isSupportTfa() { return supportTfa; }

    public boolean isUsedVrns() { return usedVrns; }
}
