/*
 * Holds the connection settings for one device site and moves them between three forms: an Android
 * Parcel, a keyed text section, and values merged from a discovered RDeviceInfo. Every instance
 * starts from the private constructor's port defaults, whether it comes from the static factories,
 * the Parcel CREATOR or the exporter. writeToParcel and readFromParcel must list the fields in the
 * same order, and buildExportString and onKeyValue must agree on key names. In exported text the
 * password is encrypted with the site title as a prefix, so the title must be set before the
 * password key is read. Replacing a stored nonzero MAC with a different one resets the two-factor
 * status.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemType;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.CipherUtils;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.annotation.JNIimplement;
import com.zennenor.android.redx.util.HexUtils;
import com.zennenor.android.redx.util.REncryptor;

import java.util.Arrays;

/**
 * Contains information required to connect to a device.
 */
@JNIimplement
public final class SiteInfo extends SiteRecordBase implements Parcelable {

    private static final String LOG_TAG = SiteInfo.class.getSimpleName();

    private String name = "";
    private String password = "";
    private String address = "";
    private int adminPort = 8200;
    private int port;
    /**
     * Device search port
     */
    private int searchPort;
    private int audioPort;
    private byte[] macBytes;
    private int addressType;
    private int gateway;
    private int subnetMask;
    private int cameraCount;
    private int connectionType = 0;
    private boolean supportPush = false;
    private boolean usedVrns = false;
    private boolean usePushService = false;
    private boolean unity = false;
    private boolean passwordEncrypted = false;
    private String modelName = "";
    private String productName = "";
    private int deviceType = -1;
    private boolean supportTfa = false;
    private int tfaStatus = TwoFactorAuthenticator.TfaStatus.Register.value();

    /**
     * Every instance starts with ports 8016, 10019 and 8116 for main, search and audio, and with a
     * zeroed six-byte MAC buffer. One OEM type uses 8201, 8202 and 8203 instead. storeMacBytes,
     * copyFrom and readFromParcel all write into this six-byte buffer rather than replacing it, so
     * its length must stay six.
     */
    private SiteInfo() {
        super(RecordOrigin.DEVICE);

        port = 8016;
        searchPort = 10019;
        audioPort = 8116;
        macBytes = new byte[6];

        if (OemType.OEM_ID_SPECO == AppInfo.getOemType()) {
            port = 8201;
            searchPort = 8202;
            audioPort = 8203;
        }
    }

    /**
     * Used when merging ports, so a zero from the device keeps the site's value. Example: current
     * 8016 and new 0 give 8016; current 8016 and new 9000 give 9000.
     */
    private static int firstNonZero(int currentValue, int newValue) {
        return newValue == 0 ? currentValue : newValue;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isSupportTfa() {
        return supportTfa;
    }

    public int getTfaStatus() {
        return tfaStatus;
    }

    public boolean isUnity() {
        return unity;
    }

    public boolean isPasswordEncrypted() {
        return passwordEncrypted;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getAddress() {
        return address;
    }

    public String getMacAddress() {
        return toMacString(false);
    }

    public byte[] getMacBytes() {
        return macBytes;
    }


    public boolean hasMacAddress() {
        // A MAC counts as present only if the buffer holds exactly six bytes and at least one of
        // them is nonzero. A fresh instance, or one whose MAC text could not be parsed, therefore
        // reports false.
        if (null != macBytes && 6 == macBytes.length) {
            return macBytes[0] != 0 ||
                    macBytes[1] != 0 ||
                    macBytes[2] != 0 ||
                    macBytes[3] != 0 ||
                    macBytes[4] != 0 ||
                    macBytes[5] != 0;
        }

        return false;
    }

    public int getAdminPort() {
        return adminPort;
    }

    public int getPort() {
        return port;
    }

    public int getSearchPort() {
        return searchPort;
    }

    public int getAudioPort() {
        return audioPort;
    }

    public int getAddressType() {
        return addressType;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public boolean isSupportPush() {
        return supportPush;
    }

    public boolean isUsedVrns() {
        return usedVrns;
    }

    public boolean isUsePushService() {
        return usePushService;
    }

    public String getModelName() {
        return modelName;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Produces an independent instance. copyFrom copies the MAC into the new object's own buffer,
     * so changing one copy's MAC bytes does not affect the other.
     */
    public static SiteInfo copy(SiteInfo item) {
        SiteInfo copiedSite = new SiteInfo();
        copiedSite.copyFrom(item);
        return copiedSite;
    }

    /**
     * From device info.
     *
     * @param deviceInfo the device info
     * @return the site info
     */
    public static SiteInfo fromDeviceInfo(RDeviceInfo deviceInfo) {
        // A fresh site has a zeroed MAC, so the merge stores the device MAC without resetting the
        // two-factor status.
        SiteInfo site = new SiteInfo();
        mergeDeviceInfo(site, deviceInfo);
        return site;
    }

    /**
     * Creates a site with the default admin port.
     *
     * @param name             the name
     * @param userId           the user id
     * @param password         the password
     * @param addr             the addr
     * @param mac              the mac address text
     * @param useVrnsInInfo    the use vrns in info
     * @param port             the port
     * @param searchPort       the search port
     * @param audioPort        the audio port
     * @param isUsePushService whether the push service is used
     * @return the site info
     */
    public static SiteInfo create(String name, String userId, String password, String addr, String mac, boolean useVrnsInInfo, int port, int searchPort, int audioPort, boolean isUsePushService) {
        return create(name, userId, password, addr, mac, useVrnsInInfo, port, searchPort, audioPort, 8200, isUsePushService);
    }

    /**
     * Fields are set one by one through the setters. setMacAddressFromText turns text that is not
     * twelve hex digits into a zeroed MAC, and a null name, password or MAC text throws
     * NullPointerException.
     */
    public static SiteInfo create(String name, String userId, String password, String addr, String mac, boolean useVrnsInInfo, int port, int searchPort, int audioPort, int adminPort, boolean isUsePushService) {

        SiteInfo site = new SiteInfo();
        site.setTitle(name);
        site.setName(userId);
        site.setPassword(password);
        site.setAddress(addr);
        site.setMacAddressFromText(mac);
        site.setUsedVrns(useVrnsInInfo);
        site.setPort(port);
        site.setSearchPort(searchPort);
        site.setAudioPort(audioPort);
        site.setAdminPort(adminPort);
        site.setUsePushService(isUsePushService);
        site.setDeviceType(-1);

        // A site counts as unity when its main and search ports are equal. Example: 8016 and 10019
        // give false, while 8200 and 8200 give true.
        boolean isUnity = (port == searchPort);
        site.setUnity(isUnity);

        return site;
    }

    /**
     * Merge device info.
     *
     * @param site   the site
     * @param device the device
     */
    public static void mergeDeviceInfo(SiteInfo site, RDeviceInfo device) {
        // Ports are merged with firstNonZero, so a device reporting 0 keeps the site's existing
        // port. Every other field below is overwritten with the device value.
        site.setAdminPort(firstNonZero(site.getAdminPort(), device.getAdminPort()));
        site.setPort(firstNonZero(site.getPort(), device.getPort()));
        site.setSearchPort(firstNonZero(site.getSearchPort(), device.getSearchPort()));
        site.setAudioPort(firstNonZero(site.getAudioPort(), device.getAudioPort()));

        // setMacAddress runs before the two-factor fields, so a changed MAC first resets tfaStatus
        // to Register. supportTfa is then taken from the device, but tfaStatus is never copied
        // from it.
        site.setMacAddress(device.getMacAddress());
        site.setModelName(device.getModelName());

        site.setGateway(device.getGateway());
        site.setSubnetMask(device.getSubnetMask());
        site.setUnity(device.isUnity());
        site.setSupportPush(device.isSupportPush());
        site.setCameraCount(device.getCameraCount());
        // A null product name from the device throws NullPointerException at this toString call.
        site.setProductName(device.getProductName().toString());
        site.setDeviceType(device.getDeviceType());
        site.setSupportTfa(device.isSupportTfa());
        site.setUsedVrns(device.isUsedVrns());
    }

    private void storeMacBytes(byte[] mac) {
        // Copies exactly the first six bytes into the existing buffer. A shorter array throws
        // ArrayIndexOutOfBoundsException, and any bytes past the sixth are ignored.
        System.arraycopy(mac, 0, this.macBytes, 0, 6);
    }

    /**
     * Sets the mac address from text.
     *
     * @param macAddr the new mac address from text
     */
    private void setMacAddressFromText(String macAddr) {
        // Hyphens are removed first, so 00-1A-2B-3C-4D-5E and 001A2B3C4D5E both become
        // 001A2B3C4D5E. A null argument throws NullPointerException here.
        if (macAddr.contains("-")) {
            macAddr = macAddr.replaceAll("-", "");
        }

        // Any length other than twelve after hyphen removal is replaced by twelve zeros, so
        // hasMacAddress then reports false.
        if (12 != macAddr.length()) {
            macAddr = "000000000000";
        }

        byte[] mac = new byte[6];
        // Each byte combines two characters, the first as the high nibble and the second as the
        // low one. Example: if hexDigitValue yields 1 and 10 for a pair, the byte is (1 << 4) + 10
        // = 26. This path stores the bytes without the two-factor reset that setMacAddress
        // applies.
        for (int idx = 0; idx < 6; idx++) {
            mac[idx] = (byte) ((HexUtils.hexDigitValue(macAddr.charAt(idx * 2)) << 4)
                    + HexUtils.hexDigitValue(macAddr.charAt(idx * 2 + 1)));
        }
        storeMacBytes(mac);
    }

    /**
     * Creates a new site info with default values.
     *
     * @return the site info
     */
    public static SiteInfo newInstance() {
        return new SiteInfo();
    }

    /**
     * Gets the site provider.
     *
     * @return the site provider
     */
    public static SiteProvider getSiteProvider() {
        // Only one OEM type gets demo sites. Every other build gets a provider whose three create
        // methods all return null, so callers must handle null.
        if (OemType.OEM_ID_SPECO == AppInfo.getOemType()) {
            return new DemoSiteProvider();
        }

        return new NullSiteProvider();
    }

    /**
     * Copy from.
     *
     * @param item the item
     */
    private void copyFrom(SiteInfo item) {
        // Base-record flags go through the inherited setters, and the remaining fields are
        // assigned directly. tfaStatus is copied as is, bypassing the reset in setMacAddress, and
        // a null source password throws NullPointerException in setPassword.
        setTitle(item.getTitle());
        setFavorite(item.isFavorite());
        setTopMost(item.isTopMost());
        setNonEditable(item.isNonEditable());
        this.name = item.name;
        setPassword(item.password);
        this.address = item.address;
        this.adminPort = item.adminPort;
        this.port = item.port;
        this.searchPort = item.searchPort;
        this.audioPort = item.audioPort;
        System.arraycopy(item.macBytes, 0, this.macBytes, 0, 6);
        this.addressType = item.addressType;
        this.gateway = item.gateway;
        this.subnetMask = item.subnetMask;
        this.cameraCount = item.cameraCount;
        this.connectionType = item.connectionType;
        this.supportPush = item.supportPush;
        this.usedVrns = item.usedVrns;
        this.usePushService = item.usePushService;
        this.unity = item.unity;
        this.passwordEncrypted = item.passwordEncrypted;
        this.modelName = item.modelName;
        this.productName = item.productName;
        this.deviceType = item.deviceType;
        this.supportTfa = item.supportTfa;
        this.tfaStatus = item.tfaStatus;
    }

    /**
     * To export string.
     *
     * @param context the context
     * @return the string
     */
    public String toExportString(Context context) {
        return SiteInfoExporter.buildExportString(context, this);
    }

    ////////////////////////////////////////////////////////////////////
    // property setters
    ////////////////////////////////////////////////////////////////////

    /**
     * Sets the admin port.
     *
     * @param adminPort the new admin port
     */
    public void setAdminPort(int adminPort) {
        this.adminPort = adminPort;
    }

    /**
     * Sets the mac address. A changed address resets the two-factor status to register.
     *
     * @param macAddr the new mac address
     */
    public void setMacAddress(byte[] macAddr) {
        // The reset happens only when a nonzero MAC is already stored and the new array differs.
        // Arrays.equals compares whole arrays, so a longer array whose first six bytes match still
        // counts as a change. On first assignment over a zeroed buffer the status is kept.
        if (hasMacAddress() && !Arrays.equals(macAddr, macBytes)) {
            tfaStatus = TwoFactorAuthenticator.TfaStatus.Register.value();
        }
        storeMacBytes(macAddr);
    }

    public void setUnity(boolean unity) {
        this.unity = unity;
    }

    public void setPasswordEncrypted(boolean passwordEncrypted) {
        this.passwordEncrypted = passwordEncrypted;
    }

    /**
     * Sets the port.
     *
     * @param port the new port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets the name.
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the search port.
     *
     * @param searchPort the new search port
     */
    public void setSearchPort(int searchPort) {
        this.searchPort = searchPort;
    }

    /**
     * Sets the password.
     *
     * @param password the new password
     */
    public void setPassword(String password) {
        // Calling toString on the argument means a null password throws NullPointerException
        // instead of being stored.
        this.password = password.toString();
    }

    /**
     * Returns the MAC address as {@link String}.
     *
     * @param connect if <code>true</code> the bytes are separated by hyphens.<br/>
     *                Otherwise the bytes are written without separators.
     * @return the {@link String} <code>MAC address</code>
     */
    public String toMacString(boolean connect) {
        String str = "";
        // Each byte is converted with HexUtils.toHex. With connect true, a hyphen follows each of
        // the first five bytes, giving six groups and five hyphens. getMacAddress uses the form
        // without separators, which setMacAddressFromText reads back.
        for (int index = 0; index < 6; index++) {
            str += HexUtils.toHex(macBytes[index]);
            if (true == connect && 5 != index) {
                str += "-";
            }
        }
        return str;
    }

    /**
     * Sets the audio port.
     *
     * @param audioPort the new audio port
     */
    public void setAudioPort(int audioPort) {
        this.audioPort = audioPort;
    }

    /**
     * Sets the address.
     *
     * @param address the new address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public void setGateway(int gateway) {
        this.gateway = gateway;
    }

    public void setSubnetMask(int subnetMask) {
        this.subnetMask = subnetMask;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setSupportPush(boolean supportPush) {
        this.supportPush = supportPush;
    }

    public void setUsedVrns(boolean usedVrns) {
        this.usedVrns = usedVrns;
    }

    public void setUsePushService(boolean usePushService) {
        this.usePushService = usePushService;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSupportTfa(boolean supportTfa) {
        this.supportTfa = supportTfa;
    }

    public void setTfaStatus(int tfaStatus) {
        this.tfaStatus = tfaStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: readFromParcel must read the same types in the same
        // order, and a new field must be added at the same position in both. Booleans are written
        // as a single byte, 1 or 0.
        dest.writeString(getTitle());
        dest.writeByte((byte) (isFavorite() ? 1 : 0));
        dest.writeByte((byte) (isTopMost() ? 1 : 0));
        dest.writeByte((byte) (isNonEditable() ? 1 : 0));

        dest.writeString(name);
        dest.writeString(password);
        dest.writeString(address);
        dest.writeInt(adminPort);
        dest.writeInt(port);
        dest.writeInt(searchPort);
        dest.writeInt(audioPort);
        dest.writeByteArray(macBytes);
        dest.writeInt(addressType);
        dest.writeInt(gateway);
        dest.writeInt(subnetMask);
        dest.writeInt(cameraCount);
        dest.writeInt(connectionType);
        dest.writeByte((byte) (supportPush ? 1 : 0));
        dest.writeByte((byte) (usedVrns ? 1 : 0));
        dest.writeByte((byte) (usePushService ? 1 : 0));
        dest.writeByte((byte) (unity ? 1 : 0));
        dest.writeByte((byte) (passwordEncrypted ? 1 : 0));
        dest.writeString(modelName);
        dest.writeString(productName);
        dest.writeInt(deviceType);
        dest.writeByte((byte) (supportTfa ? 1 : 0));
        dest.writeInt(tfaStatus);
    }

    /**
     * Reader for Parcelable site instances.
     */
    @JNIimplement
    public static final Parcelable.Creator<SiteInfo> CREATOR = new Parcelable.Creator<SiteInfo>() {
        @JNIimplement
        @Override
        public SiteInfo createFromParcel(Parcel src) {
            return readFromParcel(src);
        }

        @JNIimplement
        @Override
        public SiteInfo[] newArray(int size) {
            return createArray(size);
        }

        @JNIimplement
        SiteInfo[] createArray(int size) {
            return new SiteInfo[size];
        }

        @JNIimplement
        SiteInfo readFromParcel(Parcel src) {
            // Starting from the private constructor provides the six-byte MAC buffer that
            // readByteArray fills in place, so the array written must also be six bytes long.
            SiteInfo siteInfo = new SiteInfo();

            // Each read mirrors a write in writeToParcel, and any byte above zero reads as true.
            siteInfo.setTitle(src.readString());
            siteInfo.setFavorite(src.readByte() > 0);
            siteInfo.setTopMost(src.readByte() > 0);
            siteInfo.setNonEditable(src.readByte() > 0);

            siteInfo.name = src.readString();
            siteInfo.setPassword(src.readString());
            siteInfo.address = src.readString();
            siteInfo.adminPort = src.readInt();
            siteInfo.port = src.readInt();
            siteInfo.searchPort = src.readInt();
            siteInfo.audioPort = src.readInt();
            src.readByteArray(siteInfo.macBytes);
            siteInfo.addressType = src.readInt();
            siteInfo.gateway = src.readInt();
            siteInfo.subnetMask = src.readInt();
            siteInfo.cameraCount = src.readInt();
            siteInfo.connectionType = src.readInt();
            siteInfo.supportPush = src.readByte() > 0;
            siteInfo.usedVrns = src.readByte() > 0;
            siteInfo.usePushService = src.readByte() > 0;
            siteInfo.unity = src.readByte() > 0;
            siteInfo.passwordEncrypted = src.readByte() > 0;
            siteInfo.modelName = src.readString();
            siteInfo.productName = src.readString();
            siteInfo.deviceType = src.readInt();
            siteInfo.supportTfa = src.readByte() > 0;
            siteInfo.tfaStatus = src.readInt();

            return siteInfo;
        }
    };

    private static final class LegacyPasswordDecoder {

        /**
         * Decrypts with the package name as the CipherUtils key, then strips the site-title prefix
         * when present. On any exception it returns the input text unchanged, which onKeyValue
         * treats as a failed decryption.
         */
        private static String decryptLegacyPassword(Context context, String key, String cipherText) {
            String result = cipherText;

            try {
                result = CipherUtils.decrypt(context, AppInfo.getPackageName(), cipherText);

                if (result.startsWith(key)) {
                    result = result.substring(key.length());
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Oops, exception occurred during decryption");
                ex.printStackTrace();
                result = cipherText;
            }

            return result;
        }

    }

    private static final class EncryptedPasswordCodec {

        /**
         * Prefixes the title to the password and Base64-encodes the result, then encrypts it with
         * the Base64 form of the package name as the key. decryptPassword undoes these steps in
         * reverse order.
         */
        private static String encryptPassword(Context context, String key, String password) {
            String prefixedPassword = key + password;
            String encrypted = password;

            try {
                prefixedPassword = REncryptor.encodeBase64(prefixedPassword);
                encrypted = CipherUtils.encrypt(context, REncryptor.encodeBase64(AppInfo.getPackageName()), prefixedPassword);
            } catch (Exception ignored) {
            }

            return encrypted;
        }

        /**
         * Decrypts, Base64-decodes, then drops the title prefix. If the decoded text does not
         * start with key, the method returns the decrypted text before Base64 decoding. On any
         * exception it returns the input unchanged.
         */
        private static String decryptPassword(Context context, String key, String encrypted) {
            String decrypted = encrypted;
            try {
                decrypted = CipherUtils.decrypt(context, REncryptor.encodeBase64(AppInfo.getPackageName()), encrypted);
                String decoded = REncryptor.decodeBase64(decrypted);

                if (decoded.startsWith(key)) {
                    decrypted = decoded.substring(key.length());
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Oops, exception occurred during decryption");
                ex.printStackTrace();
                decrypted = encrypted;
            }

            return decrypted;
        }

    }

    /**
     * The Class SiteInfoExporter.
     */
    public static final class SiteInfoExporter extends
            InfoSerializer {

        /**
         * The holder class is initialized only when getInstance first reads INSTANCE, and Java
         * class initialization creates the instance once.
         */
        private static final class SingletonHolder {
            private static final SiteInfoExporter INSTANCE = new SiteInfoExporter();
        }

        /**
         * Gets the single instance of SiteInfoExporter.
         *
         * @return single instance of SiteInfoExporter
         */
        public static final SiteInfoExporter getInstance() {
            return SiteInfoExporter.SingletonHolder.INSTANCE;
        }

        /**
         * Creates the info.
         *
         * @return the site info
         */
        protected SiteInfo createInfo() {
            return new SiteInfo();
        }

        @Override
        protected String getSectionName() {
            return "SITEINFO";
        }

        @Override
        protected Object createObject() {
            return createInfo();
        }

        /**
         * Empty hooks; the Object overloads below cast and delegate to them, so a receiver that is
         * not a SiteInfo throws ClassCastException.
         */
        protected void onSectionEnd(SiteInfo info, String sectionName) {
        }

        protected void onSectionStart(SiteInfo info, String sectionName) {
        }

        @Override
        protected void onSectionStart(Object receiver, String sectionName) {
            onSectionStart((SiteInfo) receiver, sectionName);
        }

        @Override
        protected void onSectionEnd(Object receiver, String sectionName) {
            onSectionEnd((SiteInfo) receiver, sectionName);
        }

        /**
         * Title and address are Base64-encoded, and the password is encrypted with the title as
         * prefix. NAME_WITH_BASE64 is written before PASSWORD_WITH_BASE64, so a reader taking keys
         * in order has the title set when it decrypts the password. The MAC is written without
         * hyphens, in the twelve-character form that setMacAddressFromText expects.
         */
        private static String buildExportString(Context context, SiteInfo site) {
            StringBuffer stringBuffer = new StringBuffer();

            beginSection(stringBuffer, "SITEINFO");

            appendValue(stringBuffer, "NAME_WITH_BASE64", REncryptor.encodeBase64(site.getTitle()));
            appendValue(stringBuffer, "ADDRESS_WITH_BASE64", REncryptor.encodeBase64(site.address));
            appendValue(stringBuffer, "MAC_ADDRESS", site.getMacAddress());
            appendValue(stringBuffer, "USERID", site.name);
            appendValue(stringBuffer, "PASSWORD_WITH_BASE64", EncryptedPasswordCodec.encryptPassword(context, site.getTitle(), site.getPassword()));
            appendValue(stringBuffer, "USEDVRNS", site.usedVrns);
            appendValue(stringBuffer, "PORT", site.port);
            appendValue(stringBuffer, "SEARCH_PORT", site.searchPort);
            appendValue(stringBuffer, "AUDIO_PORT", site.audioPort);
            appendValue(stringBuffer, "IS_USE_PUSH_SERVICE", site.usePushService);
            appendValue(stringBuffer, "IS_TOP_MOST", site.isTopMost());
            appendValue(stringBuffer, "IS_NON_EDITABLE", site.isNonEditable());
            appendValue(stringBuffer, "IS_UNITY", site.unity);
            appendValue(stringBuffer, "IS_FAVORITE", site.isFavorite());
            appendValue(stringBuffer, "ADDRESS_TYPE", site.addressType);
            appendValue(stringBuffer, "GATEWAY", site.gateway);
            appendValue(stringBuffer, "SUBNETMASK", site.subnetMask);
            appendValue(stringBuffer, "CAMERA_COUNT", site.cameraCount);
            appendValue(stringBuffer, "PRODUCT_NAME", site.productName);
            appendValue(stringBuffer, "SUPPORT_PUSH", site.supportPush);
            appendValue(stringBuffer, "DEVICE_TYPE", site.deviceType);
            appendValue(stringBuffer, "SUPPORT_TFA", site.supportTfa);
            appendValue(stringBuffer, "STATUS_TFA", site.tfaStatus);
            appendValue(stringBuffer, "PASSWORD_ENCRYPTED", site.passwordEncrypted);
            appendValue(stringBuffer, "ADMIN_PORT", site.adminPort);

            endSection(stringBuffer, "SITEINFO");

            return stringBuffer.toString();
        }

        @Override
        protected void onKeyValue(Object receiver, String key, String value) {
            SiteInfo siteInfo = (SiteInfo) receiver;

            // Blank values are skipped, so the field keeps its constructor default. Keys are
            // matched case-insensitively, and unknown keys are ignored.
            if (value.trim().equals("")) {
                return;
            }

            if (key.equalsIgnoreCase("NAME")) {
                siteInfo.setTitle(value);
            } else if (key.equalsIgnoreCase("NAME_WITH_BASE64")) {
                String decoded = REncryptor.decodeBase64(value);
                siteInfo.setTitle(decoded);
            } else if (key.equalsIgnoreCase("USERID")) {
                siteInfo.setName(value);
            } else if (key.equalsIgnoreCase("PASSWORD")) {
                // Stripping the prefix needs the title set before this key arrives. A result equal
                // to the input, ignoring case, is treated as a failure, and the password is left
                // unchanged.
                String decrypted = LegacyPasswordDecoder.decryptLegacyPassword(getContext(), siteInfo.getTitle(), value);
                if (decrypted.equalsIgnoreCase(value)) {
                    Log.e(LOG_TAG, "Decryption failed to " + siteInfo.getTitle());
                } else {
                    siteInfo.setPassword(decrypted);
                }
            } else if (key.equalsIgnoreCase("PASSWORD_WITH_BASE64")) {
                // Uses the current title as the expected prefix, so the title read earlier in the
                // section has to match the one used at export.
                String decrypted = EncryptedPasswordCodec.decryptPassword(getContext(), siteInfo.getTitle(), value);
                siteInfo.setPassword(decrypted);
            } else if (key.equalsIgnoreCase("ADDRESS")) {
                siteInfo.setAddress(value);
            } else if (key.equalsIgnoreCase("ADDRESS_WITH_BASE64")) {
                String decoded = REncryptor.decodeBase64(value);
                siteInfo.setAddress(decoded);
            } else if (key.equalsIgnoreCase("MAC_ADDRESS")) {
                // This path skips the two-factor reset in setMacAddress, so STATUS_TFA imports the
                // same whether it comes before or after the MAC.
                siteInfo.setMacAddressFromText(value);
            } else if (key.equalsIgnoreCase("USEDVRNS")) {
                // Boolean keys treat any text other than 0 as true, so 1 and 2 both give true.
                siteInfo.setUsedVrns(!value.contentEquals("0"));
            } else if (key.equalsIgnoreCase("PORT")) {
                // Integer.valueOf throws NumberFormatException for text that is not a decimal
                // integer, and nothing in this method catches it.
                siteInfo.setPort(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("SEARCH_PORT")) {
                siteInfo.setSearchPort(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("AUDIO_PORT")) {
                siteInfo.setAudioPort(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("IS_USE_PUSH_SERVICE")) {
                siteInfo.setUsePushService(!value.contentEquals("0"));
            } else if (key.equalsIgnoreCase("IS_TOP_MOST")) {
                siteInfo.setTopMost(!value.contentEquals("0"));
            } else if (key.equalsIgnoreCase("IS_NON_EDITABLE")) {
                siteInfo.setNonEditable(!value.contentEquals("0"));
            } else if (key.equalsIgnoreCase("IS_UNITY")) {
                siteInfo.setUnity(!value.contentEquals("0"));
            } else if (key.equalsIgnoreCase("IS_FAVORITE")) {
                siteInfo.setFavorite(!value.contentEquals("0"));
            } else if (key.equalsIgnoreCase("ADDRESS_TYPE")) {
                siteInfo.setAddressType(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("GATEWAY")) {
                siteInfo.setGateway(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("SUBNETMASK")) {
                siteInfo.setSubnetMask(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("CAMERA_COUNT")) {
                siteInfo.setCameraCount(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("PRODUCT_NAME")) {
                siteInfo.setProductName(value);
            } else if (key.equalsIgnoreCase("SUPPORT_PUSH")) {
                siteInfo.setSupportPush(!value.contentEquals("0"));
            } else if (key.equalsIgnoreCase("DEVICE_TYPE")) {
                siteInfo.setDeviceType(Integer.valueOf(value));
            } else if (key.equalsIgnoreCase("SUPPORT_TFA")) {
                // The two-factor and encryption flags are assigned to the fields directly rather
                // than through setters.
                siteInfo.supportTfa = !value.contentEquals("0");
            } else if (key.equalsIgnoreCase("STATUS_TFA")) {
                siteInfo.tfaStatus = Integer.valueOf(value);
            } else if (key.equalsIgnoreCase("PASSWORD_ENCRYPTED")) {
                siteInfo.passwordEncrypted = !value.contentEquals("0");
            } else if (key.equalsIgnoreCase("ADMIN_PORT")) {
                siteInfo.setAdminPort(Integer.valueOf(value));
            }
        }
    }

    /**
     * The Interface SiteProvider.
     */
    public interface SiteProvider {

        /**
         * Creates the cx demo.
         *
         * @return the site info
         */
        public SiteInfo createCxDemo();

        /**
         * Creates the ls demo.
         *
         * @return the site info
         */
        public SiteInfo createLsDemo();

        /**
         * Creates the lx demo.
         *
         * @return the site info
         */
        public SiteInfo createLxDemo();

    }

    /**
     * The Class NullSiteProvider.
     */
    private static class NullSiteProvider implements SiteProvider {

        @Override
        public SiteInfo createCxDemo() {
            return null;
        }

        @Override
        public SiteInfo createLsDemo() {
            return null;
        }

        @Override
        public SiteInfo createLxDemo() {
            return null;
        }
    }

    /**
     * The Class DemoSiteProvider.
     */
    private static class DemoSiteProvider implements SiteProvider {

        @Override
        public SiteInfo createCxDemo() {
            // Ports 8300 and 8302 differ, so create sets unity to false. The site is then marked
            // non-editable and top-most.
            SiteInfo siteInfo = create("Northwind CX Demo", "user", "DEMO_PASSWORD", "democx", "", true, 8300, 8302, 8303, false);
            siteInfo.setNonEditable(true);
            siteInfo.setTopMost(true);
            return siteInfo;
        }

        @Override
        public SiteInfo createLsDemo() {
            // Uses the constructor's default port triple, so 8016 and 10019 again make unity
            // false. It is marked non-editable and top-most like the other demos.
            SiteInfo siteInfo = create("Northwind LS Demo", "user", "DEMO_PASSWORD", "demols", "", true, 8016, 10019, 8116, false);
            siteInfo.setNonEditable(true);
            siteInfo.setTopMost(true);
            return siteInfo;
        }

        @Override
        public SiteInfo createLxDemo() {
            SiteInfo siteInfo = create("Northwind LX Demo", "user", "DEMO_PASSWORD", "demolx", "", true, 8016, 10019, 8116, false);
            siteInfo.setNonEditable(true);
            siteInfo.setTopMost(true);
            return siteInfo;
        }
    }
}
